/*
 * Shows one set of levels, three LevelView widgets per page and pages 0 to 2, so a page covers
 * levels setIndex*9 + pageIndex*3 to +2. It also has buttons to flip pages and to move to the
 * neighbouring sets. The constructor builds the title and four buttons, onEnter creates the level
 * widgets and lighting, and resize lays everything out for landscape or portrait. Page buttons
 * call nextPage/previousPage, which rebuild the level widgets through loadLevels. After
 * onTransition, touches are ignored and draw runs the exit fade until it sets finished.
 */
package com.pelnetra.cubloid.board;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.pelnetra.cubloid.Cubloid;
import com.pelnetra.cubloid.R;
import com.pelnetra.cubloid.game.widget.LevelView;
import com.pelnetra.cubloid.screen.Level;
import com.pelnetra.cubloid.screen.MainMenuScreen;
import com.pelnetra.cubloid.e.scene.HelpScreen;
import com.pelnetra.cubloid.font.BitmapFont;
import com.pelnetra.cubloid.platform.GeometryBuffers;
import com.pelnetra.cubloid.platform.Vec3;
import com.pelnetra.cubloid.render.Skin;
import com.pelnetra.cubloid.tween.QuadraticTween;
import com.pelnetra.cubloid.tween.Tween;
import com.pelnetra.cubloid.ui.Button;
import com.pelnetra.cubloid.ui.Screen;
import com.pelnetra.cubloid.ui.TextWidget;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SetSelectScreen extends Level {
	private final int setIndex;
	/**
	 * Kept in 0..2 by nextPage/previousPage; it selects which three of the set's nine levels are
	 * shown.
	 */
	private int pageIndex;

	private final Screen ui;

	private final Tween enterFade = QuadraticTween.fromEndpoints(0.25f, 0, 0.0f, 1.0f, 0.25f, 0.0f);
	private final Tween exitFade = QuadraticTween.fromEndpoints(0.25f, 0, 0.25f, 1.0f, 0.0f, 0.0f);
	/**
	 * Set by onTransition; it blocks touch input and makes draw advance exitFade.
	 */
	private boolean exiting = false;

	public SetSelectScreen (Cubloid cubloid) {
		// Opens on the world and stage recorded in progress, used as set and page.
		this(cubloid, cubloid.progress.currentWorld(), cubloid.progress.currentStage());
	}
	
	public SetSelectScreen (Cubloid cubloid, final int setIndex, int pageIndex) {
		super(cubloid);
		this.setIndex = setIndex;
		this.pageIndex = pageIndex;

		ui = new Screen(this).addLayer("default", true);

		// The same value is passed for all three colour arguments, so it is 0 on light skins and 1
		// otherwise.
		int titleColor = (Skin.byIndex(setIndex).isLight()) ? 0 : 1;

		ui.setWidget("default", "title", new TextWidget(ui, BitmapFont.instance, BitmapFont.HorizontalAlign.CENTER, BitmapFont.VerticalAlign.BOTTOM,
			cubloid.getString(R.string.set) + " " + (setIndex + 1), titleColor, titleColor, titleColor));
	
		// Enabled only while this set is below progress.lastUnlockedWorld().
		ui.setWidget("default", "nextSetButton", new Button(ui, "nextButton", true, setIndex < cubloid.progress.lastUnlockedWorld(), new Button.ClickListener() {
			@Override
			public void onClick (Screen screen) {
				// Points currentLevel at the first level of the next set (setIndex 2 gives 27),
				// then opens that set on page 0.
				screen.owner.cubloid.progress.currentLevel = (((SetSelectScreen)screen.owner).setIndex + 1) * 9;
				screen.owner.cubloid.setNextScreen(new SetSelectScreen(screen.owner.cubloid, ((SetSelectScreen)screen.owner).setIndex + 1, 0));
			}
		}));
	
		// Enabled only when a lower set exists.
		ui.setWidget("default", "previousSetButton", new Button(ui, "nextButton", false, setIndex > 0, new Button.ClickListener() {

			@Override
			public void onClick (Screen screen) {
				// Same as the next-set handler but one set back; setIndex 1 gives level 0.
				screen.owner.cubloid.progress.currentLevel = (((SetSelectScreen)screen.owner).setIndex - 1) * 9;
				screen.owner.cubloid.setNextScreen(new SetSelectScreen(screen.owner.cubloid, ((SetSelectScreen)screen.owner).setIndex - 1, 0));
			}
		}));

		// Enabled only while a later page exists.
		ui.setWidget("default", "nextButton", new Button(ui, "nextButton", true, pageIndex < 2, new Button.ClickListener() {
			@Override
			public void onClick (Screen screen) {
				// nextPage returns the page after the move. Enabling previous once past page 0 and
				// disabling next at page 2 keeps both buttons in step with the 0..2 range.
				int page = ((SetSelectScreen)screen.owner).nextPage();
				if (page > 0) {
					((Button)(screen.getWidget("default", "previousButton"))).enable();
				}
				if (page >= 2) {
					((Button)(screen.getWidget("default", "nextButton"))).disable();
				}
			}
		}));

		ui.setWidget("default", "previousButton", new Button(ui, "nextButton", false, pageIndex > 0, new Button.ClickListener() {

			@Override
			public void onClick (Screen screen) {
				// Mirror of the next handler: reaching page 0 disables previous, and any page
				// below 2 re-enables next.
				int page = ((SetSelectScreen)screen.owner).previousPage();
		
				if (page == 0) {
					((Button)(screen.getWidget("default", "previousButton"))).disable();
				}
				if (page < 2) {
					((Button)(screen.getWidget("default", "nextButton"))).enable();
				}
			}
		}));
	}

	/**
	 * Expects level1..level3 to already exist, as onEnter creates them. Also points currentLevel
	 * at the first shown level; setIndex 1, pageIndex 2 gives levels 15, 16 and 17.
	 */
	private void loadLevels () {
		cubloid.progress.currentLevel = setIndex * 9 + pageIndex * 3;
		
		final LevelView oldLevel1 = (LevelView)ui.getWidget("default", "level1");
		
		final LevelView oldLevel2 = (LevelView)ui.getWidget("default", "level2");

		final LevelView oldLevel3 = (LevelView)ui.getWidget("default", "level3");
		
		// An IOException from a LevelView is swallowed. Slots not yet replaced keep their old
		// widgets.
		try {
			// The initializer block runs after the LevelView constructor and copies size, centre
			// and state from the widget it replaces, so the page flip keeps the layout without
			// calling resize.
			ui.setWidget("default", "level1", new LevelView(ui, setIndex * 9 + pageIndex * 3, cubloid.progress.levelState(setIndex * 9 + pageIndex * 3)) {
				{
					setSize(oldLevel1.getRequestedWidth(), oldLevel1.getRequestedHeight());
					setCenter(oldLevel1.getCenterX(), oldLevel1.getCenterY());
					copyStateFrom(oldLevel1);
				}
			});
			
			ui.setWidget("default", "level2", new LevelView(ui, setIndex * 9 + pageIndex * 3 + 1, cubloid.progress.levelState(setIndex * 9 + pageIndex * 3 + 1)) {
				{
					setSize(oldLevel2.getRequestedWidth(), oldLevel2.getRequestedHeight());
					setCenter(oldLevel2.getCenterX(), oldLevel2.getCenterY());
					copyStateFrom(oldLevel2);
				}
			});

			ui.setWidget("default", "level3", new LevelView(ui, setIndex * 9 + pageIndex * 3 + 2, cubloid.progress.levelState(setIndex * 9 + pageIndex * 3 + 2)) {
				{
					setSize(oldLevel3.getRequestedWidth(), oldLevel3.getRequestedHeight());
					setCenter(oldLevel3.getCenterX(), oldLevel3.getCenterY());
					copyStateFrom(oldLevel3);
				}
			});
 		} catch (IOException ignored) {
		}
	}

	public int nextPage () {
		// Increments first and rolls back past 2. At page 2 the call leaves pageIndex at 2, skips
		// the reload and returns 2.
		if (++pageIndex <= 2) {
			loadLevels();
		} else {
			--pageIndex;
		}
		return pageIndex;
	}

	public int previousPage () {
		// Decrements first and rolls back below 0, so at page 0 nothing reloads and 0 is returned.
		if (--pageIndex >= 0) {
			loadLevels();
		} else {
			++pageIndex;
		}
		return pageIndex;
	}

	@Override
	public void handleTouch (MotionEvent event) {
		// Once the exit has begun, buttons no longer receive touches during the fade.
		if (!exiting) {
			ui.dispatchTouch(event);
		}
	}

	@Override
	public void onTransition (final Level next) {
		exiting = true;
	}

	@Override
	public void draw (final GL10 gl, final float secondsElapsed) {
		// Draws in order: clear, background, UI, then the fade overlay on top.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();

		cubloid.background.draw(gl, this, secondsElapsed);

		ui.draw(gl, secondsElapsed);
		
		// fade overlay while entering or leaving
		if (exiting || !enterFade.isFinished()) {
			if (exiting) {
				exitFade.advance(secondsElapsed);
				if (exitFade.isFinished()) {
					// The inherited finished flag is raised only after the exit fade has fully
					// run.
					finished = true;
				}
			}

			if (!enterFade.isFinished()) {
				enterFade.advance(secondsElapsed);
			}

			// Clearing depth again means the overlay quad is never hidden by depth values from the
			// background or UI.
			gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);

			// Texturing is switched off so the quad is drawn in the flat colour set below.
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			// The alpha takes the larger of the two tweens, so the stronger fade wins if entering
			// and exiting overlap.
			gl.glColor4f(0, 0, 0, Math.max(exitFade.currentValue(), enterFade.currentValue()));
			// The quad covers the whole view in the 2D projection where y = 0 is the top edge.
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, GeometryBuffers.toFloatBuffer(
				0.0f, 0.0f,
				0.0f, viewHeight,
				viewWidth, viewHeight,
				viewWidth, 0.0f
			));
			gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
		}
	}

	@Override
	public void resize (final GL10 gl, final int width, final int height) {
		setViewSize(width, height);
	
		// glOrthof with bottom = viewHeight and top = 0 puts the origin at the top-left and makes
		// y grow downward.
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
	
		// setup 2d projection
		gl.glOrthof(0, viewWidth, viewHeight, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		ui.getWidget("default", "title").setCenter(viewWidth * 0.5f, 0.0f);

		if (viewWidth > viewHeight) {
			// Landscape title height is the smaller of 17.5% of the height and a 16:9 share of the
			// width. For 1920x1080 both give 189.
			ui.getWidget("default", "title").setSize(viewWidth * 0.6f, Math.min(viewHeight * 0.175f, viewWidth * 0.175f * (9.0f / 16.0f)));

			final float levelWidth = viewWidth * 0.25f;
			final float levelHeight = viewHeight * 0.5f;

			// Splits the leftover width into four equal gaps. At width 1600, levels are 400 wide
			// and the gap is 100, so the side centres sit at 800 ± 500.
			final float levelSpacing = (viewWidth - (3.0f * levelWidth)) / 4.0f;

			ui.getWidget("default", "level1").setSize(levelWidth, levelHeight);
			ui.getWidget("default", "level1").setCenter(viewWidth * 0.5f - (levelWidth + levelSpacing), viewHeight * 0.5f);
		
			ui.getWidget("default", "level2").setSize(levelWidth, levelHeight);
			ui.getWidget("default", "level2").setCenter(viewWidth * 0.5f, viewHeight * 0.5f);
		
			ui.getWidget("default", "level3").setSize(levelWidth, levelHeight);
			ui.getWidget("default", "level3").setCenter(viewWidth * 0.5f + (levelWidth + levelSpacing), viewHeight * 0.5f);
		
			// buttons
			final float buttonSize = Math.min(viewHeight * 0.2f, viewWidth * 0.2f * (9.0f / 16.0f));
			ui.getWidget("default", "previousButton").setSize(buttonSize, buttonSize);
			// The centre formula puts the button's inner edge on the middle level's left edge (w/2
			// - levelWidth/2). The next button mirrors it on the right.
			ui.getWidget("default", "previousButton").setCenter((viewWidth - levelWidth + buttonSize) * 0.5f, viewHeight * 0.875f);
		
			ui.getWidget("default", "nextButton").setSize(buttonSize, buttonSize);
			ui.getWidget("default", "nextButton").setCenter((viewWidth + levelWidth - buttonSize) * 0.5f, viewHeight * 0.875f);
		} else {
			// In portrait the title height is capped by the width instead, with the ratio
			// inverted.
			ui.getWidget("default", "title").setSize(viewWidth * 0.6f, Math.min(viewWidth * 0.175f, viewHeight * 0.175f * (16.0f / 9.0f)));

			final float levelWidth = viewWidth * 0.5f;
			final float levelHeight = viewHeight * 0.25f;

			// Spacing uses only the area below the title. At 1080x1920, if the title reports
			// height 189, levels are 480 tall and the gap is (1920 - 189 - 1440)/4 = 72.75.
			final float levelSpacing = (viewHeight - ui.getWidget("default", "title").getHeight() - (3.0f * levelHeight)) / 4.0f;
			
			// The middle level is centred in the space below the title; in the same example that
			// is 865.5 + 189 = 1054.5.
			final float levelOffset = (viewHeight - ui.getWidget("default", "title").getHeight()) * 0.5f + ui.getWidget("default", "title").getHeight();

			ui.getWidget("default", "level1").setSize(levelWidth, levelHeight);
			ui.getWidget("default", "level1").setCenter(viewWidth * 0.5f, levelOffset - (levelHeight + levelSpacing));
		
			ui.getWidget("default", "level2").setSize(levelWidth, levelHeight);
			ui.getWidget("default", "level2").setCenter(viewWidth * 0.5f, levelOffset);
		
			ui.getWidget("default", "level3").setSize(levelWidth, levelHeight);
			ui.getWidget("default", "level3").setCenter(viewWidth * 0.5f, levelOffset + (levelHeight + levelSpacing));
		
			// buttons
			final float buttonSize = viewWidth * 0.2f;
			ui.getWidget("default", "previousButton").setSize(buttonSize, buttonSize);
			ui.getWidget("default", "previousButton").setCenter(viewWidth * 0.125f, levelOffset);

			ui.getWidget("default", "nextButton").setSize(buttonSize, buttonSize);
			ui.getWidget("default", "nextButton").setCenter(viewWidth * 0.875f, levelOffset);
		}

		// Set buttons are 80% of the title height and sit just outside the title's left and right
		// edges. They are vertically centred on half the title height.
		final float setButtonSize = ui.getWidget("default", "title").getHeight() * 0.8f;
		ui.getWidget("default", "previousSetButton").setSize(setButtonSize, setButtonSize);
		ui.getWidget("default", "previousSetButton").setCenter((viewWidth - ui.getWidget("default", "title").getWidth() - setButtonSize) * 0.5f, ui.getWidget("default", "title").getHeight() * 0.5f);
		
		ui.getWidget("default", "nextSetButton").setSize(setButtonSize, setButtonSize);
		ui.getWidget("default", "nextSetButton").setCenter((viewWidth + ui.getWidget("default", "title").getWidth() + setButtonSize) * 0.5f, ui.getWidget("default", "title").getHeight() * 0.5f);
	}

	@Override
	public void onEnter (final GL10 gl, final Level previous) {
		// The skin follows the set index, so each set gets its own look and clear colour.
		cubloid.setSkin(Skin.byIndex(setIndex));
		cubloid.getSkin().setClearColor(gl);
		
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
	
		// setup 2d projection
		gl.glOrthof(0, viewWidth, viewHeight, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		// New widgets get no size or position here; resize sets those. Any Exception is swallowed,
		// not just IOException.
		try {
			ui.setWidget("default", "level1", new LevelView(ui, setIndex * 9 + pageIndex * 3, cubloid.progress.levelState(setIndex * 9 + pageIndex * 3)));
			
			ui.setWidget("default", "level2", new LevelView(ui, setIndex * 9 + pageIndex * 3 + 1, cubloid.progress.levelState(setIndex * 9 + pageIndex * 3 + 1)));

			ui.setWidget("default", "level3", new LevelView(ui, setIndex * 9 + pageIndex * 3 + 2, cubloid.progress.levelState(setIndex * 9 + pageIndex * 3 + 2)));
 		} catch (Exception ignored) {
		}

		// Lighting is set up again only when arriving from a screen other than another
		// SetSelectScreen or HelpScreen. The setup matches loadTextures.
		if (!(previous instanceof SetSelectScreen) && !(previous instanceof HelpScreen)) {
			gl.glEnable(GL10.GL_LIGHT0);
			gl.glLightModelfv(GL10.GL_LIGHT_MODEL_AMBIENT, GeometryBuffers.toFloatBuffer(0.25f, 0.25f, 0.25f, 1.0f));

			final Vec3 lightDirection = new Vec3(0.0f, 1.0f, 0.0f);
			lightDirection.rotateX(30.0f);
			lightDirection.rotateZ(-30.0f);
			lightDirection.rotateY(10.0f);

			lightDirection.rotateY(360.0f - 45.0f);
			lightDirection.rotateX(Board.ISO_ANGLE);

			// w = 0 makes GL treat this as a directional light; y is negated before upload.
			gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, GeometryBuffers.toFloatBuffer(lightDirection.x, -lightDirection.y, lightDirection.z, 0.0f));
		}
	}

	@Override
	public void loadTextures (final GL10 gl, final EGLConfig config) {
		// Reapplies the clear colour and lighting each time textures are loaded, whichever screen
		// came before.
		cubloid.getSkin().setClearColor(gl);

		gl.glEnable(GL10.GL_LIGHT0);
		gl.glLightModelfv(GL10.GL_LIGHT_MODEL_AMBIENT, GeometryBuffers.toFloatBuffer(0.25f, 0.25f, 0.25f, 1.0f));

		final Vec3 lightDirection = new Vec3(0.0f, 1.0f, 0.0f);
		lightDirection.rotateX(30.0f);
		lightDirection.rotateZ(-30.0f);
		lightDirection.rotateY(10.0f);

		lightDirection.rotateY(360.0f - 45.0f);
		lightDirection.rotateX(Board.ISO_ANGLE);

		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, GeometryBuffers.toFloatBuffer(lightDirection.x, -lightDirection.y, lightDirection.z, 0.0f));
	}

	@Override
	public boolean onKey (final int keyCode, final KeyEvent event) {
		// Back opens the main menu and consumes the key; every other key returns false.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			cubloid.setNextScreen(new MainMenuScreen(cubloid));
			return true;
		}
		return false;
	}
}
