package com.pelnetra.cubloid.board;

import android.view.MotionEvent;

import com.pelnetra.cubloid.game.character.PathWalker;
import com.pelnetra.cubloid.platform.Vec3;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns touches into piece paths: a press picks a piece, a drag records steps, and release starts
 * the piece. A drag with no piece pans the board.
 */
public class LevelTouchController {
    private final Board level;
    /**
     * Cell indices of the path in order, starting with the piece's own cell. It is kept parallel
     * to currentPath.steps for backtracking.
     */
    private List<Integer> visited = new ArrayList<Integer>();
    private PathWalker currentPath;
    private int pathX, pathY;
    private float lastX, lastY;

    public LevelTouchController(Board level) {
        this.level = level;
    }

    private final void startPath(float x, float y) {
        // View direction in board space: the inverse of the isometric tilt and the board rotation.
        final Vec3 down = new Vec3(0, 0, -1) {{
            rotateX(-level.ISO_ANGLE);
            rotateY(-level.rotation);
        }};
        float tmpx = x - level.centerX();
        float tmpy = y - level.viewHeight / 2.0f - level.panY;
        // Screen y grows downward and board y upward, hence the sign flip.
        tmpy = -(float)(tmpy - Math.cos(Math.toRadians(level.ISO_ANGLE)) * 1.25);

        Vec3 origin = new Vec3(tmpx, tmpy, 0);

        origin.rotateX(-level.ISO_ANGLE);
        origin.rotateY(-level.rotation);
        origin.advanceToY(2.5f, down);
        // Step the touch ray down through the board until it hits a free piece
        while (origin.y > 0.5f) {
            origin.addScaled(down, 11.0f);
            // Cells are 2 units wide with the board centred on 0. With rows 4, x -3.5 gives
            // floor(0.25) = 0.
            int screenX = (int)Math.floor((origin.x + level.rows) / 2.0f);
            int screenY = (int)Math.floor((origin.z + level.cols) / 2.0f);
            for (PathWalker piece : level.pieces) {
                if (piece != null) {
                    if (piece.x == screenX && piece.z == screenY) {
                        // Only a piece that is neither active nor moving can be picked. The first
                        // match ends the search.
                        if (!piece.isActive() && !piece.isMoving()) {
                            currentPath = piece;
                            pathX = piece.x;
                            pathY = piece.z;
                            visited.add(level.indexOf(piece.x, piece.z));
                            level.selectPiece(piece);
                            level.setSelectedColor(piece.colorScheme);
                            break;
                        }
                    }
                }
            }
            if (currentPath != null) {
                break;
            }
        }
    }

    /**
     * Sets the selected piece going on its recorded steps and resets the selection.
     */
    private final void endPath(float x, float y) {
        if (currentPath != null) {
            currentPath.start();
            currentPath = null;
            level.unselectAll();
            level.clearSelection();
            visited.clear();
        }
    }

    private final void extendPath(float x, float y) {
        if (currentPath == null) {
            // With no piece selected, a drag pans by the change since the previous touch event.
            level.pan(x - lastX, y - lastY);
        }
        else {
            final Vec3 down = new Vec3(0, 0, -1) {{
                rotateX(-level.ISO_ANGLE);
                rotateY(-level.rotation);
            }};
            float tmpx = x - level.centerX();
            float tmpy = y - level.viewHeight / 2.0f - level.panY;
            tmpy = -(float)(tmpy - Math.cos(Math.toRadians(level.ISO_ANGLE)) * 1.25);

            Vec3 origin = new Vec3(tmpx, tmpy, 0);
            origin.rotateX(-level.ISO_ANGLE);
            origin.rotateY(-level.rotation);
            // Intersects the ray with the plane y = 0.5 to find the cell under the finger.
            origin.advanceToY(0.5f, down);
            int screenX = (int)Math.floor((origin.x + level.rows) / 2.0f);
            int screenY = (int)Math.floor((origin.z + level.cols) / 2.0f);
            if (screenX < 0 || screenY < 0 || screenX >= level.rows || screenY >= level.cols) {
                return;
            }
            if (!level.canStepTo(currentPath, screenX, screenY)) {
                return;
            }
            // A null direction means the cell gives no step from the path's end, so it is ignored.
            PathWalker.Direction newDirection = PathWalker.Direction.fromDelta(screenX - pathX, screenY - pathY);
            if (newDirection == null) {
                return;
            }
            PathWalker.Direction oppositeDirection = PathWalker.Direction.opposite(newDirection);
            int newIndex = level.indexOf(screenX, screenY);
            if (currentPath.steps.size() > 0) {
                // Moving back onto the previous cell undoes the last step.
                if (currentPath.steps.get(currentPath.steps.size() - 1) == oppositeDirection) {
                    currentPath.steps.remove(currentPath.steps.size() - 1);
                    visited.remove(visited.size() - 1);
                    pathX = screenX;
                    pathY = screenY;
                }
                else if (!visited.contains(newIndex)) {
                    // A moveLimit of 0 or less means no limit.
                    if (level.moveLimit <= 0 || level.remainingMoves() > 0) {
                        // The path can't grow past a colored cell once it has reached one. The
                        // first step skips this check.
                        if (!level.cellAt(pathX, pathY).colored) {
                            currentPath.steps.add(newDirection);
                            visited.add(newIndex);
                            pathX = screenX;
                            pathY = screenY;
                        }
                    }
                }
            }
            else {
                if (level.moveLimit <= 0 || level.remainingMoves() > 0) {
                    currentPath.steps.add(newDirection);
                    visited.add(newIndex);
                    pathX = screenX;
                    pathY = screenY;
                }
            }
        }
    }

    public final void clearPath() {
        if (currentPath != null) {
            // Unlike endPath, this discards the recorded steps instead of starting the piece.
            currentPath.steps.clear();
            currentPath = null;
            level.unselectAll();
            level.clearSelection();
            visited.clear();
        }
    }

    public void onTouch(MotionEvent event) {
        // Surface pixels to view units. With surface width 1080 and viewWidth 2, x 540 becomes
        // 1.0.
        float finalX = event.getX() / level.levelScreen.cubloid.getSurfaceWidth() * level.viewWidth;
        float finalY = event.getY() / level.levelScreen.cubloid.getSurfaceHeight() * level.viewHeight;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press is ignored while the board rotates or a path is already in progress.
                if (!level.rotating && currentPath == null) {
                    startPath(finalX, finalY);
                }
                break;
            case MotionEvent.ACTION_UP:
                endPath(finalX, finalY);
                break;
            case MotionEvent.ACTION_MOVE:
                extendPath(finalX, finalY);
                break;
        }
        // Stored after every event, so each pan uses only the delta since the last event.
        lastX = finalX;
        lastY = finalY;
    }
}
