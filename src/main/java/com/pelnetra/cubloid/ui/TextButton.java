/*
 * Draws a text button from two side images, a centre image and a centred label, and runs its click
 * listener when a touch that began on it ends while still over it. setSize must be called before
 * draw, since it builds both meshes. Press, drag-out and release share two flags: pressed records
 * that the touch started here, held that it is still over the button. The tween drives a shrink
 * while held and a spring back afterwards.
 */
package com.pelnetra.cubloid.ui;

import com.pelnetra.cubloid.platform.GeometryBuffers;
import com.pelnetra.cubloid.render.VertexBatch;
import com.pelnetra.cubloid.font.BitmapFont;
import com.pelnetra.cubloid.render.mesh.MeshBuffer;
import com.pelnetra.cubloid.render.texture.AppState;
import com.pelnetra.cubloid.tween.QuadraticTween;
import com.pelnetra.cubloid.tween.Tween;

import javax.microedition.khronos.opengles.GL10;

public class TextButton extends Widget {
	private float requestedWidth, requestedHeight;

	private MeshBuffer sideMesh, labelMesh;
	private boolean pressed = false;
	private boolean held = false;

	private final BitmapFont textRenderer;
	private String text;
	private boolean enabled;
	private final Button.ClickListener listener;
	private final Tween animation;
	
	public TextButton(Screen screen, BitmapFont textRenderer, String text, Button.ClickListener listener) {
		this(screen, textRenderer, text, true, listener);
	}
	
	public TextButton(Screen screen, BitmapFont textRenderer, String text, boolean enabled, Button.ClickListener listener) {
		super(screen);
		this.textRenderer = textRenderer;
		this.text = text;
		this.enabled = enabled;
		this.listener = listener;
		this.animation = QuadraticTween.fromEndpoints(0.15f, 0, 0.15f, 1, 0, 0);
		this.animation.finish();
	}

	@Override
	public void setSize(float width, float height) {
		// Natural width is the label at 65% of the height plus one and a half side widths.
		// Example: label 100 and side width 20 give 130; setSize(200, 40) yields 130 by 40, while
		// setSize(100, 40) yields 100 by about 30.8, so the height shrinks in proportion.
		float naturalWidth = textRenderer.measureWidth(text, height * 0.65f) + Screen.atlas.widthForHeight("textButtonSide", height) * 1.5f;
		
		// Set size to width of text in the button's height
		super.setSize(Math.min(naturalWidth, width), Math.min(height, (height * width) / naturalWidth));
		
		this.requestedWidth = width;
		this.requestedHeight = height;
		// The label uses the clamped height, not the requested one, so text scales with the
		// shrunken button.
		this.labelMesh = textRenderer.buildText(text, 1, this.height * 0.65f, BitmapFont.HorizontalAlign.CENTER, BitmapFont.VerticalAlign.CENTER);
		this.sideMesh = new MeshBuffer(false, false, false);
		final float sideWidth = Screen.atlas.widthForHeight("textButtonSide", this.height);
		final float[] sideUvs = Screen.atlas.getUvs("textButtonSide");
		final float[] centerUvs = Screen.atlas.getCenterUvs("textButtonCenter");
		// The batch is shared, so it is reset to drop quads left from any earlier build.
		VertexBatch.reset(false);
		// Left side
		VertexBatch.addQuad(GeometryBuffers.toFloatBuffer(
			-this.width / 2, -this.height / 2,
			-this.width / 2, this.height / 2,
			-this.width / 2 + sideWidth, this.height / 2,
			-this.width / 2 + sideWidth, -this.height / 2), sideUvs);
		// Right side
		VertexBatch.addQuad(GeometryBuffers.toFloatBuffer(
			this.width / 2 - sideWidth, -this.height / 2,
			this.width / 2 - sideWidth, this.height / 2,
			this.width / 2, this.height / 2,
			this.width / 2, -this.height / 2),
			new float[] {sideUvs[2],sideUvs[1],sideUvs[0],sideUvs[3]});
		
		AppState sideTexture = Screen.atlas.getTexture("textButtonSide");
		AppState centerTexture = Screen.atlas.getTexture("textButtonCenter");
		// When both images share one texture, all three quads go into one appended mesh. Otherwise
		// the side quads are appended first, and the batch is reset before the centre quad, so
		// each appended part pairs with the texture it was laid out for.
		if(sideTexture == centerTexture) {
			// Center quad
			VertexBatch.addQuad(GeometryBuffers.toFloatBuffer(
				-this.width / 2 + sideWidth, -this.height / 2,
				-this.width / 2 + sideWidth, this.height / 2,
				this.width / 2 - sideWidth, this.height / 2,
				this.width / 2 - sideWidth, -this.height / 2), centerUvs);
			this.sideMesh.appendMesh(sideTexture);
		} else {
		    // Side quads
		    sideMesh.appendMesh(sideTexture);
            // Center quad
		    VertexBatch.reset(false);
		    VertexBatch.addQuad(GeometryBuffers.toFloatBuffer(
                -this.width / 2 + sideWidth, -this.height / 2,
                -this.width / 2 + sideWidth, this.height / 2,
                this.width / 2 - sideWidth, this.height / 2,
                this.width / 2 - sideWidth, -this.height / 2), centerUvs);
		    sideMesh.appendMesh(centerTexture);
		}
	}

