/*
 * Base for interface elements placed by centre and size in the screen's view units. The touch
 * callbacks default to not handling the touch. containsPoint counts the edges as inside, so a
 * 2-wide widget centred at x 5 accepts x from 4 to 6.
 */
package com.pelnetra.cubloid.ui;

import javax.microedition.khronos.opengles.GL10;

public abstract class Widget
{
    protected final Screen screen;
    protected float width, height;
    protected float centerX, centerY;

    public Widget(Screen parent) { screen = parent; }
    public void setSize(float _width, float _height)
    {
        width = _width;
        height = _height;
    }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public float getCenterX() { return centerX; }
    public float getCenterY() { return centerY; }
    public void setCenter(float x, float y)
    {
        centerX = x;
        centerY = y;
    }
    public abstract void draw(GL10 gl, float delta);
    public boolean onPress(float x, float y)
    {
        return false;
    }
    public boolean onDragOut(float x, float y) { return false; }
    public boolean onRelease(float x, float y)
    {
        return false;
    }
    protected boolean containsPoint(float x, float y)
    {
        return x >= centerX - width/2 && x <= centerX + width/2 &&
               y >= centerY - height/2&& y <= centerY + height/2;
    }
}
