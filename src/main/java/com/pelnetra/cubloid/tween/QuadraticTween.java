/*
 * A parabola curvature*(x-h)^2 + slope*(x-h) + intercept of elapsed time, with h the vertex x; all
 * coefficients are fixed when constructed.
 */
package com.pelnetra.cubloid.tween;

public class QuadraticTween extends Tween
{
    private final float curvature, slope, intercept, vertexX;

    /**
     * Passes through start at time 0 and end at the period. With period 2, start 1 and end 5, the
     * curvature is 4/4 = 1, so the value at 2 is 1*4 + 1 = 5.
     */
    public QuadraticTween(final float _period, final int _repeats, final float start, final float end)
    {
        this(_period, _repeats, (end - start)/(_period * _period), 0, start, 0);
    }
    public QuadraticTween(final float _period, final int _repeats, final float _a, final float _b,
                                                                   final float _c, final float _h)
    {
        super(_period, _repeats);
        curvature = _a;
        slope = _b;
        intercept = _c;
        vertexX = _h;
    }
    /**
     * Puts the vertex, with zero slope, at (x1, y1) and passes through (x2, y2); x1 and x2 must
     * differ. Example: period 0.15, vertex (0.15, 1) and point (0, 0) give curvature -1/0.0225 ≈
     * -44.4, rising from 0 to 1.
     */
    public static final QuadraticTween fromEndpoints(final float _period, final int _repeats,
            final float x1, final float y1, final float x2, final float y2)
    {
        return new QuadraticTween(_period, _repeats, (y2 - y1)/((x2 - x1)*(x2 - x1)), 0, y1, x1);
    }
    @Override
    public float currentValue()
    {
        return curvature * (elapsed - vertexX) * (elapsed - vertexX) + slope * (elapsed - vertexX)
                + intercept;
    }
    @Override
    public float valueAt(float time)
    {
        final float t = wrapTime(time);
        return curvature*(t - vertexX) * (t - vertexX) + slope * (t - vertexX) + intercept;
    }
    @Override
    public String toString()
    {
        return "y=" + curvature + "*(x-" + vertexX + ")*(x-" + vertexX + ")+" + slope + "*(x-" +
                vertexX + ")+" + intercept;
    }
}
