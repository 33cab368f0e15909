/*
 * Tile created with PlayerColor.BOTH whose entry calls reachHome. It batches only a white inner
 * square. Its top and sides come from a PulseObject that onAdd puts in the scene's list and
 * onRemove takes out of the board's list. Because it implements Cloneable, Tile.copy returns a
 * clone, so each placed tile keeps its own sprite.
 */
package com.pelnetra.cubloid.tile;

import com.pelnetra.cubloid.board.Board;
import com.pelnetra.cubloid.game.character.PathWalker;
import com.pelnetra.cubloid.platform.ByteStreams.ByteCursor;
import com.pelnetra.cubloid.render.VertexBatch;
import com.pelnetra.cubloid.scene.ObjectList;
import com.pelnetra.cubloid.scene.SceneObject;
import com.pelnetra.cubloid.tween.SineTween;
import com.pelnetra.cubloid.tween.Tween;

import javax.microedition.khronos.opengles.GL10;

public class PulseTile extends Tile implements Cloneable {

	public static final class PulseObject extends SceneObject {

		private final Tween wave = new SineTween(2, -1);
		private final Tile owner;

		public PulseObject(Board board, Tile owner, int x, int y) {
			super(board, x, y);
			this.owner = owner;
		}

		private void applyColor(GL10 gl) {
			// p = 0 gives COLOR2, p = 1 gives COLOR1, and 0.5 gives their midpoint. A scene that
			// is not a Board leaves board null, so the object draws at full color.
			float p = (wave.currentValue() + 1) / 2;
			
			boolean enabled = board == null ? true : board.matchesSelected(PlayerColor.BOTH);
			Tile.applyGlColor(gl, enabled, 
					p * PlayerColor.COLOR1.red + (1 - p) * PlayerColor.COLOR2.red,
					p * PlayerColor.COLOR1.green + (1 - p) * PlayerColor.COLOR2.green,
					p * PlayerColor.COLOR1.blue + (1 - p) * PlayerColor.COLOR2.blue);
		}

		@Override
		public void draw(GL10 gl, float delta) {
			// The color is set before drawBody advances the wave, so it uses the previous frame's
			// value.
			applyColor(gl);
			drawBody(gl, delta);
		}

		@Override
		public void drawBody(GL10 gl, float delta) {
			wave.advance(delta);
			gl.glTranslatef(gridX*2, 0, gridY*2);

			gl.glNormal3f(0, 1, 0);
			// With the normal array off, GL uses the fixed upward normal for the top mesh. The
			// array is enabled again for the side mesh.
			gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
			Tile.topMesh.draw(gl, GL10.GL_TRIANGLES);
			gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);

			Tile.sideMesh.draw(gl, GL10.GL_TRIANGLES);

			gl.glTranslatef(-gridX*2, 0, -gridY*2);
		}
	}
	
	private SceneObject sprite;
	
	public PulseTile() {
		super(PlayerColor.BOTH, true);
	}
	
	@Override
	public void onRemove(Board board, int x, int y) {
		board.objects.remove(sprite);
	}
	
	@Override
	public void onEnter(Board board, PathWalker piece) {
		piece.reachHome();
	}

	@Override
	public void onAdd(ObjectList scene, int x, int y, ByteCursor cursor) {
		sprite = new PulseObject(scene instanceof Board ? (Board) scene : null, 
				this, x, y);
		scene.objects.add(sprite);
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
	}

}
