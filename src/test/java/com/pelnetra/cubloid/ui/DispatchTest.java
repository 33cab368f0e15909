/*
 * Tests Screen's touch dispatch with Robolectric MotionEvents. dispatchTouch returns whether a
 * widget took the event, and the top layer, added last, is asked first. A button clicks only when
 * a press it took is released inside it while it is still enabled. Each test gets a fresh 1000 by
 * 1000 host and two layers.
 */
package com.pelnetra.cubloid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.pelnetra.cubloid.board.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class DispatchTest {
    private GameHost host;
    private Screen screen;
    private final List<String> clicks = new ArrayList<String>();

    @Before
    public void start() {
        host = new GameHost(1000, 1000);
        screen = new Screen(host.screen()).addLayer("bottom", true).addLayer("top", true);
    }

    private Button button(String layer, String name) {
        // All helper buttons share one size and centre, so buttons on different layers overlap.
        // The callback records the helper's name.
        final Button button = new Button(screen, "playButton", true, s -> clicks.add(name));
        button.setSize(0.2f, 0.2f);
        button.setCenter(0.5f, 0.5f);
        screen.setWidget(layer, name, button);
        return button;
    }

    private boolean touch(int action, float x, float y) {
        final MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        return screen.dispatchTouch(event);
    }

    @Test
    public void theTopLayerTakesTheTouchFirstAndADisabledLayerNone() {
        button("bottom", "under");
        button("top", "over");
        // The top button takes both events, so this pair clicks only over.
        assertTrue(touch(MotionEvent.ACTION_DOWN, 500, 500));
        assertTrue(touch(MotionEvent.ACTION_UP, 500, 500));
        // The same pair now falls through to the bottom layer.
        screen.getLayer("top").disable();
        touch(MotionEvent.ACTION_DOWN, 500, 500);
        touch(MotionEvent.ACTION_UP, 500, 500);
        assertEquals(List.of("over", "under"), clicks);
        assertFalse(touch(MotionEvent.ACTION_DOWN, 100, 100));

        // Blocked touches still report as taken, but no widget sees them.
        screen.touchBlocked = true;
        assertTrue(touch(MotionEvent.ACTION_DOWN, 500, 500));
        assertTrue(touch(MotionEvent.ACTION_UP, 500, 500));
        assertEquals(2, clicks.size());
    }

    @Test
    public void aPressDraggedOutIsKeptButDoesNotClick() {
        button("top", "button");
        assertTrue(touch(MotionEvent.ACTION_DOWN, 500, 500));
        // The button keeps the press while it is dragged outside, so the move and the release are
        // still taken, but the release outside does not click.
        assertTrue(touch(MotionEvent.ACTION_MOVE, 900, 900));
        assertTrue(touch(MotionEvent.ACTION_UP, 900, 900));
        assertTrue(clicks.isEmpty());
    }

    @Test
    public void aDisabledButtonNeitherClicksNorTakesTheTouch() {
        final Button button = button("top", "button");
        button.disable();
        // A disabled button lets the touch through, and nothing lies under it.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 500, 500));
        assertFalse(touch(MotionEvent.ACTION_UP, 500, 500));
        button.enable();
        touch(MotionEvent.ACTION_DOWN, 500, 500);
        // Disabled while pressed: the release does not click.
        button.disable();
        touch(MotionEvent.ACTION_UP, 500, 500);
        assertTrue(clicks.isEmpty());
    }

    @Test
    public void aColorRectIsDrawnWhereItTakesTouches() {
        final ColorRect rect = new ColorRect(screen, 0, 0, 0, 0.5f);
        rect.setSize(0.2f, 0.2f);
        rect.setCenter(0.5f, 0.5f);
        screen.setWidget("top", "rect", rect);
        final FloatBuffer[] drawn = new FloatBuffer[1];
        // The proxy keeps glVertexPointer's fourth argument, the vertex buffer, and answers null
        // to every other call.
        rect.draw((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> method.getName().equals("glVertexPointer") ? drawn[0] = (FloatBuffer) args[3] : null), 0);
        assertTrue(touch(MotionEvent.ACTION_DOWN, 600, 600));
        // The corners drawn are those of the area that takes the touch, 0.5 to 0.7 both ways.
        assertEquals(0.5f, drawn[0].get(0), 1e-6f);
        assertEquals(0.5f, drawn[0].get(1), 1e-6f);
        // Indices 4 and 5 hold the corner opposite the one at 0 and 1.
        assertEquals(0.7f, drawn[0].get(4), 1e-6f);
        assertEquals(0.7f, drawn[0].get(5), 1e-6f);
    }
}
