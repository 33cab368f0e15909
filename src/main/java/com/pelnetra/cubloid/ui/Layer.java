/*
 * A named, ordered group of widgets with an on/off flag that Screen checks before drawing the
 * layer or passing it touches. Widgets draw in insertion order, so later ones paint over earlier
 * ones. Touches are tried in reverse order, so the topmost widget gets them first.
 */
package com.pelnetra.cubloid.ui;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.ListIterator;

import javax.microedition.khronos.opengles.GL10;

public class Layer {
    /**
     * Insertion order is draw order; adding an existing name replaces the widget but keeps its
     * original place.
     */
    private final LinkedHashMap<String, Widget> widgets = new LinkedHashMap<String, Widget>();
    /**
     * Read directly by Screen; draw and dispatchTouch here do not check it.
     */
    protected boolean enabled;

    public Layer(boolean isVisible) {
        enabled = isVisible;
    }

    public Widget getWidget(String name) {
        return widgets.get(name);
    }

    public void enable() {
        enabled = true;
    }

    public void addWidget(String name, Widget w) {
        widgets.put(name, w);
    }

    public void draw(GL10 gl, float delta) {
        for(Widget w : widgets.values()) {
            w.draw(gl, delta);
        }
    }
    public boolean dispatchTouch(float x, float y, int action) {
        boolean handled = false;
        // Walks a copy from the end, so the last-added widget is asked first and a callback that
        // adds widgets cannot cause a ConcurrentModificationException.
        final ListIterator<Widget> i = new ArrayList<Widget>(widgets.values())
                .listIterator(widgets.size());
        while(i.hasPrevious()) {
            Widget w = i.previous();
            // The first widget that returns true ends the search, and widgets returning false are
            // passed over. Actions other than down, up and move reach no widget.
            switch(action) {
                case MotionEvent.ACTION_DOWN:
                    if(w.onPress(x, y)) {
                        handled = true;
                    }
                    else continue;
                    break;
                case MotionEvent.ACTION_UP:
                    if(w.onRelease(x, y)) {
                        handled = true;
                    }
                    else continue;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(w.onDragOut(x, y)) {
                        handled = true;
                    }
                    else continue;
                    break;
                default:
                    continue;
            }
            break;
        }
        return handled;
    }
    public void disable() {
        enabled = false;
    }
    public void toggle() {
        if(enabled) disable();
        else enable();
    }
    public boolean isEnabled() {
        return enabled;
    }
}
