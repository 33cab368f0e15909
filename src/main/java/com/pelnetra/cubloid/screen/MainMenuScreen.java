/*
 * Runs the game's main menu: the constructor builds a layered widget tree with a default button
 * row plus "connect" and "exit" confirmation dialogs, and each frame draw renders the background,
 * a bobbing 3D title model, the widgets and a black fade overlay in that order. resize lays out
 * every widget from the current view size and must run before the widgets have useful geometry.
 * Touches go to the widget tree and the back key opens or closes dialogs. After onTransition sets
 * leaving, input is ignored and the fade-out runs until the inherited finished flag is set.
 */
package com.pelnetra.cubloid.screen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLU;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.pelnetra.cubloid.Cubloid;
import com.pelnetra.cubloid.R;
import com.pelnetra.cubloid.board.SetSelectScreen;
import com.pelnetra.cubloid.render.mesh.CubeModel;
import com.pelnetra.cubloid.render.texture.AppState;
import com.pelnetra.cubloid.e.scene.HelpScreen;
import com.pelnetra.cubloid.font.BitmapFont;
import com.pelnetra.cubloid.platform.GameProgress;
import com.pelnetra.cubloid.platform.GeometryBuffers;
import com.pelnetra.cubloid.render.Skin;
import com.pelnetra.cubloid.tween.QuadraticTween;
import com.pelnetra.cubloid.tween.SineTween;
import com.pelnetra.cubloid.tween.Tween;
import com.pelnetra.cubloid.ui.Button;
import com.pelnetra.cubloid.ui.ColorRect;
import com.pelnetra.cubloid.ui.Screen;
import com.pelnetra.cubloid.ui.TextButton;
import com.pelnetra.cubloid.ui.TextWidget;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainMenuScreen extends Level {
    public static AppState titleTexture;
    /**
     * Shared static model drawn by draw. It is never assigned here, so it must be set before the
     * first frame.
     */
    public static CubeModel titleModel;

    private final Screen ui;

    private final Tween cameraBob;
    private final Tween fadeIn, fadeOut;

    /**
     * Set once by onTransition and never cleared. It blocks touch and back-key handling and drives
     * the fade-out in draw.
     */
    private boolean leaving = false;

    public MainMenuScreen(Cubloid cubloid) {
        super(cubloid);

        // Added to the title's z translation each frame, so the title drifts toward and away from
        // the camera.
        cameraBob = new SineTween(6, -1);

        // Both tweens feed the overlay alpha in draw, which takes the larger of their two values.
        fadeIn = QuadraticTween.fromEndpoints(0.25f, 0, 0.f, 1.f, 0.25f, 0.f);
        fadeOut = QuadraticTween.fromEndpoints(0.25f, 0, 0.25f, 1.f, 0.f, 0.f);

        // Only "default" is added with true. The "connect" and "exit" dialogs are added with false
        // and are shown later through enable().
        ui = new Screen(this)
        .addLayer("default", true)
        .addLayer("connect", false)
        .addLayer("exit", false);

        ui.setWidget("default", "playButton", new Button(ui, "playButton", true, new Button.ClickListener() {
            @Override
            public void onClick(Screen ui) {
                ui.owner.cubloid.setNextScreen(new SetSelectScreen(cubloid));
            }
        }));

        ui.setWidget("default", "rateButton", new Button(ui, "rateButton", true, new Button.ClickListener() {
            @Override
            public void onClick(Screen ui) {
                final String appPackageName = ui.owner.cubloid.getPackageName();
                // The market scheme needs an app that can handle it. If startActivity throws
                // ActivityNotFoundException, the same package id is opened as a web page instead.
                try {
                    ui.owner.cubloid.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    ui.owner.cubloid.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        }));
        ui.setWidget("default", "shareButton", new Button(ui, "shareButton", true, new Button.ClickListener() {
            @Override
            public void onClick(Screen ui) {
                // Create the text message with a string
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The share text and chooser title both come from string resources, so the user
                // picks the target app from the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, ui.owner.cubloid.getResources().getText(R.string.share_text));
                sendIntent.setType("text/plain");

                // Create intent to show the chooser dialog
                Intent shareIntent = Intent.createChooser(sendIntent, ui.owner.cubloid.getResources().getText(R.string.share));

                ui.owner.cubloid.startActivity(shareIntent);
            }
        }));
        ui.setWidget("default", "helpButton", new Button(ui, "helpButton", true, new Button.ClickListener() {
            @Override
            public void onClick(Screen ui) {
                ui.owner.cubloid.setNextScreen(new HelpScreen(cubloid));
            }
        }));
        // The icon name and the connect dialog's label are both chosen once, here, from the save
        // target at construction. They do not change later while this screen is alive.
        ui.setWidget("default", "connectButton", new Button(ui, ((cubloid.progress.saveTarget == GameProgress.SaveTarget.CLOUD) ? "disconnectButton" : "connectButton"), true, cubloid.progress.loaded, new Button.ClickListener() {
            @Override
            public void onClick(Screen ui) {
                ui.getLayer("connect").enable();
            }
        }));
        // Same-sized half-transparent black quad under each dialog; resize stretches it to the
        // whole view.
        ui.setWidget("exit", "quad", new ColorRect(ui, 0.f, 0.f, 0.f, 0.5f));
        ui.setWidget("exit", "exitLabel", new TextWidget(ui, BitmapFont.instance, BitmapFont.HorizontalAlign.CENTER, BitmapFont.VerticalAlign.CENTER, cubloid.getString(R.string.exit), 1.f, 1.f, 1.f));
        ui.setWidget("exit", "yesButton", new TextButton(ui, BitmapFont.instance, cubloid.getString(R.string.yes), new Button.ClickListener() {
            @Override
            public void onClick(Screen ui) {
                ui.owner.cubloid.finish();
            }
        }));
        ui.setWidget("exit", "noButton", new TextButton(ui, BitmapFont.instance, cubloid.getString(R.string.no), new Button.ClickListener() {
            @Override
            public void onClick(Screen ui) {
                ui.getLayer("exit").disable();
            }
        }));
        ui.setWidget("connect", "quad", new ColorRect(ui, 0.f, 0.f, 0.f, 0.5f));
        ui.setWidget("connect", "connectLabel", new TextWidget(ui, BitmapFont.instance, BitmapFont.HorizontalAlign.CENTER, BitmapFont.VerticalAlign.CENTER, ((cubloid.progress.saveTarget == GameProgress.SaveTarget.CLOUD) ? cubloid.getString(R.string.disconnect) : cubloid.getString(R.string.connect)), 1.f, 1.f, 1.f));
        ui.setWidget("connect", "yesButton", new TextButton(ui, BitmapFont.instance, cubloid.getString(R.string.yes), new Button.ClickListener() {
            @Override
            public void onClick(Screen ui) {
                // Nothing in this class clears touchBlocked, so after this point onKey swallows
                // every key while the cloud connect or disconnect runs.
                ui.touchBlocked = true;
                if (cubloid.progress.saveTarget == GameProgress.SaveTarget.LOCAL) {
                    cubloid.cloudSave.connect();
                }
                else if (cubloid.progress.saveTarget == GameProgress.SaveTarget.CLOUD) {
                    cubloid.cloudSave.disconnect();
                }
            }
        }));
        ui.setWidget("connect", "noButton", new TextButton(ui, BitmapFont.instance, cubloid.getString(R.string.no), new Button.ClickListener() {
            @Override
            public void onClick(Screen ui) {
                ui.getLayer("connect").disable();
            }
        }));
        ui.setWidget("connect", "privacyPolicy", new TextButton(ui, BitmapFont.instance, cubloid.getString(R.string.privacy_policy), new Button.ClickListener() {
            @Override
            public void onClick(Screen ui) {
                ui.owner.cubloid.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(cubloid.getString(R.string.privacy_policy_url))));
            }
        }));
    }

    @Override
    public void handleTouch(MotionEvent event) {
        // Once leaving, touches are dropped so no second screen change can start during the
        // fade-out.
        if (!leaving) {
            ui.dispatchTouch(event);
        }
    }

    @Override
    public void onTransition(Level next) {
        leaving = true;
    }

    @Override
    public void draw(GL10 gl, float deltaTime) {
        // The bob advances before any drawing so the title uses this frame's value.
        cameraBob.advance(deltaTime);

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Top-left origin with y growing downward, in view units, for the background and later the
        // widgets.
        gl.glOrthof(0, viewWidth, viewHeight, 0, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        cubloid.background.draw(gl, this, deltaTime);

        // Depth is cleared between passes so the title and the widgets always land on top of what
        // was drawn before them.
        gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl, 45.0f, ((float) cubloid.getSurfaceWidth() / cubloid.getSurfaceHeight()), 0.1f, 100.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glTranslatef(0.f, 7.75f, -29.f + cameraBob.currentValue());
        gl.glColor4f(cubloid.getSkin().titleRed, cubloid.getSkin().titleGreen, cubloid.getSkin().titleBlue, 1.f);

        // With a = viewWidth / viewHeight this is min(a·9/16, 1/(a·9/16)), which is at most 1 and
        // equals 1 only at a 9:16 ratio. For a = 0.75 it gives min(0.42, 2.37) = 0.42, shrinking
        // the title to fit.
        float scale = Math.min((viewWidth / viewHeight * 9.0f / 16.0f), (viewHeight / viewWidth * 16.0f / 9.0f));
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glScalef(scale, scale, scale);
        titleModel.draw(gl, GL10.GL_TRIANGLES);
        // Undoes the scale by multiplying with its inverse rather than by reloading the matrix.
        // The next pass reloads the identity anyway.
        gl.glScalef(1.f / scale, 1.f / scale, 1.f / scale);

        gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0, viewWidth, viewHeight, 0, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        ui.draw(gl, deltaTime);

        // Black overlay fading while entering or leaving the menu
        if (leaving || !fadeIn.isFinished()) {
            if (leaving) {
                fadeOut.advance(deltaTime);
                if (fadeOut.isFinished()) {
                    finished = true;
                }
            }
            if (!fadeIn.isFinished()) {
                fadeIn.advance(deltaTime);
            }

            gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);

            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            // Taking the maximum keeps the overlay as dark as the stronger fade when the two
            // overlap, for example if the screen is left before the fade-in ends.
            gl.glColor4f(0.f, 0.f, 0.f, Math.max(fadeOut.currentValue(), fadeIn.currentValue()));
            // A full-view quad in the orthographic space set for the widgets, drawn untextured
            // since texturing was just disabled.
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, GeometryBuffers.toFloatBuffer(0.f, 0.f, 0.f, viewHeight, viewWidth, viewHeight, viewWidth, 0.f));
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
        }
    }

    @Override
    public void resize(GL10 gl, int width, int height) {
        setViewSize(width, height);

        float r;

        // Dividing by 9/16 means multiplying by 16/9, so r = 0.2 · min(w, h) · 16/9. For a
        // 1080×1920 view that is 384 for the play button and, below, 192 for the small buttons.
        r = Math.min(0.2f * viewWidth / (9.0f / 16.0f), 0.2f * viewHeight / (9.0f / 16.0f));
        ui.getWidget("default", "playButton").setSize(r, r);
        ui.getWidget("default", "playButton").setCenter(viewWidth * 0.5f, viewHeight * 0.55f);
        r = Math.min(0.1f * viewWidth / (9.0f / 16.0f), 0.1f * viewHeight / (9.0f / 16.0f));
        ui.getWidget("default", "rateButton").setSize(r, r);
        // The small buttons sit at −1.65r, −0.55r, +0.55r and +1.65r from the centre. That gives a
        // 1.1r pitch, so buttons of size r leave a 0.1r gap between neighbours.
        ui.getWidget("default", "rateButton").setCenter(viewWidth * 0.5f - 1.65f * r, viewHeight * 0.88f);
        ui.getWidget("default", "shareButton").setSize(r, r);
        ui.getWidget("default", "shareButton").setCenter(viewWidth * 0.5f - 0.55f * r, viewHeight * 0.88f);
        ui.getWidget("default", "helpButton").setSize(r, r);
        ui.getWidget("default", "helpButton").setCenter(viewWidth * 0.5f + 0.55f * r, viewHeight * 0.88f);
        ui.getWidget("default", "connectButton").setSize(r, r);
        ui.getWidget("default", "connectButton").setCenter(viewWidth * 0.5f + 1.65f * r, viewHeight * 0.88f);

        // This is the dialog row height. For 1080×1920 both terms are 192; for a square 1080×1080
        // view it is min(108, 192) = 108.
        r = Math.min(0.1f * Math.max(viewWidth, viewHeight), (16.0f / 9.0f) * 0.1f * Math.min(viewWidth, viewHeight));
        ui.getWidget("exit", "quad").setSize(viewWidth, viewHeight);
        ui.getWidget("exit", "exitLabel").setSize(viewWidth * 0.9f, r);
        // The label sits 1.4r above the yes button and the no button 1.1r below it. This stacks
        // the three rows around the view centre.
        ui.getWidget("exit", "exitLabel").setCenter(viewWidth * 0.5f, viewHeight * 0.5f - 1.4f * r);
        ui.getWidget("exit", "yesButton").setSize(viewWidth * 0.9f, r);
        ui.getWidget("exit", "yesButton").setCenter(viewWidth * 0.5f, viewHeight * 0.5f);
        ui.getWidget("exit", "noButton").setSize(viewWidth * 0.9f, r);
        ui.getWidget("exit", "noButton").setCenter(viewWidth * 0.5f, viewHeight * 0.5f + 1.1f * r);
        ui.getWidget("connect", "quad").setSize(viewWidth, viewHeight);
        ui.getWidget("connect", "connectLabel").setSize(viewWidth * 0.9f, r);
        ui.getWidget("connect", "connectLabel").setCenter(viewWidth * 0.5f, viewHeight * 0.5f - 1.4f * r);
        ui.getWidget("connect", "yesButton").setSize(viewWidth * 0.9f, r);
        ui.getWidget("connect", "yesButton").setCenter(viewWidth * 0.5f, viewHeight * 0.5f);
        ui.getWidget("connect", "noButton").setSize(viewWidth * 0.9f, r);
        ui.getWidget("connect", "noButton").setCenter(viewWidth * 0.5f, viewHeight * 0.5f + 1.1f * r);
        ui.getWidget("connect", "privacyPolicy").setSize(viewWidth * 0.9f, r * 0.55f);
        // The privacy link is 0.55r tall, and centring it 0.55r above the bottom edge keeps its
        // lower half on screen.
        ui.getWidget("connect", "privacyPolicy").setCenter(viewWidth * 0.5f, viewHeight - r * 0.55f);
    }

    @Override
    public void onEnter(GL10 gl, Level previous) {
        // The skin follows the current world index from saved progress, so the title colour and
        // clear colour match that world.
        cubloid.setSkin(Skin.byIndex(cubloid.progress.currentWorld()));
        cubloid.getSkin().setClearColor(gl);
        cubloid.sound.playMusic(R.raw.music);
    }

    @Override
    public void loadTextures(GL10 gl, EGLConfig config) {
        // Reapplies the current skin's clear colour to the GL context being set up here.
        cubloid.getSkin().setClearColor(gl);
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        // A blocked UI consumes every key, including back, so nothing can open or close a dialog
        // during a cloud operation.
        if (ui.touchBlocked) {
            return true;
        }
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back closes an open connect dialog first, otherwise it shows the exit confirmation.
            // It is still consumed while leaving, even though it then does nothing.
            if (!leaving) {
                if (ui.getLayer("connect").isEnabled()) {
                    ui.getLayer("connect").disable();
                }
                else {
                    ui.getLayer("exit").enable();
                }
            }
            return true;
        }
        return false;
    }
}
