/*
 * A textured, clickable widget that shrinks slightly while pressed and springs back when released
 * or dragged off. Layer delivers touches as onPress, onDragOut and onRelease. A press inside an
 * enabled button makes it both candidate and pressed, and a release while still pressed calls the
 * listener with the owning screen. A 0.15 s curve from 0 to 1 restarts on each change of the
 * pressed state and drives the scale in draw.
 */
package com.pelnetra.cubloid.ui;

import com.pelnetra.cubloid.platform.GeometryBuffers;
import com.pelnetra.cubloid.tween.QuadraticTween;
import com.pelnetra.cubloid.tween.Tween;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Button extends Widget
{
    public interface ClickListener { public void onClick(Screen s); }

    private FloatBuffer vertices;
    private float requestedWidth, requestedHeight;
    /**
     * True from a press on this button until release or disable, so the layer keeps giving this
     * gesture's moves and release to this button after the finger leaves it.
     */
    private boolean pressCandidate = false;
    /**
     * True while the finger is down inside the button; only this state lets a release call the
     * listener.
     */
    private boolean pressed = false;
    private final Tween pressAnimation;
    private String texture;
    private final boolean unmirrored;
    private boolean enabled;
    public final ClickListener listener;


    public Button(Screen _owner, String _texture, boolean _unmirrored, ClickListener _action)
    {
        this(_owner, _texture, _unmirrored, true, _action);
    }
    public Button(Screen _owner, String _texture, boolean _unmirrored, boolean _enabled,
            ClickListener _action)
    {
        super(_owner);
        texture = _texture;
        unmirrored = _unmirrored;
        enabled = _enabled;

        listener = _action;
        // Rises from 0 to 1 over 0.15 s and flattens at the end. finish puts it at rest, so an
        // untouched button draws at full size.
        pressAnimation = QuadraticTween.fromEndpoints(0.15f, 0, 0.15f, 1, 0, 0);
        pressAnimation.finish();
    }
    public void enable()
    {
        enabled = true;
    }
    @Override
    public void setSize(float _width, float _height)
    {
        // Fits the texture's aspect ratio inside the requested box: each side is the smaller of
        // the request and what the atlas gives for the other side, so a too-wide request is
        // narrowed and a too-tall one shortened.
        super.setSize(Math.min(_width, Screen.atlas.widthForHeight(texture, _height)),
                Math.min(_height, Screen.atlas.heightForWidth(texture, _width)));
        requestedWidth = _width;
        requestedHeight = _height;
        // Quad centred on the origin; draw translates it to the widget's centre.
        vertices = GeometryBuffers.toFloatBuffer(-width/2, -height/2, -width/2, height/2, width/2,
                height/2, width/2, -height/2);
    }
    @Override
    public void draw(GL10 gl, float delta)
    {
        pressAnimation.advance(delta);
        // Disabled buttons are tinted to 60% grey.
        if(enabled)
            gl.glColor4f(1, 1, 1, 1);
        else
            gl.glColor4f(.6f, .6f, .6f, 1);
        gl.glTranslatef(centerX, centerY, 0);

        // While pressed, the scale falls from 1 to 0.935 as the curve rises; after release it
        // climbs back from 0.935 to 1. At 0.075 s the curve is 0.75, so a pressed button draws at
        // 1 - 0.065*0.75 ≈ 0.951.
        if(pressed)
            gl.glScalef(1 - .065f * pressAnimation.currentValue(), 1 - .065f *
                    pressAnimation.currentValue(), 1);
        else if(!pressAnimation.isFinished() && !pressed)
            gl.glScalef(((pressAnimation.currentValue() - 1)*.065f) + 1, ((pressAnimation
                    .currentValue() - 1)*.065f) + 1, 1);

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        if(unmirrored)
            Screen.atlas.bind(gl, texture);
        else
            Screen.atlas.bindMirrored(gl, texture);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);

        // The inverse scale and the final translate undo this widget's transform, so the matrix is
        // left as found for the next widget without a push or pop.
        if(pressed)
            gl.glScalef(1/(1 - .065f * pressAnimation.currentValue()), 1/(1 - .065f *
                    pressAnimation.currentValue()), 1);
        else if(!pressAnimation.isFinished() && !pressed)
            gl.glScalef(1/(((pressAnimation.currentValue() - 1)*.065f) + 1), 1/(((pressAnimation
                    .currentValue() - 1)*.065f) + 1), 1);

        gl.glTranslatef(-centerX, -centerY, 0);
    }
    public void disable()
    {
        // With the candidate flag and pressed state both cleared, a later release neither calls
        // the listener nor claims the touch.
        enabled = false;
        pressCandidate = false;
        if(pressed)
        {
            pressed = false;
            pressAnimation.reset();
        }
    }
    @Override
    public boolean onPress(float x, float y)
    {
        // Returns the candidate flag rather than only this press's hit, so a button still holding
        // an unreleased press also claims the new down.
        if(containsPoint(x, y) && enabled)
        {
            pressCandidate = true;
            pressed = true;
            pressAnimation.reset();
        }
        return pressCandidate;
    }
    @Override
    public boolean onDragOut(float x, float y)
    {
        // Leaving the button clears pressed but keeps the candidate, so the gesture stays with
        // this button and its release calls nothing. Moving back inside does not press it again.
        if(!containsPoint(x, y) && pressed)
        {
            pressed = false;
            pressAnimation.reset();
        }
        return pressCandidate;
    }
    @Override
    public boolean onRelease(float x, float y)
    {
        // The listener runs before pressed is cleared. A press that was dragged off still returns
        // true through the candidate flag, so its release is consumed.
        boolean wasCandidate = pressCandidate;
        pressCandidate = false;
        if(pressed && enabled)
        {
            if(listener != null)
                listener.onClick(screen);
            pressed = false;
            pressAnimation.reset();
            wasCandidate = true;
        }
        return wasCandidate;
    }
}
