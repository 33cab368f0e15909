/*
 * Shows the help string as justified text above a live demo board where two cubes walk mirrored
 * loops, flipping tiles. Touches go to the widget screen until a transition starts; closing fades
 * to black and then sets finished. resize lays out text and board from the view size. onEnter and
 * loadTextures set the clear color, an orthographic projection and a directional light aligned
 * with the board's isometric rotation.
 */
package com.pelnetra.cubloid.e.scene;

import static com.pelnetra.cubloid.board.Board.ISO_ANGLE;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.pelnetra.cubloid.Cubloid;
import com.pelnetra.cubloid.R;
import com.pelnetra.cubloid.board.SetSelectScreen;
import com.pelnetra.cubloid.game.character.PathWalker.ColorScheme;
import com.pelnetra.cubloid.game.character.PathWalker.Direction;
import com.pelnetra.cubloid.screen.Level;
import com.pelnetra.cubloid.screen.MainMenuScreen;
import com.pelnetra.cubloid.platform.GeometryBuffers;
import com.pelnetra.cubloid.platform.Vec3;
import com.pelnetra.cubloid.font.BitmapFont;
import com.pelnetra.cubloid.font.BitmapFont.HorizontalAlign;
import com.pelnetra.cubloid.font.BitmapFont.VerticalAlign;
import com.pelnetra.cubloid.tween.QuadraticTween;
import com.pelnetra.cubloid.tween.Tween;
import com.pelnetra.cubloid.ui.Screen;
import com.pelnetra.cubloid.ui.TextWidget;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class HelpScreen extends Level {
	/**
	 * draw covers the view with black at the larger of these two values, so the screen fades in on
	 * entry and fades out once closing.
	 */
	private final Tween fadeIn = QuadraticTween.fromEndpoints(0.25f, 0, 0.0f, 1.0f, 0.25f, 0.0f);
	private final Tween fadeOut = QuadraticTween.fromEndpoints(0.25f, 0, 0.25f, 1.0f, 0.0f, 0.0f);
	private boolean closing = false;
	private final Screen ui = new Screen(this).addLayer("default", true);

	public HelpScreen(final Cubloid cubloid) {
		super(cubloid);
		// Text is drawn black on light skins and white on dark ones.
		final int textColor = (cubloid.getSkin().isLight()) ? 0 : 1;
		ui.setWidget("default", "text",
				new TextWidget(ui, BitmapFont.instance,
						HorizontalAlign.JUSTIFIED, VerticalAlign.BOTTOM,
						cubloid.getString(R.string.help),
						textColor, textColor, textColor));

		final Board board = new Board(ui, 3, 3,
				1, 1, 1,
				1, 0, 2,
				2, 2, 2);
		// Each of the second conveyor's steps is the opposite of the first's, and it starts on the
		// far side, so the two cubes move in mirrored loops.
		board.addConveyor(new Conveyor(board, ColorScheme.COLOR1, 1, 0,
				Direction.XNEG, Direction.ZPOS, Direction.ZPOS, Direction.XPOS,
				Direction.XPOS, Direction.ZNEG, Direction.ZNEG, Direction.XNEG));
		board.addConveyor(new Conveyor(board, ColorScheme.COLOR2, 1, 2,
				Direction.XPOS, Direction.ZNEG, Direction.ZNEG, Direction.XNEG,
				Direction.XNEG, Direction.ZPOS, Direction.ZPOS, Direction.XPOS));
		
		ui.setWidget("default", "level", board);
	}
	
	@Override public void handleTouch(final MotionEvent event) {
		// Touches are ignored once a transition has begun.
		if (!closing)
			ui.dispatchTouch(event);
	}

	@Override
	public void onTransition(final Level next) {
		closing = true;
	}

	@Override
	public void draw(final GL10 gl, final float dt) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		cubloid.background.draw(gl, this, dt);

		ui.draw(gl, dt);

		// The overlay is drawn only while fading. Clearing the depth buffer stops the board's
		// depth from hiding it, and texturing is off so the quad is plain black.
		if (closing || !fadeIn.isFinished()) {
			if (closing) {
				fadeOut.advance(dt);
				if (fadeOut.isFinished())
					finished = true;
			}

			if (!fadeIn.isFinished())
				fadeIn.advance(dt);

			gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glColor4f(0.0f, 0.0f, 0.0f, Math.max(fadeOut.currentValue(), fadeIn.currentValue()));
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, GeometryBuffers.toFloatBuffer(0.0f, 0.0f,
					0.0f, viewHeight, viewWidth, viewHeight, viewWidth, 0.0f));
			gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
		}
	}

	@Override
	public void resize(final GL10 gl, final int newWidth, final int newHeight) {
		setViewSize(newWidth, newHeight);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0.0f, viewWidth, viewHeight, 0.0f, -1.0f, 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		// Margin is 8 percent of the shorter side. The board takes the lower half: on a 1000-high
		// view with margin 80, its height is 500 - 120 = 380, centred at 730, so it spans 540 to
		// 920 with y pointing down.
		final float margin = Math.min(viewWidth, viewHeight) * 0.08f;

		final TextWidget text = (TextWidget)ui.getWidget("default", "text");
		// Scale is the smaller of 5 percent of the long side and about 8.9 percent of the short
		// side: 800 by 1280 gives min(64, 71.1) = 64.
		float scale = Math.min(0.05f * Math.max(viewWidth, viewHeight), 0.08888889f * Math.min(viewWidth, viewHeight));
		text.setWrappedSize(viewWidth - 2 * margin, viewHeight * 0.5f - 1.5f * margin, scale);
		text.setCenter(margin, margin);
		ui.getWidget("default", "level").setSize(viewWidth - 2 * margin, viewHeight * 0.5f - 1.5f * margin);
		ui.getWidget("default", "level").setCenter(viewWidth * 0.5f, (viewHeight + margin) * 0.5f + viewHeight * 0.25f - margin * 0.75f);
	}

	@Override
	public void onEnter(final GL10 gl, final Level prev) {		
		cubloid.getSkin().setClearColor(gl);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0.0f, viewWidth, viewHeight, 0.0f, -1.0f, 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		// Coming from SetSelectScreen or another HelpScreen, only the clear color and projection
		// are reset and the existing light is kept.
		if ((prev instanceof SetSelectScreen) || (prev instanceof HelpScreen))
			return;
		
		gl.glEnable(GL10.GL_LIGHT0);
		gl.glLightModelfv(GL10.GL_LIGHT_MODEL_AMBIENT, GeometryBuffers.toFloatBuffer(0.25f, 0.25f, 0.25f, 1.0f));

		// The light starts pointing up and gets a fixed tilt, then the same 315 degree Y turn and
		// ISO_ANGLE X turn that Board.draw applies. A w of 0 makes it directional, and y is
		// negated like Board's Y scale.
		final Vec3 lightDir = new Vec3(0.0f, 1.0f, 0.0f);
		lightDir.rotateX(30.0f);
		lightDir.rotateZ(-30.0f);
		lightDir.rotateY(10.0f);
		lightDir.rotateY(315.0f);
		lightDir.rotateX(ISO_ANGLE);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, GeometryBuffers.toFloatBuffer(
				lightDir.x, -lightDir.y, lightDir.z, 0.0f));
	}

	@Override
	public void loadTextures(final GL10 gl, final EGLConfig config) {
		// Repeats onEnter's light setup without its early return.
		cubloid.getSkin().setClearColor(gl);

		gl.glEnable(GL10.GL_LIGHT0);
		gl.glLightModelfv(GL10.GL_LIGHT_MODEL_AMBIENT, GeometryBuffers.toFloatBuffer(0.25f, 0.25f, 0.25f, 1.0f));

		final Vec3 lightDir = new Vec3(0.0f, 1.0f, 0.0f);
		lightDir.rotateX(30.0f);
		lightDir.rotateZ(-30.0f);
		lightDir.rotateY(10.0f);
		lightDir.rotateY(315.0f);
		lightDir.rotateX(ISO_ANGLE);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, GeometryBuffers.toFloatBuffer(
				lightDir.x, -lightDir.y, lightDir.z, 0.0f));
	}

	@Override public boolean onKey(final int keyCode, final KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		// Back goes to the main menu and reports the key as handled; other keys return false.
		case KeyEvent.KEYCODE_BACK:
			handled = true;
			cubloid.setNextScreen(new MainMenuScreen(cubloid));
			break;
		}

		return handled;
	}
}
