/*
 * A stack of named layers for one level's interface. Layers draw in insertion order and are
 * hit-tested from the last one back. Touches are scaled from surface pixels to the level's view
 * units before widgets see them. The texture atlas is static, shared by every screen and created
 * by the activity on its first surface.
 */
package com.pelnetra.cubloid.ui;

import android.view.MotionEvent;

import com.pelnetra.cubloid.screen.Level;
import com.pelnetra.cubloid.render.texture.TextureAtlas;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.ListIterator;

import javax.microedition.khronos.opengles.GL10;

public class Screen {
    private final LinkedHashMap<String, Layer> layers = new LinkedHashMap<String, Layer>();
    /**
     * When set, every touch is swallowed and reported as handled without reaching any layer.
     */
    public boolean touchBlocked = false;

    public static TextureAtlas atlas;
    public final Level owner;
    public Screen(Level _parent) { owner = _parent; }
    public Screen addLayer(String name, boolean isVisible) {
        layers.put(name, new Layer(isVisible));
        return this;
    }
    /**
     * getWidget and setWidget throw NullPointerException for a layer name never added; getLayer
     * returns null.
     */
    public Widget getWidget(String layer, String name) {
        return layers.get(layer).getWidget(name);
    }
    public Layer getLayer(String name) {
        return layers.get(name);
    }
    public void setWidget(String layer, String name, Widget w) {
        layers.get(layer).addWidget(name, w);
    }
    public void draw(GL10 gl, float delta) {
        for(Layer l : layers.values()) {
            if(l.enabled) l.draw(gl, delta);
        }
    }

    public boolean dispatchTouch(MotionEvent event) {
        if(touchBlocked) return true;

        // Pixels become view units: on a 1080-pixel-wide surface with a view 20 wide, x 540 maps
        // to 10. y still grows downward from the top.
        final float px = (event.getX()/owner.cubloid.getSurfaceWidth())*owner.viewWidth;
        final float py = (event.getY()/owner.cubloid.getSurfaceHeight())*owner.viewHeight;
        final int action = event.getAction();

        final ListIterator<Layer> i = new ArrayList<Layer>(layers.values())
                .listIterator(layers.size());
        while(i.hasPrevious()) {
            Layer l = i.previous();
            // Disabled layers are skipped; the first layer that handles the touch stops the
            // search.
            if(l.enabled && l.dispatchTouch(px, py, action)) return true;
        }

        return false;
    }
}
