/*
 * Draws a textured counter badge centered on the widget, with a text label and a number. The label
 * and number show either the pieces still to go or the moves left on the board. setSize must run
 * before draw, because it builds the quad and the label height. draw undoes its translation to the
 * widget center before returning.
 */
package com.pelnetra.cubloid.game.widget;

import com.pelnetra.cubloid.R;
import com.pelnetra.cubloid.board.Board;
import com.pelnetra.cubloid.platform.GeometryBuffers;
import com.pelnetra.cubloid.font.BitmapFont;
import com.pelnetra.cubloid.font.BitmapFont.HorizontalAlign;
import com.pelnetra.cubloid.font.BitmapFont.VerticalAlign;
import com.pelnetra.cubloid.ui.Screen;
import com.pelnetra.cubloid.ui.Widget;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class CounterView extends Widget {
	private FloatBuffer quad;
	private float labelHeight;
	
	private final Board board;
	private final CounterType type;
	
	/**
	 * When false, the badge and label draw at alpha 0.25 while the number stays opaque.
	 */
	public boolean enabled = true;
	
	public CounterView(Screen screen, Board board, CounterType type) {
		super(screen);
		this.board = board;
		this.type = type;
	}
	
	public enum CounterType {
		CHARACTERS(R.string.characters),
		STEPS(R.string.steps);
		
		public final int textResId;
		
		private CounterType(int textResId) {
			this.textResId = textResId;
		}
	}
	
	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		// The label's text box is 30 percent of the widget height, so a counter 100 high gets a
		// label 30 high.
		labelHeight = 0.30f * height;
		
		// Corners go around the rectangle in order, so GL_TRIANGLE_FAN in draw fills it centered
		// on the origin.
		quad = GeometryBuffers.toFloatBuffer(-width / 2.0f, -height / 2.0f, -width / 2.0f, height / 2.0f, width / 2.0f, height / 2.0f, width / 2.0f, -height / 2.0f);
	}

	@Override
	public void draw(GL10 gl, float dt) {
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glTranslatef(centerX, centerY, 0.0f);
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glColor4f(1.0f, 1.0f, 1.0f, enabled ? 1.0f : 0.25f);
		Screen.atlas.bind(gl, "counter");
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, quad);
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
		
		// Moves the label to the edge at -height/2 and one unit forward in z; the translate after
		// the text undoes both.
		gl.glTranslatef(0.0f,  -0.5f * height, 1.0f);
		BitmapFont.instance.drawText(gl, screen.owner.cubloid.getString(type.textResId).toUpperCase(), 0.0f, 0.0f, 0.0f, enabled ? 1.0f : 0.25f, width, labelHeight, HorizontalAlign.CENTER, VerticalAlign.CENTER);
		gl.glTranslatef(0.0f,   0.5f * height, -1.0f);
		
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		// CHARACTERS shows board.piecesToGo and STEPS shows board.remainingMoves(). The number is
		// always opaque.
		BitmapFont.instance.drawText(gl, Integer.toString(type == CounterType.CHARACTERS ? board.piecesToGo : board.remainingMoves()), 0.0f, 0.0f, 0.0f, 1.0f, 0.075f, 0.07f, HorizontalAlign.CENTER, VerticalAlign.CENTER);
		gl.glTranslatef(-centerX, -centerY, 0.0f);
	}
}
