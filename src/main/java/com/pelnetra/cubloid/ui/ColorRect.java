/*
 * Draws a flat, untextured rectangle in one RGBA colour and claims any touch that starts inside
 * it. A press inside sets a flag that makes drag-out and release report the touch as handled, and
 * release clears it so the next touch starts fresh.
 */
package com.pelnetra.cubloid.ui;

import com.pelnetra.cubloid.platform.GeometryBuffers;

import javax.microedition.khronos.opengles.GL10;

public class ColorRect extends Widget {
	private boolean pressed;
	private float red, green, blue, alpha;

	public ColorRect(Screen screen, float red, float green, float blue,
			float alpha) {
		super(screen);
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}
	
	@Override
	public synchronized void draw(GL10 gl, float delta) {
		// Clearing depth first means earlier depth values cannot hide this rectangle if depth
		// testing is on.
		gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glColor4f(red, green, blue, alpha);
		gl.glVertexPointer(
			2,
			GL10.GL_FLOAT,
			0,
			GeometryBuffers.toFloatBuffer(centerX, centerY,
				centerX, centerY + height,
				centerX + width, centerY + height,
				centerX + width, centerY));

		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
	}

	@Override
	public boolean onPress(float x, float y) {
		if (containsPoint(x, y)) {
			pressed = true;
		}
		return pressed;
	}

	@Override
	public boolean onDragOut(float x, float y) {
		return pressed;
	}

	@Override
	public boolean onRelease(float x, float y) {
		boolean p = pressed;
		pressed = false;
		return p;
	}
	
	@Override
	protected boolean containsPoint(float x, float y) {
		// centerX and centerY act as the lower-left corner here, matching the quad drawn in draw.
		return x>=centerX && x<=centerX + width && y>=centerY && y<=centerY+height;
	}
}
