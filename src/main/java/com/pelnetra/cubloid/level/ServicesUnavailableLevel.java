/*
 * Blank first screen that clears colour and depth every frame and calls loadProgress exactly once,
 * on the first frame at which the shared bitmap font exists; subclasses override that hook to
 * choose where progress comes from.
 */
package com.pelnetra.cubloid.level;

import com.pelnetra.cubloid.Cubloid;
import com.pelnetra.cubloid.font.BitmapFont;
import com.pelnetra.cubloid.screen.Level;

import javax.microedition.khronos.opengles.GL10;

/**
 * First screen when Play services are missing: loads the local save, which opens the main menu.
 */
public class ServicesUnavailableLevel extends Level {
    /**
     * Guards the single call to loadProgress, since draw runs every frame.
     */
    private boolean started = false;

    public ServicesUnavailableLevel(Cubloid cubloid) {
        super(cubloid);
    }

    protected void loadProgress() {
        cubloid.progress.loadScores(false);
    }

    @Override
    public void draw(GL10 gl, float deltaTime) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        // Loading opens the main menu, which needs the shared font.
        if (!started && BitmapFont.instance != null) {
            started = true;
            loadProgress();
        }
    }
}
