/*
 * Base for objects drawn at integer grid cells of a board. Subclasses implement draw and drawBody,
 * and update does nothing unless overridden.
 */
package com.pelnetra.cubloid.scene;

import com.pelnetra.cubloid.board.Board;
import com.pelnetra.cubloid.game.character.PathWalker;

import javax.microedition.khronos.opengles.GL10;

public abstract class SceneObject {

    public int gridX, gridY;
    public final Board board;

    public SceneObject(Board board, int x, int y)
    {
        this.board = board;

        this.gridX = x;
        this.gridY = y;
    }

    public abstract void draw(GL10 gl, float delta);
    public abstract void drawBody(GL10 gl, float delta);
    public void update(PathWalker piece) {
    }
}
