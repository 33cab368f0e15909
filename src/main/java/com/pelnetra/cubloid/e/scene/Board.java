/*
 * Draws a small isometric board of two-colored cells with cubes rolling over it, scaled to fit the
 * box its layout gives it. The constructor fills the grid from a flat list, and setSize picks one
 * uniform scale. draw sets up lighting and the isometric rotation, lets each Conveyor move, flip
 * cells and draw itself, then draws the cells. It then undoes every transform so the caller's
 * matrix comes back unchanged.
 */
package com.pelnetra.cubloid.e.scene;

import static com.pelnetra.cubloid.board.Board.ISO_ANGLE;
import static com.pelnetra.cubloid.board.Board.boardHeight;
import static com.pelnetra.cubloid.board.Board.boardWidth;

import com.pelnetra.cubloid.ui.Screen;
import com.pelnetra.cubloid.ui.Widget;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class Board extends Widget {
	public final List<Conveyor> conveyors = new ArrayList<Conveyor>();
	public final Cell[][] cells;
	private final int rows, columns;
	private final float contentWidth, contentHeight;
	private float scale;

	public Board(final Screen newParent, final int newRows, final int newColumns, final int... newCells) {
		super(newParent);
		cells = new Cell[newRows][newColumns];
		rows = newRows;
		columns = newColumns;

		contentWidth = boardWidth(newRows, newColumns);
		contentHeight = boardHeight(newRows, newColumns);

		for (int i = 0; i < newCells.length; ++i) {
			final int v = newCells[i];
			if (v == 0)
				continue;
			// Zero entries leave the slot null, so that cell is never drawn and flip ignores it.
			cells[i / 3][i % 3] = new Cell(v);
		}
	}

	@Override
	public void setSize(final float newWidth, final float newHeight) {
		// Keeps the content's aspect ratio: content 10 by 5 in a 200 by 200 box gives scale
		// min(20, 40) = 20, and the widget becomes 200 by 100.
		scale = Math.min(newWidth / contentWidth, newHeight / contentHeight);
		super.setSize(scale * contentWidth, scale * contentHeight);
	}

	public void flip(final int x, final int y) {
		final Cell t = cells[x][y];
		if (t != null)
			t.toggle();
	}

	public void addConveyor(final Conveyor newConveyor) {
		conveyors.add(newConveyor);
	}

	@Override
	public void draw(final GL10 gl, final float dt) {
		gl.glTranslatef(centerX, centerY, 0.0f);

		gl.glEnable(GL10.GL_RESCALE_NORMAL);

		// Y is negated because the screen projection runs y downward; rescale-normal keeps lit
		// normals at unit length under this scaling.
		gl.glScalef(scale, -scale, scale);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glEnable(GL10.GL_LIGHTING);

		gl.glRotatef(ISO_ANGLE, 1.0f, 0.0f, 0.0f);
		gl.glRotatef(315.0f, 0.0f, 1.0f, 0.0f);
		gl.glTranslatef(-rows + 1, 0.25f, -columns + 1);

		for (final Conveyor c : conveyors)
			c.draw(gl, dt);

		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);

		gl.glTranslatef(0.0f, -1.25f, 0.0f);
		for (int i = 0; i < rows; ++i) {
			for (int j = 0; j < columns; ++j) {
				if (cells[i][j] != null)
					cells[i][j].draw(gl);
				gl.glTranslatef(0.0f, 0.0f, 2.0f);
			}
			gl.glTranslatef(2.0f, 0.0f, columns * -2.0f);
		}

		// After the row loop x has gained 2 per row and y has lost 1.25, and this translate
		// cancels that together with the earlier offset, returning to the centre before the
		// rotations are reversed.
		gl.glTranslatef(-rows - 1, 1.0f, columns - 1);
		gl.glRotatef(-315.0f, 0.0f, 1.0f, 0.0f);
		gl.glRotatef(-ISO_ANGLE, 1.0f, 0.0f, 0.0f);

		gl.glDisable(GL10.GL_LIGHTING);

		gl.glScalef(1.0f / scale, -1.0f / scale, 1.0f / scale);

		gl.glDisable(GL10.GL_RESCALE_NORMAL);

		gl.glTranslatef(-centerX, -centerY, 0.0f);
	}
}
