/*
 * Draws an image button that flips between two atlas images and gives its listener the new on/off
 * value each time a touch that began on it is released while still over it. setSize must run
 * before draw to build the centred quad. touched marks a touch that started on the button, held
 * whether it is still over it; the tween shrinks the image while held and springs it back
 * afterwards.
 */
package com.pelnetra.cubloid.ui;

import com.pelnetra.cubloid.platform.GeometryBuffers;
import com.pelnetra.cubloid.tween.QuadraticTween;
import com.pelnetra.cubloid.tween.Tween;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Image button whose atlas region is chosen by its region name plus "On" or "Off".
 */
public class ToggleButton extends Widget {
	private FloatBuffer vertices;
	private boolean touched = false, held = false;

	private final String region;
	private final ToggleListener listener;
	private final Tween animation;
	private boolean on;

	public ToggleButton(Screen screen, String region, ToggleListener listener, boolean startOn) {
		super(screen);
		this.region = region;
		this.listener = listener;
		this.animation = QuadraticTween.fromEndpoints(0.15f, 0, 0.15f, 1, 0, 0);
		this.animation.finish();
		on = startOn;
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		// The quad is centred on the origin so draw can translate to the centre and scale about
		// it.
		this.vertices = GeometryBuffers.toFloatBuffer(
			-width / 2, -height / 2,
			-width / 2, height / 2,
			width / 2, height / 2,
			width / 2, -height / 2);
	}
	
	@Override
	public void draw(GL10 gl, float delta) {
		this.animation.advance(delta);
		gl.glColor4f(1, 1, 1, 1);
		gl.glTranslatef(centerX, centerY, 0);
		if(this.held) {
			// Held scale is 1 - v * 0.065, reaching 0.935; after release it grows back from 0.935
			// to 1.
			gl.glScalef(1.0f - (this.animation.currentValue() * 0.065f),
					1.0f - (this.animation.currentValue() * 0.065f),1);
		} else if (!this.animation.isFinished() && !this.held) {
			gl.glScalef(1.0f + ((this.animation.currentValue() - 1) * 0.065f),
					1.0f + ((this.animation.currentValue() - 1) * 0.065f),1);
		}
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// For example, region "sound" while on binds region "soundOn".
		Screen.atlas.bind(gl, region + (on ? "On" : "Off"));
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
		if(this.held) {
			// Dividing by the same factors restores the matrix, as the tween value has not changed
			// since advance.
			gl.glScalef(1.0f / (1.0f - (this.animation.currentValue() * 0.065f)),
					1.0f / (1.0f - (this.animation.currentValue() * 0.065f)), 1);
		} else if (!this.animation.isFinished() && !this.held) {
			gl.glScalef(1.0f / (1.0f + ((this.animation.currentValue() - 1) * 0.065f)),
					1.0f / (1.0f + ((this.animation.currentValue() - 1) * 0.065f)),1);
		}
		gl.glTranslatef(-centerX, -centerY, 0);
	}
	
	@Override
	public boolean onPress(float x, float y) {
		// Presses are accepted whenever they land inside; there is no enabled state.
		if(containsPoint(x, y)) {
			touched = true;
			held = true;
			this.animation.reset();
		}
		return touched;
	}

	@Override
	public boolean onDragOut(float x, float y) {
		if(!containsPoint(x, y) && held) {
			held = false;
			this.animation.reset();
		}
		return touched;
	}
	
	@Override
	public boolean onRelease(float x, float y) {
		boolean handled = true;
		boolean released = touched;
		touched = false;
		if(held) {
			// The state flips before the listener runs, so the listener receives the new value.
			on = !on;
			if(listener != null) {
				listener.onToggle(screen, on);
			}
			held = false;
			this.animation.reset();
		} else {
			// A touch dragged out reports whether it began here; one that never began here reports
			// false.
			handled = released;
		}
		return handled;
	}
	
	public static interface ToggleListener {
		public abstract void onToggle(Screen screen, boolean on);
	}
}
