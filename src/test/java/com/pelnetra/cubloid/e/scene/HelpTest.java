/*
 * Opens the help screen from the main menu and checks three things: its text fits the upper half
 * of the screen, its small demo board animates, and back returns to the menu. colours flattens the
 * board's cells, row by row, into one string of colour indices with a dash for each empty cell, so
 * two snapshots of the board can be compared.
 */
package com.pelnetra.cubloid.e.scene;

import static com.pelnetra.cubloid.board.GameHost.field;
import static com.pelnetra.cubloid.board.GameHost.widget;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.pelnetra.cubloid.board.GameHost;
import com.pelnetra.cubloid.screen.MainMenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    private static String colours(Board board) {
        final StringBuilder colours = new StringBuilder();
        for (Cell[] row : board.cells) {
            for (Cell cell : row) {
                colours.append(cell == null ? "-" : field(cell, "colorIdx"));
            }
        }
        return colours.toString();
    }

    @Test
    public void helpOpensFromTheMenuAnimatesItsBoardAndBackCloses() throws Exception {
        final GameHost host = GameHost.atMenu();
        host.tap(widget(host.screen(), "default", "helpButton"));
        final HelpScreen help = host.waitFor(HelpScreen.class);
        // Laid out at 1080 x 1920, the wrapped text fits its box, or it is shrunk and spread out.
        final float margin = Math.min(help.viewWidth, help.viewHeight) * 0.08f;
        // The limit is half the view height less one and a half margins: at 1080 x 1920 the margin
        // is 86.4, so the text must be under 960 - 129.6 = 830.4.
        assertTrue(widget(help, "default", "text").getHeight() < help.viewHeight * 0.5f - 1.5f * margin);
        final Board board = (Board) widget(help, "default", "level");
        final Conveyor conveyor = board.conveyors.get(0);
        final int before = conveyor.index;
        final String colours = colours(board);
        // Half a second later both the first conveyor's index and the cell colours must have
        // changed, which shows the demo is running.
        host.run(0.5f);
        assertNotEquals(before, conveyor.index);
        assertNotEquals(colours, colours(board));

        host.key(KeyEvent.KEYCODE_BACK);
        host.waitFor(MainMenuScreen.class);
    }
}
