/*
 * Colored tile whose entry calls reachHome on the walker. render batches a white inner square,
 * then the top mesh and chosen side faces in the tile's color.
 */
package com.pelnetra.cubloid.tile;

import com.pelnetra.cubloid.board.Board;
import com.pelnetra.cubloid.game.character.PathWalker;
import com.pelnetra.cubloid.render.VertexBatch;

final public class ColorTile extends Tile {

	public ColorTile(PlayerColor color) {
		super(color, true);
	}

	@Override
	public void onEnter(Board board, PathWalker piece) {
		piece.reachHome();

		if (piece.colorScheme == PathWalker.ColorScheme.COLOR1) {
			board.placeCell(Tile.fromIndex(PlayerColor.COLOR2.index + 1), piece.x, piece.z);
		} else if (piece.colorScheme == PathWalker.ColorScheme.COLOR2) {
			board.placeCell(Tile.fromIndex(PlayerColor.COLOR1.index + 1), piece.x, piece.z);
		}

	}

	@Override
	public void render(boolean enabled, boolean xp, boolean xn, boolean zp, boolean zn) {
		setColor(enabled, 1, 1, 1);		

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

}
