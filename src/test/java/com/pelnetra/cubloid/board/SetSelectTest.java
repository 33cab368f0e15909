/*
 * Checks the level-select screen, which shows three level thumbnails per page and three pages per
 * set, so each set covers nine levels. The helpers read a thumbnail's private levelIndex and state
 * fields and a button's enabled field by reflection through GameHost.field. Each score given to
 * atMenu is one passed level: four scores make levels 0 to 3 passed and level 4 current. The tests
 * then move between pages and sets and check what is shown and which taps open a level.
 */
package com.pelnetra.cubloid.board;

import static com.pelnetra.cubloid.board.GameHost.field;
import static com.pelnetra.cubloid.board.GameHost.widget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.pelnetra.cubloid.platform.GameProgress.LevelState;
import com.pelnetra.cubloid.ui.Widget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetSelectTest {
    /**
     * Compares the thumbnails level1 to level3 with consecutive indices from first and one state
     * each, so states must hold at least three values.
     */
    private static void assertShows(SetSelectScreen set, int first, LevelState... states) {
        for (int i = 0; i < 3; i++) {
            final Widget view = widget(set, "default", "level" + (i + 1));
            assertEquals(first + i, field(view, "levelIndex"));
            assertEquals(states[i], field(view, "state"));
        }
    }

    private static boolean enabled(SetSelectScreen set, String button) {
        return (Boolean) field(widget(set, "default", button), "enabled");
    }

    @Test
    public void thumbnailsShowProgressAndOnlyUnlockedLevelsOpen() throws Exception {
        // With level 4 current, the screen opens on the page that holds it, showing levels 3, 4
        // and 5.
        final GameHost host = GameHost.atMenu("5", "5", "5", "5");
        host.tap(widget(host.screen(), "default", "playButton"));
        final SetSelectScreen set = host.waitFor(SetSelectScreen.class);
        assertShows(set, 3, LevelState.PASSED, LevelState.CURRENT, LevelState.LOCKED);

        // level3 is the locked level 5: the tap does nothing, and after half a second the same
        // screen is still shown.
        host.tap(widget(set, "default", "level3"));
        host.run(0.5f);
        assertSame(set, host.screen());
        host.tap(widget(set, "default", "level2"));
        assertEquals(4, host.waitFor(LevelScreen.class).board.levelIndex);
    }

    @Test
    public void pageAndSetButtonsMoveAndStopAtTheirEnds() throws Exception {
        // Ten passed levels make level 10 current, in the second set; currentLevel is then set to
        // 0 so the screen opens on the first page of the first set.
        final GameHost host = GameHost.atMenu("5", "5", "5", "5", "5", "5", "5", "5", "5", "5");
        host.cubloid.progress.currentLevel = 0;
        host.tap(widget(host.screen(), "default", "playButton"));
        final SetSelectScreen set = host.waitFor(SetSelectScreen.class);
        assertEquals(false, enabled(set, "previousButton"));
        assertEquals(false, enabled(set, "previousSetButton"));
        // Two next taps reach the third page, levels 6 to 8, where next is disabled and a further
        // tap leaves the page unchanged.
        host.tap(widget(set, "default", "nextButton"));
        host.tap(widget(set, "default", "nextButton"));
        assertShows(set, 6, LevelState.PASSED, LevelState.PASSED, LevelState.PASSED);
        assertEquals(false, enabled(set, "nextButton"));
        host.tap(widget(set, "default", "nextButton"));
        assertEquals(6, field(widget(set, "default", "level1"), "levelIndex"));
        host.tap(widget(set, "default", "previousButton"));
        assertShows(set, 3, LevelState.PASSED, LevelState.PASSED, LevelState.PASSED);

        // Changing set builds a new SetSelectScreen, hence the wait; the second set starts at
        // level 9 and shows level 10 as current.
        host.tap(widget(set, "default", "nextSetButton"));
        final SetSelectScreen second = host.waitFor(SetSelectScreen.class);
        assertShows(second, 9, LevelState.PASSED, LevelState.CURRENT, LevelState.LOCKED);
        assertEquals(false, enabled(second, "nextSetButton"));
        host.tap(widget(second, "default", "previousSetButton"));
        assertShows(host.waitFor(SetSelectScreen.class), 0, LevelState.PASSED, LevelState.PASSED, LevelState.PASSED);
    }

    @Test
    public void pagesStayWithinTheSetsThree() throws Exception {
        final GameHost host = GameHost.atMenu();
        host.tap(widget(host.screen(), "default", "playButton"));
        final SetSelectScreen set = host.waitFor(SetSelectScreen.class);
        // previousPage and nextPage return the new page index, held between 0 and 2, and also move
        // the thumbnails: page 2 shows levels 6 to 8.
        assertEquals(0, set.previousPage());
        assertEquals(1, set.nextPage());
        assertEquals(2, set.nextPage());
        assertEquals(2, set.nextPage());
        assertEquals(8, field(widget(set, "default", "level3"), "levelIndex"));
    }
}
