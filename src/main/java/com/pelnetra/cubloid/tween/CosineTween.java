/*
 * One full cosine cycle per period: 1 at time 0, -1 at half the period, and back to 1. valueAt
 * first wraps the time by the repeat rules of Tween.
 */
package com.pelnetra.cubloid.tween;

public class CosineTween extends Tween
{
    public CosineTween(final float _period, final int _repeats)
    {
        super(_period, _repeats);
    }
    @Override
    public float currentValue()
    {
        return (float)Math.cos((elapsed/period) * 2*Math.PI);
    }
    @Override
    public float valueAt(float time)
    {
        return (float)Math.cos((wrapTime(time)/period) * 2*Math.PI);
    }
    @Override
    public String toString()
    {
        return "cos((x/" + period + "*2)*pi)";
    }
}
