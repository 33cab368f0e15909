/*
 * Plays whole levels through GameHost drags and timed runs, then checks the outcome. A drag is a
 * list of row, column pairs along the path. host.run then advances the game long enough for the
 * piece to walk the path before its state is read. The tests cover a win that stores the move
 * count and unlocks the next level, losing on moves and losing stuck with their label texts, and
 * the toast shown after the last level.
 */
package com.pelnetra.cubloid.board;

import static com.pelnetra.cubloid.board.GameHost.widget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelnetra.cubloid.R;
import com.pelnetra.cubloid.platform.GameProgress.LevelState;
import com.pelnetra.cubloid.ui.TextWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
        assertEquals(0, level.board.levelIndex);

        // Three cells along row 0 from (0, 0) are two steps, which is the move count of 2 checked
        // below.
        host.drag(0, 0, 0, 1, 0, 2);
        host.run(2);
        // Once the piece has reached its goal, its slot in pieces is expected to be empty.
        assertNull(level.board.pieces[0]);
        assertEquals(2, level.board.moves);
        assertEquals(Board.GameState.WIN, level.board.getState());
        // The local save file holds one score per passed level, each followed by a newline, so a
        // first win of level 0 in 2 moves writes a single line.
        assertEquals("2\n", new String(Files.readAllBytes(host.cubloid.getFileStreamPath("cubloid_progress.svd").toPath())));
        // Passing level 0 makes level 1 the current level.
        assertEquals(LevelState.CURRENT, host.cubloid.progress.levelState(1));

        host.tap(level.winScene.getWidget("default", "continueButton"));
        assertEquals(1, host.waitFor(LevelScreen.class).board.levelIndex);
    }

    /**
     * Reads the text of the lose scene's label, so each lose test can compare it with the string
     * resource it expects.
     */
    private static String loseText(LevelScreen level) {
        return ((TextWidget) level.loseScene.getWidget("default", "loseLabel")).text;
    }

    /** Level 1 allows four moves; the path along the top row spends them away from the goal. */
    @Test
    public void runningOutOfMovesLosesAndRestartReplaysTheLevel() throws Exception {
        final GameHost host = GameHost.atMenu();
        final LevelScreen level = host.open(1);
        // Five cells along row 0 are four steps, spending all four allowed moves without reaching
        // the goal.
        host.drag(0, 0, 0, 1, 0, 2, 0, 3, 0, 4);
        // 3.5 seconds gives the four steps time to finish before the state is read.
        host.run(3.5f);
        assertEquals(Board.GameState.LOSE, level.board.getState());
        assertEquals(host.cubloid.getString(R.string.lose_steps), loseText(level));

        host.tap(level.loseScene.getWidget("default", "restartButton"));
        final LevelScreen again = host.waitFor(LevelScreen.class);
        assertEquals(1, again.board.levelIndex);
        assertEquals(Board.GameState.PROGRESS, again.board.getState());
        // The replayed level starts again with the full four moves.
        assertEquals(4, again.board.remainingMoves());
    }

    /** Level 2: sending the second piece home first along the top row cuts the first one off. */
    @Test
    public void aPathThatLeavesNoPieceAMoveLosesAsStuck() throws Exception {
        final GameHost host = GameHost.atMenu();
        final LevelScreen level = host.open(2);
        // Four cells are three steps; two seconds of run time lets them finish before the state is
        // read.
        host.drag(1, 1, 0, 1, 0, 2, 0, 3);
        host.run(2);
        assertEquals(Board.GameState.LOSE, level.board.getState());
        assertEquals(host.cubloid.getString(R.string.lose_stuck), loseText(level));
    }

    @Test
    public void winningTheLastLevelAnnouncesNewLevels() throws Exception {
        final GameHost host = GameHost.atMenu();
        // 26 is the index of the last level, the same index at which GameProgressTest sees
        // progress stop.
        final LevelScreen level = host.open(26);
        final int[][] moves = {
            {2, 4, 2, 5},
            {1, 4, 2, 4, 2, 3},
            {3, 4, 2, 4, 1, 4, 1, 3},
            {2, 3, 1, 3, 1, 4},
            {2, 5, 2, 4, 2, 3, 1, 3, 1, 2},
            {1, 4, 1, 3, 2, 3},
            {1, 2, 1, 3, 1, 4},
            {2, 3, 1, 3, 1, 2, 1, 1, 1, 0},
            {1, 4, 1, 3, 1, 2, 1, 1, 2, 1},
        };
        // Each drag is followed by 0.2 s per coordinate, which is 0.4 s per cell, so a path
        // finishes before the next drag starts; a five-cell path gets 2 s.
        for (int[] move : moves) {
            host.drag(move);
            host.run(0.2f * move.length);
        }
        assertEquals(Board.GameState.WIN, level.board.getState());
        // The message is shown as a toast, read back through Robolectric's ShadowToast.
        assertEquals(host.cubloid.getString(R.string.new_levels), ShadowToast.getTextOfLatestToast());
    }
}