	@Override
	public void draw(GL10 gl, float delta) {
		// Advancing every frame keeps the tween running after release; once finished it stays
		// finished until reset.
		this.animation.advance(delta);
		if (this.enabled)
			gl.glColor4f(1, 1, 1, 1);
		else
			gl.glColor4f(0.6f, 0.6f, 0.6f, 1);
		// The meshes are built around the origin, so translating to the centre places them; the
		// translation is undone at the end of draw.
		gl.glTranslatef(centerX, centerY, 0);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		if(this.held) {
			// While held the scale is 1 - v * 0.065, reaching 0.935 at v = 1; after release 1 + (v
			// - 1) * 0.065 grows from 0.935 back to 1.
			gl.glScalef(1.0f - (this.animation.currentValue() * 0.065f),
					1.0f - (this.animation.currentValue() * 0.065f), 1);
		} else if (!this.animation.isFinished() && !this.held) {
			gl.glScalef(1.0f + ((this.animation.currentValue()- 1) * 0.065f),
					1.0f + ((this.animation.currentValue()- 1) * 0.065f), 1);
		}
		this.sideMesh.draw(gl);
		// The label is drawn in black regardless of the enabled tint.
		gl.glColor4f(0, 0, 0, 1);
		labelMesh.draw(gl);
		if(this.held) {
			// Dividing by the same factors restores the matrix; the tween value is unchanged
			// because it advanced only at the start.
			gl.glScalef(1.0f / (1.0f - (this.animation.currentValue() * 0.065f)),
					1.0f / (1.0f - (this.animation.currentValue() * 0.065f)), 1);
		} else if (!this.animation.isFinished() && !this.held) {
			gl.glScalef(1.0f / (1.0f + ((this.animation.currentValue()- 1) * 0.065f)),
					1.0f / (1.0f + ((this.animation.currentValue()- 1) * 0.065f)), 1);
		}
		gl.glTranslatef(-centerX, -centerY, 0);
	}
	
	@Override
	public boolean onPress(float x, float y) {
		// A disabled button ignores presses, so it never becomes pressed or held.
		if(containsPoint(x, y) && enabled) {
			pressed = true;
			held = true;
			this.animation.reset();
		}
		return pressed;
	}

	@Override
	public boolean onDragOut(float x, float y) {
		// Dragging out drops held and restarts the tween, so the button springs back and release
		// fires no click.
		if(!containsPoint(x, y) && held) {
			held = false;
			this.animation.reset();
		}
		return pressed;
	}
	
	@Override
	public boolean onRelease(float x, float y) {
		boolean p = pressed;
		pressed = false;
		// A click needs the touch still held on release and the button enabled; otherwise the
		// result only says whether the touch began here.
		if(held && enabled) {
			if(listener != null) {
				listener.onClick(screen);
			}
			held = false;
			this.animation.reset();
			return true;
		}
		return p;
	}
}
