/*
 * Ground tile created with PlayerColor.BOTH. It batches a light grey inner square, then the top
 * mesh and chosen side faces in white, dimmed when disabled.
 */
package com.pelnetra.cubloid.tile;

import com.pelnetra.cubloid.render.VertexBatch;

public final class GroundTile extends Tile {

	public GroundTile() {
		super(PlayerColor.BOTH, false);
	}

	@Override
	public void render(boolean enabled, boolean xp, boolean xn, boolean zp, boolean zn) {
		setColor(enabled, 0.9f, 0.9f, 0.9f);		

		VertexBatch.setNormal(0, 1, 0);
		VertexBatch.addVertex(-0.6f, +0.250f, -0.6f);
		VertexBatch.addVertex(-0.6f, +0.250f, +0.6f);
		VertexBatch.addVertex(+0.6f, +0.250f, +0.6f);

		VertexBatch.addVertex(+0.6f, +0.250f, +0.6f);
		VertexBatch.addVertex(+0.6f, +0.250f, -0.6f);
		VertexBatch.addVertex(-0.6f, +0.250f, -0.6f);
		
		setColor(enabled, 1, 1, 1);
		drawFaces(xp, xn, zp, zn);
	}

}
