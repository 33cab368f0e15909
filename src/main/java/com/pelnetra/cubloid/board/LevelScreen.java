/*
 * Runs one playable level. It owns the Board and three overlay Screens: the in-game pause HUD, the
 * win panel and the lose panel. Touches and the back key go to whichever of these fits the board's
 * current game state, and every frame draws them in fixed layers. The constructor builds all
 * widgets once, but they get their size and position only in resize, from viewWidth and
 * viewHeight. In WIN or LOSE, touches are rescaled by the current zoom so they hit the scaled-up
 * panels; in PROGRESS the pause HUD sees each touch first and the board gets what the HUD does not
 * consume. Leaving sets a flag that blocks input and drives a fade-out, after which finished is
 * set.
 */
package com.pelnetra.cubloid.board;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.pelnetra.cubloid.Cubloid;
import com.pelnetra.cubloid.R;
import com.pelnetra.cubloid.game.widget.CounterView;
import com.pelnetra.cubloid.platform.GeometryBuffers;
import com.pelnetra.cubloid.platform.SettingsStore;
import com.pelnetra.cubloid.platform.Vec3;
import com.pelnetra.cubloid.render.Skin;
import com.pelnetra.cubloid.font.BitmapFont;
import com.pelnetra.cubloid.screen.Level;
import com.pelnetra.cubloid.screen.MainMenuScreen;
import com.pelnetra.cubloid.tween.QuadraticTween;
import com.pelnetra.cubloid.tween.Tween;
import com.pelnetra.cubloid.ui.Button;
import com.pelnetra.cubloid.ui.ColorRect;
import com.pelnetra.cubloid.ui.Screen;
import com.pelnetra.cubloid.ui.TextButton;
import com.pelnetra.cubloid.ui.TextWidget;
import com.pelnetra.cubloid.ui.ToggleButton;
import com.pelnetra.cubloid.ui.Widget;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class LevelScreen extends Level {

    /**
     * Alpha source for the black cover quad when the level is entered; draw advances it only until
     * it reports finished.
     */
    private final Tween fadeIn = QuadraticTween.fromEndpoints(0.25f, 0, 0f, 1f, 0.25f, 0f);
    /**
     * Advanced only after leaving is set; when it finishes, draw sets finished, so the exit from
     * this screen waits on this tween.
     */
    private final Tween fadeOut = QuadraticTween.fromEndpoints(0.25f, 0, 0.25f, 1f, 0f, 0f);
    /**
     * Alpha of the black dimming quad drawn over the board and HUD; it starts advancing only once
     * the game is no longer in PROGRESS.
     */
    private final Tween overlay = QuadraticTween.fromEndpoints(1.2f, 0, 1.2f, 0.5f, 0f, 0f);
    /**
     * Scale applied about the view center to the win and lose scenes, and divided out of touch
     * coordinates in handleTouch so hits line up with the scaled widgets.
     */
    private final Tween zoom = QuadraticTween.fromEndpoints(1.2f, 0, 1.2f, 1.0f, 0f, 0f);
    public final Board board;
    public final Screen pauseScene;
    public final Screen winScene;
    public final Screen loseScene;
    /**
     * Set by onTransition; once true, handleTouch ignores every touch and draw advances fadeOut
     * each frame.
     */
    private boolean leaving = false;

    /**
     * The board is built first because the counter widgets below are added only when the board's
     * move limit and piece counts call for them.
     */
    public LevelScreen(Cubloid cubloid, int levelNumber) throws IOException {
        super(cubloid);
        board = new Board(this, levelNumber);

        // Two layers are created: 'default' for the HUD, created with true, and 'pause' created
        // with false; showPause and hidePause later enable and disable the 'pause' layer.
        pauseScene = new Screen(this).addLayer("default", true).addLayer("pause", false);

        // The step counter exists only for levels with a positive move limit, so every later
        // lookup of 'stepsCounter' must handle null.
        if (board.moveLimit > 0) {
            pauseScene.setWidget("default", "stepsCounter", new CounterView(pauseScene, board, CounterView.CounterType.STEPS));
        }
        // The characters counter is added only when piecesToGo differs from the total number of
        // pieces, so 'charactersCounter' may also be absent.
        if (board.piecesToGo != board.pieces.length) {
            pauseScene.setWidget("default", "charactersCounter", new CounterView(pauseScene, board, CounterView.CounterType.CHARACTERS));
        }

        // Each listener casts screen.owner back to LevelScreen, which relies on every Screen here
        // being constructed with this as its owner.
        pauseScene.setWidget("default", "pauseLevelButton", new Button(pauseScene, "pauseLevelButton", true, new Button.ClickListener() {
            @Override
            public void onClick(Screen screen) {
                ((LevelScreen)screen.owner).showPause();
            }
        }));

        pauseScene.setWidget("default", "rotateLevelButton", new Button(pauseScene, "rotateLevelButton", true, new Button.ClickListener() {
            @Override
            public void onClick(Screen screen) {
                ((LevelScreen)screen.owner).board.startRotation();
            }
        }));

        // The toggle starts from the stored MUSIC flag and forwards each change to the sound
        // system.
        pauseScene.setWidget("default", "musicSwitcher", new ToggleButton(pauseScene, "musicSwitcher", new ToggleButton.ToggleListener() {
            @Override
            public void onToggle(Screen screen, boolean on) {
                screen.owner.cubloid.sound.setMusicEnabled(on);
            }
        }, cubloid.storage.getFlag(SettingsStore.Setting.MUSIC)));

        // Black rectangle at half alpha that dims the board while the pause layer is enabled;
        // resize stretches it to the full view.
        pauseScene.setWidget("pause", "quad", new ColorRect(pauseScene, 0f, 0f, 0f, 0.5f));
        pauseScene.setWidget("pause", "resumeButton", new TextButton(pauseScene, BitmapFont.instance, cubloid.getString(R.string.resume), new Button.ClickListener() {
            @Override
            public void onClick(Screen screen) {
                ((LevelScreen)screen.owner).hidePause();
            }
        }));
        pauseScene.setWidget("pause", "restartButton", new TextButton(pauseScene, BitmapFont.instance, cubloid.getString(R.string.restart), new Button.ClickListener() {
            @Override
            public void onClick(Screen screen) {
                // Restart builds a fresh LevelScreen for the same levelIndex; if construction
                // throws, no next screen is set and play continues on this one.
                try {
                    screen.owner.cubloid.setNextScreen(new LevelScreen(screen.owner.cubloid, ((LevelScreen) screen.owner).board.levelIndex));
                }
                catch (Exception x) {
                }
            }
        }));
        pauseScene.setWidget("pause", "chooseLevelButton", new TextButton(pauseScene, BitmapFont.instance, cubloid.getString(R.string.choose_level), new Button.ClickListener() {
            @Override
            public void onClick(Screen screen) {
                screen.owner.cubloid.setNextScreen(new SetSelectScreen(screen.owner.cubloid));
            }
        }));
        pauseScene.setWidget("pause", "menuButton", new TextButton(pauseScene, BitmapFont.instance, cubloid.getString(R.string.menu), new Button.ClickListener() {
            @Override
            public void onClick(Screen screen) {
                screen.owner.cubloid.setNextScreen(new MainMenuScreen(screen.owner.cubloid));
            }
        }));

        winScene = new Screen(this).addLayer("default", true);

        winScene.setWidget("default", "winLabel", new TextWidget(winScene, BitmapFont.instance, BitmapFont.HorizontalAlign.CENTER, BitmapFont.VerticalAlign.CENTER, cubloid.getString(R.string.win), 1f, 1f, 1f));
        // The boolean passed here is true only when a next level exists: with levelCount 10,
        // levels 0 to 8 pass true and level 9 passes false.
        winScene.setWidget("default", "continueButton", new TextButton(winScene, BitmapFont.instance, cubloid.getString(R.string.go), levelNumber < cubloid.levelCount - 1, new Button.ClickListener() {
            @Override
            public void onClick(Screen screen) {
                // Loads levelIndex + 1; if that level cannot be read, it falls back to the main
                // menu instead.
                try {
                    screen.owner.cubloid.setNextScreen(new LevelScreen(screen.owner.cubloid, ((LevelScreen) screen.owner).board.levelIndex + 1));
                }
                catch (IOException x) {
                    screen.owner.cubloid.setNextScreen(new MainMenuScreen(screen.owner.cubloid));
                }
            }
        }));
        winScene.setWidget("default", "chooseLevelButton", new TextButton(winScene, BitmapFont.instance, cubloid.getString(R.string.choose_level), new Button.ClickListener() {
            @Override
            public void onClick(Screen screen) {
                screen.owner.cubloid.setNextScreen(new SetSelectScreen(screen.owner.cubloid));
            }
        }));
        winScene.setWidget("default", "menuButton", new TextButton(winScene, BitmapFont.instance, cubloid.getString(R.string.menu), new Button.ClickListener() {
            @Override
            public void onClick(Screen screen) {
                screen.owner.cubloid.setNextScreen(new MainMenuScreen(screen.owner.cubloid));
            }
        }));

        loseScene = new Screen(this).addLayer("default", true);

        loseScene.setWidget("default", "loseLabel", new TextWidget(loseScene, BitmapFont.instance, BitmapFont.HorizontalAlign.CENTER, BitmapFont.VerticalAlign.CENTER, cubloid.getString(R.string.lose_steps), 1f, 1f, 1f));
        loseScene.setWidget("default", "restartButton", new TextButton(loseScene, BitmapFont.instance, cubloid.getString(R.string.restart), new Button.ClickListener() {
            @Override
            public void onClick(Screen screen) {
                // Same restart as in the pause layer: reload the current levelIndex, and stay here
                // if construction throws.
                try {
                    screen.owner.cubloid.setNextScreen(new LevelScreen(screen.owner.cubloid, ((LevelScreen)screen.owner).board.levelIndex));
                }
                catch (IOException x) {
                }
            }
        }));
        loseScene.setWidget("default", "chooseLevelButton", new TextButton(loseScene, BitmapFont.instance, cubloid.getString(R.string.choose_level), new Button.ClickListener() {
            @Override
            public void onClick(Screen screen) {
                screen.owner.cubloid.setNextScreen(new SetSelectScreen(screen.owner.cubloid));
            }
        }));
        loseScene.setWidget("default", "menuButton", new TextButton(loseScene, BitmapFont.instance, cubloid.getString(R.string.menu), new Button.ClickListener() {
            @Override
            public void onClick(Screen screen) {
                screen.owner.cubloid.setNextScreen(new MainMenuScreen(screen.owner.cubloid));
            }
        }));
    }

    /**
     * Enabling the pause layer also freezes the board, because draw passes a zero time step to the
     * board while this layer is enabled.
     */
    public void showPause() {
        pauseScene.getLayer("pause").enable();
        cubloid.showBannerAd();
    }

    @Override
    public void handleTouch(MotionEvent event) {
        // Once leaving is set, every touch is dropped, so no button can fire during the fade-out.
        if (!leaving) {
            switch (board.getState()) {
                case WIN: {
                    // Inverts the zoom about the surface center: with width 1080, zoom 1.2 and x
                    // 900, the new x is 540 + 360 / 1.2 = 840, matching the unscaled widget
                    // layout.
                    event.setLocation((int) (cubloid.getSurfaceWidth() / 2 + (event.getX() - cubloid.getSurfaceWidth() / 2) / zoom.currentValue()),
                                      (int) (cubloid.getSurfaceHeight() / 2 + (event.getY() - cubloid.getSurfaceHeight() / 2) / zoom.currentValue()));
                    winScene.dispatchTouch(event);
                    break;
                }
                case LOSE: {
                    event.setLocation((int) (cubloid.getSurfaceWidth() / 2 + (event.getX() - cubloid.getSurfaceWidth() / 2) / zoom.currentValue()),
                                      (int) (cubloid.getSurfaceHeight() / 2 + (event.getY() - cubloid.getSurfaceHeight() / 2) / zoom.currentValue()));
                    loseScene.dispatchTouch(event);
                    break;
                }
                case PROGRESS: {
                    // The HUD gets the event first; the board only sees touches the pause scene
                    // did not consume.
                    if (!pauseScene.dispatchTouch(event)) {
                        board.onTouchEvent(event);

                        // The counters are disabled on ACTION_DOWN and re-enabled on ACTION_UP,
                        // but only for touches that reached the board.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                CounterView counter = (CounterView) pauseScene.getWidget("default", "stepsCounter");
                                if (counter != null) {
                                    counter.enabled = false;
                                }
                                counter = (CounterView) pauseScene.getWidget("default", "charactersCounter");
                                if (counter != null) {
                                    counter.enabled = false;
                                }
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                CounterView counter = (CounterView) pauseScene.getWidget("default", "stepsCounter");
                                if (counter != null) {
                                    counter.enabled = true;
                                }
                                counter = (CounterView) pauseScene.getWidget("default", "charactersCounter");
                                if (counter != null) {
                                    counter.enabled = true;
                                }
                                break;
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onTransition(Level nextScreen) {
        // Marks the exit, so input stops and draw starts fadeOut; the screen reports finished only
        // once fadeOut completes.
        leaving = true;
        cubloid.hideBannerAd();
    }

    @Override
    public void draw(final GL10 gl, float timeDelta) {
        // Draws in this order: background, lit board, HUD, then outside PROGRESS the dimming quad
        // and zoomed end panel, then the fade cover. Depth is cleared between stages so each stage
        // lands on top of the previous one whatever its depth values.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Bottom is viewHeight and top is 0, so y grows downward like touch coordinates.
        gl.glOrthof(0, viewWidth, viewHeight, 0, -5, 5);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        cubloid.background.draw(gl, this, timeDelta);
        gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
        gl.glEnable(GL10.GL_LIGHTING);
        // A zero delta while the pause layer is enabled stops the board's animation during pause.
        board.draw(gl, pauseScene.getLayer("pause").isEnabled() ? 0 : timeDelta);

        gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
        // Both matrices are reset, so the HUD is drawn in plain view coordinates whatever state
        // board.draw left them in.
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0, viewWidth, viewHeight, 0, -5, 5);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        gl.glDisable(GL10.GL_LIGHTING);
        pauseScene.draw(gl, timeDelta);
        // Once the game leaves PROGRESS, overlay and zoom advance every frame, so the end panel
        // animates from the moment of the win or loss.
        if (board.getState() != Board.GameState.PROGRESS) {
            overlay.advance(timeDelta);
            gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
            // Texturing and texture-coordinate arrays are turned off so the quad is filled with
            // the flat glColor4f color.
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glColor4f(0f, 0f, 0f, overlay.currentValue());
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, GeometryBuffers.toFloatBuffer(
                    0, 0,
                    0, viewHeight,
                    viewWidth, viewHeight,
                    viewWidth, 0));
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);

            zoom.advance(timeDelta);
            // Scales about the view center: translate to the center, scale, then translate back.
            gl.glTranslatef(viewWidth / 2, viewHeight / 2, 0);
            gl.glScalef(zoom.currentValue(), zoom.currentValue(), 1f);
            gl.glTranslatef(-viewWidth / 2, -viewHeight / 2, 0);
            switch (board.getState()) {
                case WIN: {
                    winScene.draw(gl, timeDelta);
                    break;
                }
                case LOSE: {
                    loseScene.draw(gl, timeDelta);
                    break;
                }
            }
            // Applies the inverse transform so later drawing in this frame is back at scale 1;
            // this works because zoom is not advanced between the two uses.
            gl.glTranslatef(viewWidth / 2, viewHeight / 2, 0);
            gl.glScalef(1f / zoom.currentValue(), 1f / zoom.currentValue(), 1f);
            gl.glTranslatef(-viewWidth / 2, -viewHeight / 2, 0);
        }
        // Runs while entering or leaving; the cover alpha is the larger of the two tweens, so
        // whichever fade is more opaque at that moment wins.
        if (leaving || !fadeIn.isFinished()) {
            if (leaving) {
                fadeOut.advance(timeDelta);
                if (fadeOut.isFinished()) {
                    // finished is set only here, after the fade-out completes.
                    finished = true;
                }
            }
            if (!fadeIn.isFinished()) {
                fadeIn.advance(timeDelta);
            }
            gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glColor4f(0f, 0f, 0f, Math.max(fadeOut.currentValue(), fadeIn.currentValue()));
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, GeometryBuffers.toFloatBuffer(
                    0, 0,
                    0, viewHeight,
                    viewWidth, viewHeight,
                    viewWidth, 0));
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
        }
    }

    @Override
    public void resize(GL10 gl, int width, int height) {
        // Must run first, because all the layout below reads viewWidth and viewHeight.
        setViewSize(width, height);

        // The board's layout also depends on the new view size.
        board.updateLayout();
        Widget widget;
        widget = pauseScene.getWidget("default", "stepsCounter");
        if (widget != null) {
            widget.setSize(0.12f, 0.12f);
            // Anchors the counter in the bottom-left corner with a 0.01 margin, since y grows
            // downward: with viewHeight 1.6 the center is (0.07, 1.53).
            widget.setCenter(0.01f + widget.getWidth() * 0.5f, viewHeight - widget.getWidth() * 0.5f - 0.01f);
        }
        widget = pauseScene.getWidget("default", "charactersCounter");
        if (widget != null) {
            widget.setSize(0.12f, 0.12f);
            // Mirrors the steps counter into the bottom-right corner with the same margin.
            widget.setCenter(viewWidth - widget.getWidth() * 0.5f - 0.01f, viewHeight - widget.getWidth() * 0.5f - 0.01f);
        }

        pauseScene.getWidget("default", "pauseLevelButton").setSize(0.07f, 0.07f);
        // The three top-right buttons share size 0.07 and a center 0.0455 below the top; their
        // centers sit 0.0455, 0.126 and 0.2065 in from the right edge, 1.15 button widths apart.
        pauseScene.getWidget("default", "pauseLevelButton").setCenter(viewWidth - 0.07f * 0.65f, 0.07f * 0.65f);
        pauseScene.getWidget("default", "rotateLevelButton").setSize(0.07f, 0.07f);
        pauseScene.getWidget("default", "rotateLevelButton").setCenter(viewWidth - 0.07f * 1.8f, 0.07f * 0.65f);
        pauseScene.getWidget("default", "musicSwitcher").setSize(0.07f, 0.07f);
        pauseScene.getWidget("default", "musicSwitcher").setCenter(viewWidth - 0.07f * 2.95f, 0.07f * 0.65f);

        // Button height is the smaller of 0.085 times the long side (capped at 1) and 0.15111111
        // times the short side (capped at 9/16). For a 0.5625 x 1 view, both terms give 0.085.
        float buttonHeight = Math.min(0.085f * Math.min(Math.max(viewWidth, viewHeight), 1f), 0.15111111f * Math.min(Math.min(viewWidth, viewHeight), 9f / 16f));
        float buttonWidth = 0.9f * viewWidth;
        pauseScene.getWidget("pause", "quad").setSize(viewWidth, viewHeight);
        pauseScene.getWidget("pause", "resumeButton").setSize(buttonWidth, buttonHeight);
        // The four pause buttons are centered at -1.65, -0.55, +0.55 and +1.65 button heights from
        // the view center: 1.1 heights apart, which leaves a 0.1-height gap between neighbors.
        pauseScene.getWidget("pause", "resumeButton").setCenter(viewWidth * 0.5f, viewHeight * 0.5f - buttonHeight * 1.65f);
        pauseScene.getWidget("pause", "restartButton").setSize(buttonWidth, buttonHeight);
        pauseScene.getWidget("pause", "restartButton").setCenter(viewWidth * 0.5f, viewHeight * 0.5f - buttonHeight * 0.55f);
        pauseScene.getWidget("pause", "chooseLevelButton").setSize(buttonWidth, buttonHeight);
        pauseScene.getWidget("pause", "chooseLevelButton").setCenter(viewWidth * 0.5f, viewHeight * 0.5f + buttonHeight * 0.55f);
        pauseScene.getWidget("pause", "menuButton").setSize(buttonWidth, buttonHeight);
        pauseScene.getWidget("pause", "menuButton").setCenter(viewWidth * 0.5f, viewHeight * 0.5f + buttonHeight * 1.65f);

        // Win and lose panels share one layout: the label 2.15 heights above center, then buttons
        // at -0.75, +0.35 and +1.45 with the same 1.1 spacing, so the label sits 1.4 heights above
        // the first button.
        winScene.getWidget("default", "winLabel").setSize(buttonWidth, buttonHeight);
        winScene.getWidget("default", "winLabel").setCenter(viewWidth * 0.5f, viewHeight * 0.5f - buttonHeight * 2.15f);
        winScene.getWidget("default", "continueButton").setSize(buttonWidth, buttonHeight);
        winScene.getWidget("default", "continueButton").setCenter(viewWidth * 0.5f, viewHeight * 0.5f - buttonHeight * 0.75f);
        winScene.getWidget("default", "chooseLevelButton").setSize(buttonWidth, buttonHeight);
        winScene.getWidget("default", "chooseLevelButton").setCenter(viewWidth * 0.5f, viewHeight * 0.5f + buttonHeight * 0.35f);
        winScene.getWidget("default", "menuButton").setSize(buttonWidth, buttonHeight);
        winScene.getWidget("default", "menuButton").setCenter(viewWidth * 0.5f, viewHeight * 0.5f + buttonHeight * 1.45f);

        loseScene.getWidget("default", "loseLabel").setSize(buttonWidth, buttonHeight);
        loseScene.getWidget("default", "loseLabel").setCenter(viewWidth * 0.5f, viewHeight * 0.5f - buttonHeight * 2.15f);
        loseScene.getWidget("default", "restartButton").setSize(buttonWidth, buttonHeight);
        loseScene.getWidget("default", "restartButton").setCenter(viewWidth * 0.5f, viewHeight * 0.5f - buttonHeight * 0.75f);
        loseScene.getWidget("default", "chooseLevelButton").setSize(buttonWidth, buttonHeight);
        loseScene.getWidget("default", "chooseLevelButton").setCenter(viewWidth * 0.5f, viewHeight * 0.5f + buttonHeight * 0.35f);
        loseScene.getWidget("default", "menuButton").setSize(buttonWidth, buttonHeight);
        loseScene.getWidget("default", "menuButton").setCenter(viewWidth * 0.5f, viewHeight * 0.5f + buttonHeight * 1.45f);
    }

    @Override
    public void onEnter(GL10 gl, Level fromScreen) {
        // Integer division gives each block of nine levels one skin: levels 0 to 8 use skin 0, and
        // level 9 uses skin 1.
        cubloid.setSkin(Skin.byIndex(board.levelIndex / 9));
        cubloid.getSkin().setClearColor(gl);

        board.refresh(gl, fromScreen);
        // Records this level as the current one in the shared progress state.
        cubloid.progress.currentLevel = board.levelIndex;
        if (!(fromScreen instanceof LevelScreen)) {
            // Configure light only when not coming from another level screen
            gl.glLoadIdentity();
            gl.glEnable(GL10.GL_LIGHT0);
            gl.glLightModelfv(GL10.GL_LIGHT_MODEL_AMBIENT, GeometryBuffers.toFloatBuffer(0.25f, 0.25f, 0.25f, 1.0f));
            // The light direction starts pointing straight down, is tilted by fixed angles, then
            // turned by 315 degrees and Board.ISO_ANGLE. It is negated because a GL directional
            // light's position gives the direction toward the light.
            Vec3 lightDir = new Vec3(0, -1, 0);
            lightDir.rotateX(30f);
            lightDir.rotateZ(-30f);
            lightDir.rotateY(7.5f);

            lightDir.rotateY(315);
            lightDir.rotateX(Board.ISO_ANGLE);

            lightDir.negate();
            // A w of 0 makes GL treat this as a directional light rather than a point light.
            gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, GeometryBuffers.toFloatBuffer(lightDir.x, lightDir.y, lightDir.z, 0f));
        }
    }

    @Override
    public void loadTextures(GL10 gl, EGLConfig config) {
        // Repeats onEnter's clear color and light setup unconditionally, without refreshing the
        // board, so lighting is in place whenever this runs.
        cubloid.getSkin().setClearColor(gl);

        gl.glLoadIdentity();
        gl.glEnable(GL10.GL_LIGHT0);
        gl.glLightModelfv(GL10.GL_LIGHT_MODEL_AMBIENT, GeometryBuffers.toFloatBuffer(0.25f, 0.25f, 0.25f, 1.0f));
        Vec3 lightDir = new Vec3(0, -1, 0);
        lightDir.rotateX(30f);
        lightDir.rotateZ(-30f);
        lightDir.rotateY(7.5f);

        lightDir.rotateY(315);
        lightDir.rotateX(Board.ISO_ANGLE);

        lightDir.negate();
        gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, GeometryBuffers.toFloatBuffer(lightDir.x, lightDir.y, lightDir.z, 0f));
    }

    /**
     * Only switches the lose label to the stuck text; passing false leaves the current label text
     * as it is.
     */
    public void showStuckMessage(boolean stuck) {
        if (stuck) {
            ((TextWidget) loseScene.getWidget("default", "loseLabel")).setText(cubloid.getString(R.string.lose_stuck));
        }
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        // During play, back toggles the pause layer; in any other state it goes to the main menu.
        // Only the back key returns true.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (board.getState() == Board.GameState.PROGRESS) {
                    if (pauseScene.getLayer("pause").isEnabled()) {
                        hidePause();
                    }
                    else {
                        showPause();
                    }
                }
                else {
                    cubloid.setNextScreen(new MainMenuScreen(cubloid));
                    cubloid.hideBannerAd();
                }
                return true;
        }
        return false;
    }

    public void hidePause() {
        // Disabling the layer lets the board animate again, because draw then passes it the real
        // time step.
        pauseScene.getLayer("pause").disable();
        cubloid.hideBannerAd();
    }
}
