/*
 * Moves a cube around a fixed loop of directions on a Board, flipping each cell it lands on. draw
 * both advances the walk and renders the cube, so the walk only moves while it is being drawn.
 */
package com.pelnetra.cubloid.e.scene;

import static com.pelnetra.cubloid.game.character.PathWalker.cubeModel;

import com.pelnetra.cubloid.game.character.PathWalker.ColorScheme;
import com.pelnetra.cubloid.game.character.PathWalker.Direction;
import com.pelnetra.cubloid.tile.Tile;
import com.pelnetra.cubloid.tile.Tile.PlayerColor;
import com.pelnetra.cubloid.tween.QuadraticTween;
import com.pelnetra.cubloid.tween.Tween;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class Conveyor {
	public final List<Direction> steps = new ArrayList<Direction>();
	/**
	 * Field initializers run before the constructor fills steps, so this is always 0.
	 */
	public int index = steps.size();
	private final Tween timer = new QuadraticTween(0.4f, -1, 0.0f, 90.0f);
	private final Board board;
	public final ColorScheme color;
	private int x, z;

	public Conveyor(final Board newBoard, final ColorScheme newColor,
			final int newOriginX, final int newOriginZ, final Direction... newSteps) {
		board = newBoard;
		color = newColor;
		x = newOriginX;
		z = newOriginZ;

		for (final Direction dir : newSteps)
			steps.add(dir);
	}

	private void applyColor(final GL10 gl) {
		switch (color) {
		case COLOR1:
			Tile.applyGlColor(gl, true, PlayerColor.COLOR1.red, PlayerColor.COLOR1.green, PlayerColor.COLOR1.blue);
			break;
		case COLOR2:
			Tile.applyGlColor(gl, true, PlayerColor.COLOR2.red, PlayerColor.COLOR2.green, PlayerColor.COLOR2.blue);
			break;
		}
	}

	public void draw(final GL10 gl, final float dt) {
		// While the timer is at zero and the walk is at its first step, the cell under the cube is
		// flipped.
		if (timer.elapsed == 0.0f && index == 0)
			board.flip(x, z);

		// Advance along our path and update flipped tiles.
		for (int i = (int)Math.floor((timer.elapsed + dt) / timer.period); i-- > 0;) {
			// Takes one step per full period crossed: with a period of 0.4, elapsed 0.3 plus dt
			// 0.15 gives floor(1.125) = 1 step, and index wraps to 0 after the last step.
			final Direction dir = steps.get(index);

			x += dir.dx;
			z += dir.dz;

			board.flip(x, z);

			if (++index >= steps.size())
				index = 0;
		}

		timer.advance(dt);

		applyColor(gl);

		// Cells sit 2 units apart, matching Board's grid step; the rotation for the current step
		// is applied before the cube and reversed after it.
		gl.glTranslatef(x * 2, 0.0f, z * 2);

		steps.get(index).drawRotated(gl, timer.currentValue());
		cubeModel.draw(gl, GL10.GL_TRIANGLES);
		steps.get(index).drawRotated(gl, -timer.currentValue());

		gl.glTranslatef(-x * 2, 0.0f, -z * 2);
	}
}
