/*
 * Tile of one player color that batches its inner square at 90 percent of that color and its faces
 * at full color, faded when disabled.
 */
package com.pelnetra.cubloid.tile;

import com.pelnetra.cubloid.board.Board;
import com.pelnetra.cubloid.game.character.PathWalker;
import com.pelnetra.cubloid.render.VertexBatch;

final public class ShadedTile extends Tile {

	public ShadedTile(PlayerColor color) {
		super(color, false);
	}

	@Override
	public void render(boolean enabled, boolean xp, boolean xn, boolean zp, boolean zn) {
		setColor(enabled, 0.9f * color.red, 0.9f * color.green, 0.9f * color.blue);
		
		VertexBatch.setNormal(0, 1, 0);
		VertexBatch.addVertex(-0.6f, +0.250f, -0.6f);
		VertexBatch.addVertex(-0.6f, +0.250f, +0.6f);
		VertexBatch.addVertex(+0.6f, +0.250f, +0.6f);

		VertexBatch.addVertex(+0.6f, +0.250f, +0.6f);
		VertexBatch.addVertex(+0.6f, +0.250f, -0.6f);
		VertexBatch.addVertex(-0.6f, +0.250f, -0.6f);

		setColor(enabled, color.red, color.green, color.blue);
		drawFaces(xp, xn, zp, zn);
	}
	
	@Override
	public void onLeave(Board board, PathWalker piece) {
		if (piece.colorScheme == PathWalker.ColorScheme.COLOR1) {
			board.placeCell(Tile.fromIndex(PlayerColor.COLOR2.index + 1), piece.x, piece.z);
		} else if (piece.colorScheme == PathWalker.ColorScheme.COLOR2) {
			board.placeCell(Tile.fromIndex(PlayerColor.COLOR1.index + 1), piece.x, piece.z);
		}

	}

}
