package com.pelnetra.cubloid.tile;

import com.pelnetra.cubloid.board.Board;
import com.pelnetra.cubloid.game.character.PathWalker;
import com.pelnetra.cubloid.platform.ByteStreams.ByteCursor;
import com.pelnetra.cubloid.render.VertexBatch;
import com.pelnetra.cubloid.render.mesh.CubeModel;
import com.pelnetra.cubloid.scene.ObjectList;

import javax.microedition.khronos.opengles.GL10;

public abstract class Tile {
	
	public static CubeModel topMesh, sideMesh;
	/**
	 * Indexed by cell code, and index 0 is an empty cell that yields null. Entries 1 to 3 must
	 * stay in COLOR1, COLOR2, BOTH order, because ColorTile and ShadedTile pick the shaded tile of
	 * a color as PlayerColor.index + 1.
	 */
	private static final Tile[] tiles = { null,
			new ShadedTile(PlayerColor.COLOR1),
			new ShadedTile(PlayerColor.COLOR2),
			new ShadedTile(PlayerColor.BOTH),
			new GroundTile(), 
			new ColorTile(PlayerColor.COLOR1),
			new ColorTile(PlayerColor.COLOR2), new ColorTile(PlayerColor.BOTH),
			new PulseTile() 
		};

	public enum PlayerColor {
		/**
		 * Indexes 0 to 2 line up with tiles entries 1 to 3.
		 */
		COLOR1(0), COLOR2(1), BOTH(2);

		/**
		 * Shared by every tile of this color and set by Skin.apply; the fields stay 0 until it is
		 * called.
		 */
		public float red, green, blue;
		public final int index;

		PlayerColor(int index) {
			this.index = index;
		}

		public void setRgb(float r, float g, float b) {
			red = r;
			green = g;
			blue = b;
		}
	}

	public final boolean colored;
	public PlayerColor color;

	protected Tile(PlayerColor color, boolean colored) {
		this.color = color;
		this.colored = colored;
	}

	/**
	 * Cloneable tiles come back as fresh clones, so per-cell state such as PulseTile's sprite is
	 * not shared. Other tiles return the one shared instance. An index outside 0..8 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final static Tile fromIndex(int index) {
		return tiles[index] != null ? tiles[index].copy() : null;
	}
	
	public void onRemove(Board board, int x, int y) {
	}

	public static void applyGlColor(GL10 gl, boolean enabled, float r, float g, float b) {		
		// if disabled, partially fade out colors and not opaqueness.
		if (enabled) {
			gl.glColor4f(r, g, b, 1.0f); 					  
		} else {			
			// A disabled tile keeps 0.6 of each channel, e.g. 1.0 becomes 0.6, and alpha stays 1.
			gl.glColor4f(0.6f*r, 0.6f*g, 0.6f*b, 1.0f);			
		}
	}
	
	public static void setColor(boolean enabled, float r, float g, float b) {		
		// if disabled, partially fade out colors and not opaqueness.
		if (enabled) {
			VertexBatch.setColor(r, g, b, 1.0f); 					  
		} else {			
			VertexBatch.setColor(0.6f*r, 0.6f*g, 0.6f*b, 1.0f);			
		}
	}

	// Adds the top mesh and the side faces selected by the flags.
	protected static void drawFaces(boolean xp, boolean xn, boolean zp, boolean zn) {
		// Each side face lies on the cell edge at plus or minus 1, spans y -0.25 to +0.25, and is
		// built from two triangles.
		if (xp) {
			VertexBatch.setNormal(1, 0, 0);
			VertexBatch.addVertex(1, +0.250f, 1);
			VertexBatch.addVertex(1, -0.250f, 1);
			VertexBatch.addVertex(1, -0.250f, -1);

			VertexBatch.addVertex(1, -0.250f, -1);
			VertexBatch.addVertex(1, +0.250f, -1);
			VertexBatch.addVertex(1, +0.250f, 1);
		}
		if (xn) {
			VertexBatch.setNormal(-1, 0, 0);
			VertexBatch.addVertex(-1, +0.250f, -1);
			VertexBatch.addVertex(-1, -0.250f, -1);
			VertexBatch.addVertex(-1, -0.250f, 1);

			VertexBatch.addVertex(-1, -0.250f, 1);
			VertexBatch.addVertex(-1, +0.250f, 1);
			VertexBatch.addVertex(-1, +0.250f, -1);
		}

		VertexBatch.setNormal(0, 1, 0);
		// No normals buffer is passed, so every top vertex takes the upward normal set just above.
		VertexBatch.appendBuffers(topMesh.positions, null, null, null);

		if (zp) {
			VertexBatch.setNormal(0, 0, 1);
			VertexBatch.addVertex(-1, +0.250f, 1);
			VertexBatch.addVertex(-1, -0.250f, 1);
			VertexBatch.addVertex(1, -0.250f, 1);

			VertexBatch.addVertex(1, -0.250f, 1);
			VertexBatch.addVertex(1, +0.250f, 1);
			VertexBatch.addVertex(-1, +0.250f, 1);
		}
		if (zn) {
			VertexBatch.setNormal(0, 0, -1);
			VertexBatch.addVertex(1, +0.250f, -1);
			VertexBatch.addVertex(1, -0.250f, -1);
			VertexBatch.addVertex(-1, -0.250f, -1);

			VertexBatch.addVertex(-1, -0.250f, -1);
			VertexBatch.addVertex(-1, +0.250f, -1);
			VertexBatch.addVertex(1, +0.250f, -1);
		}
	}

	/**
	 * Draw the tile.
	 * 
	 * @param enabled
	 *            draw at full color (faded otherwise)
	 * @param xp
	 *            draw the +x side face?
	 * @param xn
	 *            draw the -x side face?
	 * @param zp
	 *            draw the +z side face?
	 * @param zn
	 *            draw the -z side face?
	 */
	public abstract void render(boolean enabled, boolean xp, boolean xn, boolean zp, boolean zn);

	/**
	 * Lets the tile add its own objects to the scene.
	 */
	public void onAdd(ObjectList scene, int x, int y, ByteCursor cursor) {

	}

	/**
	 * Called once the player stepped into this tile.
	 */
	public void onEnter(Board board, PathWalker piece) {
	}

	/**
	 * Called once the player leaves this tile.
	 */
	public void onLeave(Board board, PathWalker piece) {
	}

	/**
	 * Return a copy of this object (or this object if it is not cloneable).
	 */
	public Tile copy() {
		Tile copy = null;
		try {
			// super.clone makes a shallow copy, so fields are shared references. If it throws,
			// null is returned.
			copy = this instanceof Cloneable ? (Tile) super.clone() : this;
		} catch (Exception e) {
		}
		return copy;
	}

}
