/*
 * A tween that holds one value for its whole period and never repeats. currentValue and valueAt
 * ignore time, and toString shows a horizontal line.
 */
package com.pelnetra.cubloid.tween;

public class ConstantTween extends Tween
{
    private final float constantValue;

    public ConstantTween(float _period, float _value)
    {
        super(_period, 0);
        constantValue = _value;
    }
    @Override
    public float currentValue()
    {
        return constantValue;
    }
    @Override
    public float valueAt(float time)
    {
        return constantValue;
    }
    @Override
    public String toString()
    {
        return "y=" + constantValue;
    }
}
