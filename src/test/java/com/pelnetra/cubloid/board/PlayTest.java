package com.pelnetra.cubloid.board;

import static com.pelnetra.cubloid.board.GameHost.widget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelnetra.cubloid.platform.GameProgress.LevelState;
import com.pelnetra.cubloid.screen.MainMenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    @Test
    public void aDraggedPathWinsSavesTheScoreAndOpensTheNextLevel() throws Exception {
        final GameHost host = GameHost.atMenu("");
        host.tap(widget(host.screen(), "default", "playButton"));
        final SetSelectScreen set = host.waitFor(SetSelectScreen.class);
        host.tap(widget(set, "default", "level1"));
        final LevelScreen level = host.waitFor(LevelScreen.class);
        assertEquals(0, level.level.levelIndex);

        host.drag(0, 0, 0, 1, 0, 2);
        host.run(2);
        assertNull(level.level.pieces[0]);
        assertEquals(2, level.level.moves);
        assertEquals(Board.GameState.WIN, level.level.getState());
        assertEquals("2\n", new String(Files.readAllBytes(host.cubloid.getFileStreamPath("cubloid_progress.svd").toPath())));
        assertEquals(LevelState.CURRENT, host.cubloid.sceneLoader.levelState(1));

        host.tap(level.winScene.getWidget("default", "continueButton"));
        assertEquals(1, host.waitFor(LevelScreen.class).level.levelIndex);
    }
}
