/*
 * Turns touch gestures into a path for one piece on the board. ACTION_DOWN casts a ray from the
 * touched point down through the tilted, rotated board to pick a free piece. ACTION_MOVE pans the
 * board when nothing is picked; otherwise it adds or removes a step each time the finger enters a
 * neighboring cell. ACTION_UP starts the picked piece along its steps and resets the selection,
 * and visited is kept in line with the piece's steps so dragging back undoes the last step.
 */
package com.pelnetra.cubloid.board;

import android.view.MotionEvent;

import com.pelnetra.cubloid.game.character.PathWalker;
import com.pelnetra.cubloid.platform.Vec3;

import java.util.ArrayList;
import java.util.List;

public class LevelTouchController {
    private final Board board;
    /**
     * Cell indices of the path in order, starting with the piece's own cell. It is kept parallel
     * to currentPiece.steps for backtracking.
     */
    private List<Integer> visited = new ArrayList<Integer>();
    /**
     * Non-null from a successful pick until endPath or clearPath; while set, move events edit its
     * path instead of panning.
     */
    private PathWalker currentPiece;
    /**
     * Cell at the current end of the path; each new step's direction is taken relative to it.
     */
    private int pathX, pathZ;
    /**
     * Last touch position in view units, stored after every event so a move can pan by the
     * difference.
     */
    private float lastX, lastY;

    public LevelTouchController(Board board) {
        this.board = board;
    }

    /**
     * Undoes the board's tilt and rotation on the touch point, moves it to height 2.5 along the
     * view direction, then steps downward, checking the cell under each sample for a piece.
     */
    private final void startPath(float x, float y) {
        final Vec3 down = new Vec3(0, 0, -1) {{
            rotateX(-Board.ISO_ANGLE);
            rotateY(-board.rotation);
        }};
        float offsetX = x - board.centerX();
        float offsetY = y - board.viewHeight / 2.0f - board.panY;
        // Flips y so it grows upward and shifts it by 1.25 times cos(ISO_ANGLE).
        offsetY = -(float)(offsetY - Math.cos(Math.toRadians(Board.ISO_ANGLE)) * 1.25);

        Vec3 origin = new Vec3(offsetX, offsetY, 0);

        origin.rotateX(-Board.ISO_ANGLE);
        origin.rotateY(-board.rotation);
        origin.advanceToY(2.5f, down);
        // Step the touch ray down through the board until it hits a free piece
        while (origin.y > 0.5f) {
            // Each sample moves 11 units along the view direction; the loop ends once origin.y is
            // at most 0.5 or a piece has been picked.
            origin.addScaled(down, 11.0f);
            // Cells are two units wide on a centered grid: with rows 4, x = -1.5 gives floor(2.5 /
            // 2) = cell 1.
            int cellX = (int)Math.floor((origin.x + board.rows) / 2.0f);
            int cellZ = (int)Math.floor((origin.z + board.cols) / 2.0f);
            for (PathWalker piece : board.pieces) {
                if (piece != null) {
                    if (piece.x == cellX && piece.z == cellZ) {
                        // Only a piece that is neither active nor home can be picked. The first
                        // match ends the search.
                        if (!piece.isActive() && !piece.isHome()) {
                            currentPiece = piece;
                            pathX = piece.x;
                            pathZ = piece.z;
                            visited.add(board.indexOf(piece.x, piece.z));
                            board.selectPiece(piece);
                            board.setSelectedColor(piece.colorScheme);
                            break;
                        }
                    }
                }
            }
            if (currentPiece != null) {
                break;
            }
        }
    }

    private final void endPath(float x, float y) {
        if (currentPiece != null) {
            // Starts the piece with whatever steps were collected, even none, then clears the
            // selection so the next touch can pick again.
            currentPiece.start();
            currentPiece = null;
            board.unselectAll();
            board.clearSelection();
            visited.clear();
        }
    }

