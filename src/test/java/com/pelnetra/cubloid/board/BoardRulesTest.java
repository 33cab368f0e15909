/*
 * Tests the board's rules on small built-in levels: colour matching, end-state resolution, which
 * cells a piece may step onto, the move counter, pan limits and how cells change after a piece
 * passes. The pure rules are called directly. The other tests open a level through GameHost, then
 * either query the board or drag a path and run frames of real time.
 */
package com.pelnetra.cubloid.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelnetra.cubloid.board.Board.GameState;
import com.pelnetra.cubloid.game.character.PathWalker;
import com.pelnetra.cubloid.game.character.PathWalker.ColorScheme;
import com.pelnetra.cubloid.tile.GroundTile;
import com.pelnetra.cubloid.tile.ShadedTile;
import com.pelnetra.cubloid.tile.Tile;
import com.pelnetra.cubloid.tile.Tile.PlayerColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Level 0: a colour-1 piece at (0, 0); row 0 is two colour-1 cells and a colour-1 goal, rows 1 and 2 a ground ring. */
@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest {
    @Test
    public void coloursMatchTheirOwnAndTheBothColour() {
        // A BOTH cell accepts either colour scheme; a single-colour cell accepts only its own.
        assertTrue(Board.colorMatches(PlayerColor.BOTH, ColorScheme.COLOR2));
        assertTrue(Board.colorMatches(PlayerColor.COLOR2, ColorScheme.COLOR2));
        assertFalse(Board.colorMatches(PlayerColor.COLOR1, ColorScheme.COLOR2));
        // A missing tile matches no colour.
        assertFalse(Board.tileMatches(null, ColorScheme.COLOR1));
    }

    @Test
    public void theEndIsAWinOnceEveryPieceNeededIsHomeElseALossWhenOutOfMovesOrStuck() {
        // All three flags true give WIN; with the first false, either of the others alone gives
        // LOSE, and neither gives PROGRESS.
        assertEquals(GameState.WIN, GameState.resolve(true, true, true));
        assertEquals(GameState.LOSE, GameState.resolve(false, true, false));
        assertEquals(GameState.LOSE, GameState.resolve(false, false, true));
        assertEquals(GameState.PROGRESS, GameState.resolve(false, false, false));
    }

    @Test
    public void aPieceStepsOntoMatchingCellsAndItsOwnButNotOntoAnIdlePiece() throws Exception {
        final GameHost host = GameHost.atMenu();
        final Board board = host.open(0).board;
        final PathWalker piece = board.pieces[0];
        // From (0, 0) the piece may step to colour-1 cell (0, 1) or ground cell (1, 0), or stay on
        // its own cell; it may not go to (1, 1) or to (3, 0), which lies past the last of the
        // three rows.
        assertTrue(board.canStepTo(piece, 0, 1));
        assertTrue(board.canStepTo(piece, 1, 0));
        assertTrue(board.canStepTo(piece, 0, 0));
        assertFalse(board.canStepTo(piece, 1, 1));
        assertFalse(board.canStepTo(piece, 3, 0));
        // Once cell (0, 1) is replaced with the tile of index 2, the step there is refused.
        board.placeCell(Tile.fromIndex(2), 0, 1);
        assertFalse(board.canStepTo(piece, 0, 1));

        // The cell under an idle piece can't be placed on; once the piece starts a queued step,
        // the cell accepts colour 1 but still not colour 2.
        assertFalse(board.canPlaceAt(0, 0, ColorScheme.COLOR1));
        piece.steps.add(PathWalker.Direction.XPOS);
        piece.start();
        assertTrue(board.canPlaceAt(0, 0, ColorScheme.COLOR1));
        assertFalse(board.canPlaceAt(0, 0, ColorScheme.COLOR2));
    }

    /** Level 2: colour-1 pieces at (0, 0) and (1, 1). */
    @Test
    public void anotherPieceAndTheRestOfItsPathBlockAStep() throws Exception {
        final GameHost host = GameHost.atMenu();
        final Board board = host.open(2).board;
        final PathWalker first = board.pieces[0], second = board.pieces[1];
        // The second piece, at (1, 1), may step to (0, 1) but not onto the idle first piece at (0,
        // 0).
        assertTrue(board.canStepTo(second, 0, 1));
        assertFalse(board.canStepTo(second, 0, 0));
        first.steps.add(PathWalker.Direction.ZPOS);
        first.steps.add(PathWalker.Direction.ZPOS);
        first.start();
        // Started with two +z steps from (0, 0), the first piece's path covers (0, 1) and (0, 2),
        // so both are refused while (2, 1) stays open.
        assertFalse(board.canStepTo(second, 0, 1));
        assertFalse(board.canStepTo(second, 0, 2));
        assertTrue(board.canStepTo(second, 2, 1));
    }

    /** Level 1 allows four moves. */
    @Test
    public void movesLeftCountTheStepsStillQueued() throws Exception {
        final GameHost host = GameHost.atMenu();
        final Board board = host.open(1).board;
        // A fresh level 1 reports its full allowance of four.
        assertEquals(4, board.remainingMoves());
        board.pieces[0].steps.add(PathWalker.Direction.XPOS);
        board.pieces[0].steps.add(PathWalker.Direction.XPOS);
        board.moves = 1;
        // 4 allowed, 1 made and 2 queued leave 1.
        assertEquals(1, board.remainingMoves());
        // Level 0 reports -1 instead of a count.
        assertEquals(-1, host.open(0).board.remainingMoves());
    }

    @Test
    public void panningStopsAtHalfTheBoardsOverflow() throws Exception {
        final GameHost host = GameHost.atMenu();
        final LevelScreen level = host.open(0);
        // A 200-pixel-wide surface makes the view about 0.104 units wide, far narrower than the 3
        // by 3 board.
        host.cubloid.onSurfaceChanged(host.gl, 200, 1920);
        final Board board = level.board;
        // The limit on each side is half the amount by which the board's width exceeds the view's
        // width.
        final float overflow = (Board.boardWidth(3, 3) - board.viewWidth) / 2;
        // A large pan is clamped: x stops at the limit, and y stays at 0 here.
        board.pan(100, 100);
        assertEquals(overflow, board.panX, 1e-5);
        assertEquals(0, board.panY, 0);
        board.pan(-100, 0);
        assertEquals(-overflow, board.panX, 1e-5);
        // Pan is relative: a pan of 1 from -overflow ends at 1 - overflow.
        board.pan(1, 0);
        assertEquals(1 - overflow, board.panX, 1e-5);
    }

    @Test
    public void cellsLeftFlipToTheOtherColourAndAReachedGoalTurnsPlain() throws Exception {
        final GameHost host = GameHost.atMenu();
        final Board board = host.open(0).board;
        // Drags the piece along row 0 from its cell to the goal at (0, 2), then runs two seconds.
        host.drag(0, 0, 0, 1, 0, 2);
        host.run(2);
        // Every cell of the path, goal included, ends as a colour-2 ShadedTile.
        for (int col = 0; col < 3; col++) {
            assertTrue(board.cellAt(0, col) instanceof ShadedTile);
            assertEquals(PlayerColor.COLOR2, board.cellAt(0, col).color);
        }
        // A piece that reaches its goal is removed from the board.
        assertNull(board.pieces[0]);
    }

    @Test
    public void groundStaysAsItIsAndThePathsLastCellKeepsItsColour() throws Exception {
        final GameHost host = GameHost.atMenu();
        Board board = host.open(0).board;
        // A path from (0, 0) down the ground to (2, 0) and across to (2, 1): three steps.
        host.drag(0, 0, 1, 0, 2, 0, 2, 1);
        host.run(1.6f);
        assertEquals(PlayerColor.COLOR2, board.cellAt(0, 0).color);
        assertTrue(board.cellAt(1, 0) instanceof GroundTile);
        assertTrue(board.cellAt(2, 0) instanceof GroundTile);
        // The move counter holds the steps taken, three for this path.
        assertEquals(3, board.moves);

        // Reopening level 0 gives a fresh board.
        board = host.open(0).board;
        host.drag(0, 0, 0, 1);
        host.run(0.6f);
        assertEquals(PlayerColor.COLOR2, board.cellAt(0, 0).color);
        assertEquals(PlayerColor.COLOR1, board.cellAt(0, 1).color);
        // The piece ends on (0, 1), and its z equals that column.
        assertEquals(1, board.pieces[0].z);
    }
}
