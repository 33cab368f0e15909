/*
 * Drives GameProgress directly on a freshly started game, without going through the menu. Each
 * test loads scores first, then records scores or writes a save file, and checks level states, the
 * current level and the file's contents. The file holds one line per passed level, starting from
 * level 0.
 */
package com.pelnetra.cubloid.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pelnetra.cubloid.board.GameHost;
import com.pelnetra.cubloid.platform.GameProgress.LevelState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GameProgressTest {
    private GameHost host;
    private GameProgress progress;
    private File save;

    @Before
    public void start() {
        // A new GameHost per test gives each test its own progress object and the path of its save
        // file.
        host = new GameHost(1080, 1920);
        progress = host.cubloid.progress;
        save = host.cubloid.getFileStreamPath("cubloid_progress.svd");
    }

    @Test
    public void scoresUnlockInOrderAndKeepTheLowest() throws Exception {
        // Scores are loaded before any recordScore, so recording starts from the file's contents,
        // here none.
        progress.loadScores(false);
        progress.recordScore(0, 9);
        progress.recordScore(1, 7);
        // Level 2 is not yet passed, so the score for level 3 is ignored and level 3 stays locked.
        progress.recordScore(3, 4);
        assertEquals(LevelState.PASSED, progress.levelState(1));
        assertEquals(LevelState.CURRENT, progress.levelState(2));
        assertEquals(LevelState.LOCKED, progress.levelState(3));
        assertEquals(2, progress.currentLevel);

        // A higher score for level 0 is ignored, while a lower one for level 1 replaces 7, so the
        // file reads 9 and 5.
        progress.recordScore(0, 12);
        progress.recordScore(1, 5);
        assertEquals("9\n5\n", new String(Files.readAllBytes(save.toPath())));
        assertEquals(2, progress.currentLevel);
    }

    @Test
    public void progressStopsAtTheLastLevel() {
        progress.loadScores(false);
        // With every level passed, the current level and the unlocked count stop at the last
        // index, 26, instead of running past it.
        for (int level = 0; level < host.cubloid.levelCount; level++) {
            progress.recordScore(level, 3);
        }
        assertEquals(26, progress.unlockedCount());
        assertEquals(26, progress.currentLevel);
        assertEquals(2, progress.lastUnlockedWorld());
        assertEquals(LevelState.PASSED, progress.levelState(26));
    }

    @Test
    public void aCorruptSaveFileIsDropped() throws Exception {
        // A line that is not a number makes the whole file invalid: no level counts as passed and
        // the file is deleted.
        Files.write(save.toPath(), "4\nfour\n".getBytes());
        progress.loadScores(false);
        assertEquals(LevelState.CURRENT, progress.levelState(0));
        assertFalse(save.exists());
    }
}
