/*
 * Accumulates vertices into static arrays that tiles and meshes fill between a reset and a
 * read-out. reset chooses two or three position components and clears scale, offset, normal, UV,
 * color and count. The setters change that current state, and each addVertex stamps it onto the
 * next slot. The getters copy the first count entries into new direct native-order buffers for GL.
 */
package com.pelnetra.cubloid.render;

import com.pelnetra.cubloid.platform.Vec3;
import com.pelnetra.cubloid.render.mesh.CubeModel;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public final class VertexBatch {

	/**
	 * Sized for 7200 vertices, at 3 normal floats and 2 UV floats each. Adding more overflows the
	 * arrays.
	 */
	private final static float[] positions = new float[21600], normals = new float[21600];
	private final static float[] texCoords = new float[14400];
	private final static int[] colors = new int[7200];

	private static int color;

	/**
	 * Number of vertices added since the last reset, which is also the next write slot.
	 */
	public static int count;

	private static float offsetX, offsetY, offsetZ;
	private static float normalX, normalY, normalZ;
	private static float texU, texV;
	private static float scale;

	private static boolean threeD;

	public static FloatBuffer positionBuffer() {
		// The stride must match the mode given to reset, because addVertex packed 2 or 3 floats
		// per vertex to suit it.
		if (threeD) {
			return (FloatBuffer) ((Buffer) ByteBuffer.allocateDirect(count * 4 * 3).order(ByteOrder.nativeOrder()).asFloatBuffer().put(copyFloats(positions, count * 3))).flip();
		} else {
			return (FloatBuffer) ((Buffer) ByteBuffer.allocateDirect(count * 4 * 2).order(ByteOrder.nativeOrder()).asFloatBuffer().put(copyFloats(positions, count * 2))).flip();
		}
	}

	public static FloatBuffer normalBuffer() {
		return (FloatBuffer) ((Buffer) ByteBuffer.allocateDirect(count * 4 * 3).order(ByteOrder.nativeOrder()).asFloatBuffer().put(copyFloats(normals, count * 3))).flip();
	}

	public static FloatBuffer texCoordBuffer() {
		return (FloatBuffer) ((Buffer) ByteBuffer.allocateDirect(count * 4 * 2).order(ByteOrder.nativeOrder()).asFloatBuffer().put(copyFloats(texCoords, count * 2))).flip();
	}

	public static IntBuffer colorBuffer() {
		return (IntBuffer) ((Buffer) ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asIntBuffer().put(copyInts(colors, count))).flip();
	}

	public static void setScale(float value) {
		scale = value;
	}

	public static void setNormal(float x, float y, float z) {
		normalX = x;
		normalY = y;
		normalZ = z;
	}

	public static void setUv(float u, float v) {
		texU = u;
		texV = v;
	}

	public static void translate(float x, float y) {
		offsetX += x;
		offsetY += y;
	}

	public static void translate(float x, float y, float z) {
		offsetX += x;
		offsetY += y;
		offsetZ += z;
	}

	public static void setOffset(float x, float y, float z) {
		offsetX = x;
		offsetY = y;
		offsetZ = z;
	}

	public static void addVertex(float x, float y) {
		addVertex(x, y, 0);
	}

	/**
	 * The offset is added before scaling, so offset x 1, scale 2 and x 0.5 store 3. In 2D mode z
	 * is dropped.
	 */
	public static void addVertex(float x, float y, float z) {
		if (threeD) {
			positions[count * 3 + 0] = (offsetX + x) * scale;
			positions[count * 3 + 1] = (offsetY + y) * scale;
			positions[count * 3 + 2] = (offsetZ + z) * scale;
		} else {
			positions[count * 2 + 0] = (offsetX + x) * scale;
			positions[count * 2 + 1] = (offsetY + y) * scale;
		}

		normals[count * 3 + 0] = normalX;
		normals[count * 3 + 1] = normalY;
		normals[count * 3 + 2] = normalZ;

		texCoords[count * 2 + 0] = texU;
		texCoords[count * 2 + 1] = texV;

		colors[count] = color;

		count += 1;
	}

	public static void addUvVertex(float x, float y, float u, float v) {
		setUv(u, v);
		addVertex(x, y);
	}

	/**
	 * Reads corners 0 to 3 of verts as x,y pairs by absolute index, which leaves its position
	 * alone. It emits triangles 0-1-2 and 2-3-0; uv[0],uv[1] and uv[2],uv[3] are opposite texture
	 * corners.
	 */
	public static void addQuad(FloatBuffer verts, float[] uv) {
		addUvVertex(verts.get(0), verts.get(0 + 1), uv[0], uv[1]);
		addUvVertex(verts.get(2), verts.get(2 + 1), uv[0], uv[1 + 2]);
		addUvVertex(verts.get(4), verts.get(4 + 1), uv[2], uv[1 + 2]);

		addUvVertex(verts.get(4), verts.get(4 + 1), uv[2], uv[1 + 2]);
		addUvVertex(verts.get(6), verts.get(6 + 1), uv[2], uv[1]);
		addUvVertex(verts.get(0), verts.get(0 + 1), uv[0], uv[1]);
	}

	public static void setColor(float red, float green, float blue, float alpha) {
		setColorRgba((int) (255 * red), (int) (255 * green), (int) (255 * blue), (int) (255 * alpha));
	}

	public static void setColorRgba(int r, int g, int b, int a) {
		if (r > 255) {
			r = 255;
		} else if (r < 0) {
			r = 0;
		}
		if (g > 255) {
			g = 255;
		} else if (g < 0) {
			g = 0;
		}
		if (b > 255) {
			b = 255;
		} else if (b < 0) {
			b = 0;
		}
		if (a > 255) {
			a = 255;
		} else if (a < 0) {
			a = 0;
		}

		// Puts red in the low byte, so a little-endian native buffer holds R, G, B, A in order.
		// setColor(1, 0.5, 0, 1) gives 0xFF007FFF.
		color = a << 24 | b << 16 | g << 8 | r;
	}

	public static void appendMesh(CubeModel mesh) {
		// Any buffer the mesh lacks is passed as null, so addVertex uses the current normal, UV or
		// color instead.
		appendBuffers(mesh.positions, mesh.hasNormals ? mesh.normals : null, mesh.texture != null ? mesh.texCoords : null, mesh.hasColors ? mesh.colors : null);
	}

	public static void appendBuffers(FloatBuffer verts, FloatBuffer normals, FloatBuffer texcoords, IntBuffer colors) {
		// Each pass consumes three position floats, plus three normal floats, two UV floats and
		// one color when those buffers are given. Arguments are evaluated left to right, so x, y
		// and z are read in order.
		while (verts.hasRemaining()) {
			if (normals != null) {
				setNormal(normals.get(), normals.get(), normals.get());
			}
			if (texcoords != null) {
				setUv(texcoords.get(), texcoords.get());
			}
			if (colors != null) {
				VertexBatch.color = colors.get();
			}

			VertexBatch.addVertex(verts.get(), verts.get(), verts.get());
		}

		((Buffer) verts).rewind();
		// Rewinding these and the position buffer lets the same mesh be appended again.
		if (normals != null) ((Buffer) normals).rewind();
		if (texcoords != null) ((Buffer) texcoords).rewind();
		if (colors != null) ((Buffer) colors).rewind();
	}

	public static void addVertex(Vec3 v) {
		addVertex(v.x, v.y, v.z);
	}

	public static void setUv(Vec3 v) {
		setUv(v.x, v.y);
	}

	public static void setNormal(Vec3 v) {
		setNormal(v.x, v.y, v.z);
	}

	private static float[] copyFloats(float[] source, int length) {
		float[] copy = new float[length];
		System.arraycopy(source, 0, copy, 0, length);
		return copy;
	}

	private static int[] copyInts(int[] source, int length) {
		int[] copy = new int[length];
		System.arraycopy(source, 0, copy, 0, length);
		return copy;
	}

	public static void reset(boolean threeD) {
		setScale(1.0f);
		setOffset(0, 0, 0);
		setNormal(0, 0, 0);
		setUv(0, 0);
		// Zero packs to fully transparent black until a color is set.
		color = 0;
		VertexBatch.count = 0;

		VertexBatch.threeD = threeD;
	}

}
