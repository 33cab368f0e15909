/*
 * Base for every screen. It stores the owning Cubloid and the surface size in view units, and
 * gives no-op hooks for entering, texture loading, keys and touch, leaving only draw abstract. The
 * finished flag is how a screen tells Cubloid it may be replaced.
 */
package com.pelnetra.cubloid.screen;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.pelnetra.cubloid.Cubloid;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A screen of the game. Cubloid shows one at a time, swapping in the next once the current one
 * reports finished. Sizes are in view units, where the surface's height is 1.
 */
public abstract class Level {
    public final Cubloid cubloid;
    /**
     * Set at once by onTransition here; a subclass that overrides onTransition decides when to set
     * it.
     */
    public boolean finished = false;
    public float viewWidth, viewHeight;

    public Level(Cubloid cubloid) {
        this.cubloid = cubloid;
    }

    /**
     * Stores the surface size in view units. For example, 1080 x 1920 gives 0.5625 x 1.
     */
    public void setViewSize(int width, int height) {
        // Casting before the division avoids integer division, which would give 0 for any portrait
        // surface.
        viewWidth = (float) width / height;
        viewHeight = 1;
    }

    /**
     * The next screen was asked for. A screen with no fade-out is finished at once.
     */
    public void onTransition(Level next) {
        finished = true;
    }

    public void onEnter(GL10 gl, Level previous) {
    }

    /**
     * An override that skips this call leaves the view size stale.
     */
    public void resize(GL10 gl, int width, int height) {
        setViewSize(width, height);
    }

    public abstract void draw(GL10 gl, float deltaTime);

    public boolean onKey(int keyCode, KeyEvent event) {
        return false;
    }

    public void loadTextures(GL10 gl, EGLConfig config) {
    }

    public void handleTouch(MotionEvent event) {
    }
}
