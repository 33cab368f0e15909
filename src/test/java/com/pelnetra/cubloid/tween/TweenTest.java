/*
 * Checks tween timing: a repeat count buys one extra period, advance reports the end only once, a
 * negative count loops, and finish and reset jump to the end and the start.
 */
package com.pelnetra.cubloid.tween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TweenTest {
    @Test
    public void repeatsPlayOneMorePeriodThanCountedAndReportTheEndOnce() {
        final Tween tween = new QuadraticTween(1, 1, 0, 10);
        // At 1.5 the tween is into its second period, so elapsed wraps to 0.5.
        assertFalse(tween.advance(1.5f));
        assertEquals(0.5f, tween.elapsed, 1e-6);
        // 0.5 + 0.6 = 1.1 passes the end of the last period.
        assertTrue(tween.advance(0.6f));
        assertTrue(tween.isFinished());
        assertEquals(10, tween.currentValue(), 1e-4);
        // Past the end, advance returns false and the value holds at 10.
        assertFalse(tween.advance(1));
        assertEquals(10, tween.currentValue(), 1e-4);

        tween.reset();
        assertFalse(tween.isFinished());
        assertEquals(0, tween.currentValue(), 1e-6);
    }

    @Test
    public void aLoopingTweenWrapsAndNeverFinishes() {
        final Tween loop = new SineTween(2, -1);
        for (int i = 0; i < 10; i++) {
            assertFalse(loop.advance(0.7f));
        }
        // Ten steps of 0.7 total 7, which wraps by the period 2 to 1.
        assertEquals(7 % 2f, loop.elapsed, 1e-4);
        assertFalse(loop.isFinished());
        assertEquals(loop.valueAt(0.5f), loop.valueAt(-1.5f), 1e-6);
        assertEquals(loop.valueAt(0.5f), loop.valueAt(4.5f), 1e-6);
    }

    @Test
    public void finishJumpsToTheEndAndTimesPastTheLastRepeatHoldIt() {
        final Tween press = QuadraticTween.fromEndpoints(0.15f, 0, 0.15f, 1, 0, 0);
        assertEquals(0, press.currentValue(), 1e-6);
        press.finish();
        assertTrue(press.isFinished());
        assertEquals(1, press.currentValue(), 1e-6);
        // One period only: a later time is held at the period's value, not wrapped.
        assertEquals(1, press.valueAt(0.4f), 1e-6);
        // Negative times still wrap: -0.05 plus the period 0.15 gives 0.1.
        assertEquals(press.valueAt(0.1f), press.valueAt(-0.05f), 1e-6);
    }
}
