/*
 * One full sine cycle per period: 0 at the start, 1 at a quarter, -1 at three quarters. valueAt
 * first wraps the time by the repeat rules of Tween.
 */
package com.pelnetra.cubloid.tween;

public class SineTween extends Tween
{
    public SineTween(final float _period, final int _repeats)
    {
        super(_period, _repeats);
    }
    @Override
    public float currentValue()
    {
        return (float)Math.sin((elapsed/period) * 2*Math.PI);
    }
    @Override
    public float valueAt(float time)
    {
        return (float)Math.sin((wrapTime(time)/period) * 2*Math.PI);
    }
    @Override
    public String toString()
    {
        return "sin((x/" + period + "*2)*pi)";
    }
}
