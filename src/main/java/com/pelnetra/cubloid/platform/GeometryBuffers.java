/*
 * Builds direct, native-order float buffers of vertex data, such as a square of half-width size
 * rotated about the origin.
 */
package com.pelnetra.cubloid.platform;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GeometryBuffers {
    public static final FloatBuffer createQuad(float size, float angle) { // generate square with given radius
		final Vec3 v00 = new Vec3(-size, -size), v01 = new Vec3(-size, size), v11 = new Vec3(size, size), v10 = new Vec3(size, -size);
		v00.rotateZ(angle);
		v01.rotateZ(angle);
		v11.rotateZ(angle);
		v10.rotateZ(angle);
		return toFloatBuffer(v00.x,v00.y, v01.x,v01.y, v11.x,v11.y, v10.x,v10.y);
	}
	
	public static final FloatBuffer toFloatBuffer(float... values) {
		// Four bytes per float; flip sets the limit to the value count and the position to 0, so
		// the buffer is ready to read.
		return (FloatBuffer) ((Buffer) ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(values)).flip();
	}
}
