/*
 * A value curve over time that tracks elapsed time within one period and the repeats left.
 * Subclasses give the curve twice: currentValue from the stored elapsed time, and valueAt for any
 * time passed through wrapTime. A negative repeat count loops forever, zero plays once and stops
 * at the end, and a positive count plays that many extra periods.
 */
package com.pelnetra.cubloid.tween;

/**
 * Base class for functions representable in higher order using primitive functions (e.g. linear,
 * quadratic, trigonometry).
 */
public abstract class Tween
{
    public final float period;
    protected final int repeats;
    public float elapsed = 0;
    private int remaining;
    protected Tween(final float _period, final int _repeats)
    {
        period = _period;
        repeats = _repeats;
        remaining = repeats;
    }
    public void finish()
    {
        elapsed = period;
        remaining = 0;
    }

    /**
     * Moves offset x along the function by the given time and returns if it is finished
     * @param delta     - Time
     */
    public boolean advance(float delta)
    {
        // Remembers whether it was already finished, so only the call that finishes returns true
        // and later calls return false.
        final boolean justDone = isFinished();

        elapsed += delta;
        if(elapsed >= period)
        {
            if(remaining < 0)
            {
                elapsed %= period;
            }
            else if(remaining == 0)
            {
                elapsed = period;
                if(!justDone)
                    return true;
            }
            else if(remaining != 0)
            {
                // Several periods can pass in one large delta: with remaining 1, elapsed 2.5 and
                // period 1, two periods are used up, remaining falls to -1, and the tween finishes
                // at its end.
                remaining = (int)(remaining - Math.floor(elapsed/period));
                if(remaining < 0)
                {
                    remaining = 0;
                    elapsed = period;
                    return true;
                }
                elapsed %= period;
            }
        }
        return false;
    }
    public abstract float currentValue();

    protected float wrapTime(float time)
    {
        // Negative times move forward by whole periods: -0.3 with period 1 becomes 0.7.
        if(time < 0)
            time += period * -Math.floor(time/period);
        // Times past the period wrap unless they pass the allowed repeats, where the end value is
        // held. A time exactly equal to the period is kept and gives the end value.
        if(time > period)
        {
            if(repeats < 0)
                time %= period;
            else if(repeats - (int)Math.floor(time/period) < 0)
                return period;
            else
                time %= period;
        }
        return time;
    }
    public abstract float valueAt(float time);
    public boolean isFinished()
    {
        // True only when clamped exactly at the period with no repeats left, as finish and advance
        // set it.
        return elapsed == period && remaining == 0;
    }
    public void reset()
    {
        elapsed = 0;
        remaining = repeats;
    }
}
