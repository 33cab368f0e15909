/*
 * One board tile holding a color index, drawn as a lit block with a slightly darker flat square on
 * top.
 */
package com.pelnetra.cubloid.e.scene;

import static com.pelnetra.cubloid.tile.Tile.sideMesh;
import static com.pelnetra.cubloid.tile.Tile.topMesh;

import com.pelnetra.cubloid.tile.Tile.PlayerColor;
import com.pelnetra.cubloid.platform.GeometryBuffers;

import javax.microedition.khronos.opengles.GL10;

public class Cell {
	private int colorIdx;

	public Cell(final int newColorIdx) {
		colorIdx = newColorIdx;
	}

	public void toggle() {
		// 1 becomes 2 and any other value becomes 1, so after one toggle the index is always 1 or
		// 2.
		colorIdx = (colorIdx == 1) ? 2 : 1;
	}

	public void draw(final GL10 gl) {
		if (colorIdx == 1)
			gl.glColor4f(PlayerColor.COLOR1.red, PlayerColor.COLOR1.green, PlayerColor.COLOR1.blue, 1.0f);
    	else
			gl.glColor4f(PlayerColor.COLOR2.red, PlayerColor.COLOR2.green, PlayerColor.COLOR2.blue, 1.0f);

		// With the normal array off, the top face takes this fixed up normal, while the sides use
		// the mesh's own normals.
		gl.glNormal3f(0.0f, 1.0f, 0.0f);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		topMesh.draw(gl, GL10.GL_TRIANGLES);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		sideMesh.draw(gl, GL10.GL_TRIANGLES);

		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		if (colorIdx == 1)
			gl.glColor4f(PlayerColor.COLOR1.red * 0.9f, PlayerColor.COLOR1.green * 0.9f, PlayerColor.COLOR1.blue * 0.9f, 1.0f);
    	else
			gl.glColor4f(PlayerColor.COLOR2.red * 0.9f, PlayerColor.COLOR2.green * 0.9f, PlayerColor.COLOR2.blue * 0.9f, 1.0f);
		
		// Draw false shadow.
		float x1 = -0.6f, x2 = -0.6f, x3 = 0.6f, x4 = 0.6f,
			  y1 = 0.25f, y2 = 0.25f, y3 = 0.25f, y4 = 0.25f,
			  z1 = -0.6f, z2 = 0.6f, z3 = 0.6f, z4 = -0.6f;
		
		// The shadow square spans 1.2 units at height 0.25 in 90 percent of the tile's color, and
		// it replaces the vertex pointer the meshes set.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, GeometryBuffers.toFloatBuffer(x1, y1, z1, x2, y2, z2, 
				x3, y3, z3, x4, y4, z4));
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
	}
}
