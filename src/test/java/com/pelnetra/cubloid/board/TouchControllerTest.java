/*
 * Feeds raw touch events at board cells into a level to check how a drag builds a piece's path,
 * and when a drag pans the board instead. The to helper turns a row and column into screen
 * coordinates through host.cell, passing whether the event is ACTION_DOWN, and then sends the
 * touch. The path is read from the piece's steps list. The stepIndex read after the up event shows
 * where the walk stands once the finger is released.
 */
package com.pelnetra.cubloid.board;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.pelnetra.cubloid.game.character.PathWalker;
import com.pelnetra.cubloid.game.character.PathWalker.Direction;
import com.pelnetra.cubloid.tile.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Level 0: a colour-1 piece at (0, 0); row 0 is two colour-1 cells and a colour-1 goal, rows 1 and 2 a ground ring. */
@RunWith(RobolectricTestRunner.class)
public class TouchControllerTest {
    private GameHost host;

    private void to(int action, int row, int col) {
        final float[] at = host.cell(row, col, action == MotionEvent.ACTION_DOWN);
        host.touch(action, at[0], at[1]);
    }

    @Test
    public void aPathGrowsOntoMatchingNeighboursBacksUpAndEndsAtAGoal() throws Exception {
        host = GameHost.atMenu();
        final Board board = host.open(0).board;
        board.placeCell(Tile.fromIndex(2), 1, 0);
        final PathWalker piece = board.pieces[0];
        to(MotionEvent.ACTION_DOWN, 0, 0);
        // Neither the new tile at (1, 0) nor the jump to the non-adjacent (0, 2) adds a step, so
        // the path is still empty.
        to(MotionEvent.ACTION_MOVE, 1, 0);
        to(MotionEvent.ACTION_MOVE, 0, 2);
        assertEquals(List.of(), piece.steps);
        // Moving onto (0, 1) and back to (0, 0) adds a step and then takes it away again.
        to(MotionEvent.ACTION_MOVE, 0, 1);
        to(MotionEvent.ACTION_MOVE, 0, 0);
        assertEquals(List.of(), piece.steps);
        to(MotionEvent.ACTION_MOVE, 0, 1);
        to(MotionEvent.ACTION_MOVE, 0, 2);
        // The path already ends on the goal at (0, 2), so moving on to (1, 2) leaves it at two
        // ZPOS steps.
        to(MotionEvent.ACTION_MOVE, 1, 2);
        assertEquals(List.of(Direction.ZPOS, Direction.ZPOS), piece.steps);
        to(MotionEvent.ACTION_UP, 1, 2);
        // Releasing the touch leaves the piece at step index 0, the start of its path.
        assertEquals(0, piece.stepIndex);
    }

    /** Level 1 allows four moves. */
    @Test
    public void aPathStopsGrowingWhenTheMovesRunOut() throws Exception {
        host = GameHost.atMenu();
        final PathWalker piece = host.open(1).board.pieces[0];
        to(MotionEvent.ACTION_DOWN, 0, 0);
        // The moves along row 0 use up the four allowed steps, so the later move down to (1, 4)
        // adds nothing.
        for (int col = 1; col < 5; col++) {
            to(MotionEvent.ACTION_MOVE, 0, col);
        }
        to(MotionEvent.ACTION_MOVE, 1, 4);
        assertEquals(4, piece.steps.size());
    }

    @Test
    public void aDragOffThePiecesPansTheBoard() throws Exception {
        host = GameHost.atMenu();
        final LevelScreen level = host.open(0);
        // A 200 x 1920 surface with a touch near the bottom-left corner starts away from the
        // pieces; a 20-pixel move should pan by 20/200, a tenth of the board's view width.
        host.cubloid.onSurfaceChanged(host.gl, 200, 1920);
        host.touch(MotionEvent.ACTION_DOWN, 10, 1900);
        host.touch(MotionEvent.ACTION_MOVE, 30, 1900);
        assertEquals(20f / 200 * level.board.viewWidth, level.board.panX, 1e-4);
    }
}
