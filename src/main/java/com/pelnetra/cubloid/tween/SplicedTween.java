/*
 * Joins two tweens at a seam time: before the seam the first tween's valueAt gives the value,
 * after it the second's. Both parts get the splice's time unchanged, so each wraps it by its own
 * period. The splice keeps its own period and repeat count, apart from its parts.
 */
package com.pelnetra.cubloid.tween;

public class SplicedTween extends Tween
{
    private final float splitPoint;
    private final Tween first, second;

    public SplicedTween(float _period, int _repeats, float _seam, Tween _first, Tween _second)
    {
        super(_period, _repeats);
        splitPoint = _seam;
        first = _first;
        second = _second;
    }
    @Override
    public float currentValue()
    {
        return (elapsed < splitPoint) ? first.valueAt(elapsed) : second.valueAt(elapsed);
    }
    @Override
    public float valueAt(float time)
    {
        return (time <= splitPoint) ? first.valueAt(time) : second.valueAt(time);
    }
    @Override
    public String toString()
    {
        return first.toString() + " " + second.toString();
    }
}
