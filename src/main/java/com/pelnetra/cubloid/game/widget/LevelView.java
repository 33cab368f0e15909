/*
 * Shows one level as a small isometric 3D preview of its board, and opens that level on a
 * completed tap. The constructor reads the level asset, adds tile scene objects, and appends tile
 * geometry and starting pieces to the static VertexBatch before calling model.build(). The batch
 * is therefore shared state during construction. setSize fits the board into the requested box.
 * draw renders the model and tile objects in a style chosen by the level state, and the press,
 * drag-out and release handlers drive the pulse animation and the launch.
 */
package com.pelnetra.cubloid.game.widget;

import com.pelnetra.cubloid.board.Board;
import com.pelnetra.cubloid.board.LevelScreen;
import com.pelnetra.cubloid.game.character.PathWalker;
import com.pelnetra.cubloid.scene.ObjectList;
import com.pelnetra.cubloid.scene.SceneObject;
import com.pelnetra.cubloid.tile.Tile;
import com.pelnetra.cubloid.tile.Tile.PlayerColor;
import com.pelnetra.cubloid.platform.GameProgress;
import com.pelnetra.cubloid.platform.GeometryBuffers;
import com.pelnetra.cubloid.platform.ByteStreams.ByteCursor;
import com.pelnetra.cubloid.render.VertexBatch;
import com.pelnetra.cubloid.render.mesh.CubeModel;
import com.pelnetra.cubloid.tween.QuadraticTween;
import com.pelnetra.cubloid.tween.SineTween;
import com.pelnetra.cubloid.tween.Tween;
import com.pelnetra.cubloid.ui.Screen;
import com.pelnetra.cubloid.ui.Widget;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class LevelView extends Widget {
	private final GameProgress.LevelState state;
	private final int levelIndex;
	private final int cols, rows;
	private final CubeModel model = new CubeModel(true, true, true);
	private final ObjectList tiles = new ObjectList();
	
	private FloatBuffer padlockQuad;
	
	private final Tween pulseAnimator;
	private final Tween spinAnimator = new SineTween(5.0f, -1);
	
	private boolean touched = false, pressed = false;
	private final float boardWidth, boardHeight;
	private float scale, requestedWidth, requestedHeight;
	
	public LevelView(Screen screen, int levelIndex, GameProgress.LevelState state) throws IOException {
		super(screen);
		this.levelIndex = levelIndex;
		this.state = state;
		pulseAnimator = QuadraticTween.fromEndpoints(0.15f, 0, 0.15f, 1.0f, 0.0f, 0.0f);
		// Starts finished, so nothing pulses until a press or release resets it.
		pulseAnimator.finish();
		
		// Level files are named by index, so level 3 reads levels/level3.txt.
		InputStream stream = screen.owner.cubloid.getAssets().open("levels/level" + levelIndex + ".txt");
		byte[] data = new byte[stream.available()];
		stream.read(data);
		stream.close();
		
		ByteCursor cursor = new ByteCursor(data);
		
		// Starts a fresh shared batch; what is appended from here until model.build() forms this
		// level's geometry.
		VertexBatch.reset(true);
		
		// Level file: grid size, one tile per cell, then the starting characters
		rows = cursor.nextUnsigned();
		// rows is read first; x runs over rows and z over cols everywhere below.
		cols = cursor.nextUnsigned();
		boardWidth = Board.boardWidth(rows, cols);
		boardHeight = Board.boardHeight(rows, cols);
		
		// Centers the board. With rows 4, cell x 0..3 sits at 2x - 3, from -3 to 3.
		VertexBatch.setOffset(-(rows - 1), -1.0f, -(cols - 1));
		
		final Tile grid[][] = new Tile[rows][cols];
		
		int count;
		for (int x = 0; x < rows; x++) {
			for (int z = 0; z < cols; z++) {
				// Each cell holds a tile index, and null marks an empty cell. onAdd receives the
				// cursor and can read extra per-tile values, so cells must be parsed in this
				// order.
				Tile tile = Tile.fromIndex(cursor.nextUnsigned());
				
				if (tile != null) {
					tile.onAdd(tiles, x, z, cursor);
				}
				
				grid[x][z] = tile;
			}
		}
		
		for (int x = 0; x < rows; x++) {
			for (int z = 0; z < cols; z++) {
				Tile tile = grid[x][z];
				
				if (tile != null) {
					// The four flags tell render whether the neighbour toward +x, -x, +z and -z is
					// empty or off the grid.
					tile.render(true,
							x + 1 < rows ? grid[x + 1][z] == null : true,
							x > 0 ? grid[x - 1][z] == null : true,
							z + 1 < cols ? grid[x][z + 1] == null : true,
							z > 0 ? grid[x][z - 1] == null : true);
				}
				
				// The batch offset walks two units per cell along z within a row, then goes back
				// by 2 * cols and over by 2 in x.
				VertexBatch.translate(0.0f, 0.0f, 2.0f);
			}
			
			VertexBatch.translate(2.0f, 0.0f, -2 * cols);
		}
		
		// After the last row the x offset is 2 * rows, so this returns x to the start and lifts
		// the pieces 1.25 units above the tiles.
		VertexBatch.translate(-2 * rows, 1.25f, 0.0f);
		
		count = cursor.nextUnsigned();
		for (int i = 0; i < count; i++) {
			// Each piece entry is a color flag (0 for COLOR1, anything else for COLOR2) followed
			// by its x and z cell.
			if (cursor.nextUnsigned() == 0) {
				Tile.setColor(true, PlayerColor.COLOR1.red, PlayerColor.COLOR1.green, PlayerColor.COLOR1.blue);
			} else {
				Tile.setColor(true, PlayerColor.COLOR2.red, PlayerColor.COLOR2.green, PlayerColor.COLOR2.blue);
			}
			
			int x = cursor.nextUnsigned();
			int z = cursor.nextUnsigned();
			
			VertexBatch.translate(2 * x, 0, 2 * z);
			// Pieces reuse the walker cube mesh, so PathWalker.cubeModel must be set before any
			// LevelView is built.
			VertexBatch.appendMesh(PathWalker.cubeModel);
			VertexBatch.translate(-2 * x, 0, -2 * z);
		}
		
		model.build();
	}
	
	public float getRequestedWidth() {
		return requestedWidth;
	}
	
	@Override
	public void setSize(float width, float height) {
		// Fits while keeping aspect ratio. A 100x60 request for a board 10x5 gives scale 10 and
		// size 100x50. requestedWidth and requestedHeight keep the requested size.
		scale = Math.min(width / boardWidth, height / boardHeight);
		super.setSize(scale * boardWidth, scale * boardHeight);
		requestedWidth = width;
		requestedHeight = height;
		
		if (state == GameProgress.LevelState.LOCKED) {
			// The padlock is at most 30 percent of the requested width and height and keeps its
			// atlas aspect ratio.
			float padlockWidth = Math.min(0.3f * width, Screen.atlas.widthForHeight("padlock", 0.3f * height));
			float padlockHeight = Math.min(0.3f * height, Screen.atlas.heightForWidth("padlock", 0.3f * width));
			padlockQuad = GeometryBuffers.toFloatBuffer(-padlockWidth / 2.0f, -padlockHeight / 2.0f, -padlockWidth / 2.0f, padlockHeight / 2.0f, padlockWidth / 2.0f, padlockHeight / 2.0f, padlockWidth / 2.0f, -padlockHeight / 2.0f);
		}
	}
	
	public void copyStateFrom(LevelView other) {
		// Copies only the spin phase, so the two views spin in step.
		spinAnimator.elapsed = other.spinAnimator.elapsed;
	}

	@Override
	public void draw(GL10 gl, float dt) {
		pulseAnimator.advance(dt);
		spinAnimator.advance(dt);
		
		gl.glTranslatef(centerX, centerY, 0.0f);
		gl.glEnable(GL11.GL_RESCALE_NORMAL);
		// While pressed, the view shrinks by 6.5 percent of the pulse value, so a value of 1 gives
		// 0.935. After release, an unfinished pulse scales by (value - 1) * 0.065 + 1. The
		// matching branch near the end divides the same factor out, so pressed must not change
		// during draw.
		if (pressed) {
			gl.glScalef(1.0f - pulseAnimator.currentValue() * 0.065f,  1.0f - pulseAnimator.currentValue() * 0.065f, 1.0f);
		} else if (!pulseAnimator.isFinished() && !pressed) {
			gl.glScalef((pulseAnimator.currentValue() - 1.0f) * 0.065f + 1.0f,  (pulseAnimator.currentValue() - 1.0f) * 0.065f + 1.0f, 1.0f);
		}
		
		// Mirrors y while scaling board units by the fitted scale; the inverse comes after the
		// board is drawn.
		gl.glScalef(scale, -scale, scale);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// Locked levels ignore per-vertex colors and draw the model in plain black.
		if (state == GameProgress.LevelState.LOCKED) {
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			gl.glColor4f(0, 0, 0, 1);
		} else {
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		}
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glEnable(GL10.GL_LIGHTING);
		
		gl.glRotatef(Board.ISO_ANGLE,  1.0f, 0.0f, 0.0f);
		if (state == GameProgress.LevelState.PASSED) {
			// Passed levels rock around the 315 degree view by five degrees per unit of spin
			// value. The current level instead grows by 10 percent per unit.
			gl.glRotatef(315.0f + spinAnimator.currentValue() * 5.0f,  0.0f, 1.0f, 0.0f);
		} else {
			gl.glRotatef(315.0f, 0.0f, 1.0f, 0.0f);
		}
		if (state == GameProgress.LevelState.CURRENT) {
			float scale = (1.0f + spinAnimator.currentValue() * 0.1f);
			gl.glScalef(scale, scale, scale);
		}
		
		model.draw(gl, GL10.GL_TRIANGLES);

		if (tiles.objects.size() > 0) {
			if (state != GameProgress.LevelState.LOCKED) {
				// The color array is switched off before the tile objects draw; for locked levels
				// it is already off.
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			}

			// Uses the same centering offset as the baked geometry, so objects placed by grid cell
			// line up with it.
			gl.glTranslatef(-(rows - 1), -1.0f, -(cols - 1));
			for (SceneObject object : tiles.objects) {
				if (state == GameProgress.LevelState.LOCKED) {
					object.drawBody(gl, dt);
				} else {
					object.draw(gl, dt);
				}
			}
			gl.glTranslatef(rows - 1, 1.0f, cols - 1);
		}
		
		if (state == GameProgress.LevelState.CURRENT) {
			float scale = 1.0f / (1.0f + spinAnimator.currentValue() * 0.1f);
			gl.glScalef(scale, scale, scale);
		}
		
		if (state == GameProgress.LevelState.PASSED) {
			gl.glRotatef(-315.0f - spinAnimator.currentValue() * 5.0f,  0.0f, 1.0f, 0.0f);
		} else {
			gl.glRotatef(-315.0f, 0.0f, 1.0f, 0.0f);
		}
		gl.glRotatef(-Board.ISO_ANGLE,  1.0f, 0.0f, 0.0f);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		
		gl.glScalef(1.0f / scale, -1.0f / scale, 1.0f / scale);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		if (pressed) {
			gl.glScalef(1.0f / (1.0f - pulseAnimator.currentValue() * 0.065f), 1.0f / (1.0f - pulseAnimator.currentValue() * 0.065f), 1.0f);
		} else if (!pulseAnimator.isFinished() && !pressed) {
			gl.glScalef(1.0f / ((pulseAnimator.currentValue() - 1.0f) * 0.065f + 1.0f), 1.0f / ((pulseAnimator.currentValue() - 1.0f) * 0.065f + 1.0f), 1.0f);
		}

		gl.glDisable(GL11.GL_RESCALE_NORMAL);

		if (state == GameProgress.LevelState.LOCKED) {
			// Clearing depth keeps the 3D board just drawn from hiding the padlock.
			gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 0.75f);
			Screen.atlas.bind(gl, "padlock");
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, padlockQuad);
			gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
		}
		gl.glTranslatef(-centerX, -centerY, 0.0f);
	}
	
	public float getRequestedHeight() {
		return requestedHeight;
	}
	
	@Override
	public boolean onPress(float x, float y) {
		// Only a press inside the view sets touched and pressed and restarts the pulse.
		if (containsPoint(x, y)) {
			touched = true;
			pressed = true;
			pulseAnimator.reset();
		}
		
		return touched;
	}
	
	@Override
	public boolean onDragOut(float x, float y) {
		// Dragging out cancels the press but keeps touched, so the later release is still consumed
		// without opening the level.
		if (!containsPoint(x, y) && pressed) {
			pressed = false;
			pulseAnimator.reset();
		}
		
		return touched;
	}
	
	@Override
	public boolean onRelease(float x, float y) {
		// A release opens the level only while still pressed and not locked. An IOException from
		// LevelScreen leaves the current screen in place.
		boolean touched = this.touched;
		this.touched = false;
		
		if (pressed) {
			if (state != GameProgress.LevelState.LOCKED) {
				try {
					screen.owner.cubloid.setNextScreen(new LevelScreen(screen.owner.cubloid, levelIndex));
				} catch (IOException e) {
				}
			}
			
			pressed = false;
			pulseAnimator.reset();
			// Reports the release as handled whenever a press was still active.
			touched = true;
		}
		
		return touched;
	}
}