    private final void extendPath(float x, float y) {
        if (currentPiece == null) {
            // With no piece picked, a drag pans the board by the movement since the previous
            // event.
            board.pan(x - lastX, y - lastY);
        }
        else {
            final Vec3 down = new Vec3(0, 0, -1) {{
                rotateX(-Board.ISO_ANGLE);
                rotateY(-board.rotation);
            }};
            float offsetX = x - board.centerX();
            float offsetY = y - board.viewHeight / 2.0f - board.panY;
            offsetY = -(float)(offsetY - Math.cos(Math.toRadians(Board.ISO_ANGLE)) * 1.25);

            Vec3 origin = new Vec3(offsetX, offsetY, 0);
            origin.rotateX(-Board.ISO_ANGLE);
            origin.rotateY(-board.rotation);
            // Moves the touch ray straight to height 0.5 in one call, instead of stepping through
            // heights as startPath does.
            origin.advanceToY(0.5f, down);
            int cellX = (int)Math.floor((origin.x + board.rows) / 2.0f);
            int cellZ = (int)Math.floor((origin.z + board.cols) / 2.0f);
            // Cells outside the grid and cells the board rejects for this piece are ignored, so
            // the path stays as it was.
            if (cellX < 0 || cellZ < 0 || cellX >= board.rows || cellZ >= board.cols) {
                return;
            }
            if (!board.canStepTo(currentPiece, cellX, cellZ)) {
                return;
            }
            PathWalker.Direction newDirection = PathWalker.Direction.fromDelta(cellX - pathX, cellZ - pathZ);
            // A null direction means the offset from the path end maps to no direction, so no step
            // is added.
            if (newDirection == null) {
                return;
            }
            PathWalker.Direction oppositeDirection = PathWalker.Direction.opposite(newDirection);
            int newIndex = board.indexOf(cellX, cellZ);
            if (currentPiece.steps.size() > 0) {
                // Moving back onto the previous cell removes the last step and its visited entry;
                // visited always holds one more entry than steps, the starting cell.
                if (currentPiece.steps.get(currentPiece.steps.size() - 1) == oppositeDirection) {
                    currentPiece.steps.remove(currentPiece.steps.size() - 1);
                    visited.remove(visited.size() - 1);
                    pathX = cellX;
                    pathZ = cellZ;
                }
                else if (!visited.contains(newIndex)) {
                    if (board.moveLimit <= 0 || board.remainingMoves() > 0) {
                        if (!board.cellAt(pathX, pathZ).colored) {
                            currentPiece.steps.add(newDirection);
                            visited.add(newIndex);
                            pathX = cellX;
                            pathZ = cellZ;
                        }
                    }
                }
            }
            else {
                // The first step skips the visited and colored-cell checks and needs only the move
                // budget.
                if (board.moveLimit <= 0 || board.remainingMoves() > 0) {
                    currentPiece.steps.add(newDirection);
                    visited.add(newIndex);
                    pathX = cellX;
                    pathZ = cellZ;
                }
            }
        }
    }

    /**
     * Unlike endPath, this discards the collected steps without starting the piece.
     */
    public final void clearPath() {
        if (currentPiece != null) {
            currentPiece.steps.clear();
            currentPiece = null;
            board.unselectAll();
            board.clearSelection();
            visited.clear();
        }
    }

    public void onTouch(MotionEvent event) {
        // Scales surface pixels to view units: x 540 on a 1080-wide surface with viewWidth 0.5625
        // gives 0.28125.
        float viewX = event.getX() / board.levelScreen.cubloid.getSurfaceWidth() * board.viewWidth;
        float viewY = event.getY() / board.levelScreen.cubloid.getSurfaceHeight() * board.viewHeight;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new pick is ignored while the board is rotating or a piece is still held.
                if (!board.rotating && currentPiece == null) {
                    startPath(viewX, viewY);
                }
                break;
            case MotionEvent.ACTION_UP:
                endPath(viewX, viewY);
                break;
            case MotionEvent.ACTION_MOVE:
                extendPath(viewX, viewY);
                break;
        }
        // Stored for every action, so the next move pans relative to this point.
        lastX = viewX;
        lastY = viewY;
    }
}
