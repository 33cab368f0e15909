package com.pelnetra.cubloid.board;

import android.view.MotionEvent;
import android.widget.Toast;

import com.pelnetra.cubloid.R;
import com.pelnetra.cubloid.game.widget.CounterView;
import com.pelnetra.cubloid.scene.ObjectList;
import com.pelnetra.cubloid.scene.SceneObject;
import com.pelnetra.cubloid.tile.Tile;
import com.pelnetra.cubloid.game.character.PathWalker;
import com.pelnetra.cubloid.screen.Level;
import com.pelnetra.cubloid.platform.ByteStreams.ByteCursor;
import com.pelnetra.cubloid.render.VertexBatch;
import com.pelnetra.cubloid.render.mesh.CubeModel;
import com.pelnetra.cubloid.tween.QuadraticTween;
import com.pelnetra.cubloid.tween.Tween;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * Level grid of tiles and walking pieces, with board rotation, panning and end-of-game checks.
 */
public final class Board extends ObjectList {

	public static enum GameState {
		/** Game is not finished */
		PROGRESS,
		/** Player won level */
		WIN,
		/** Player lost level */
		LOSE;
		
		public static final GameState resolve(boolean allPiecesHome, boolean moveLimitReached, boolean stuck) {
			// Bringing the last needed piece home wins even if the move limit is also reached or a
			// piece is stuck.
			return allPiecesHome ? GameState.WIN : (moveLimitReached || stuck) ? GameState.LOSE : GameState.PROGRESS;
		}
	}
	/** Angle of isometric visualization (Angle between vertical and camera). */
	public static final float ISO_ANGLE = (float) Math.toDegrees(Math.atan(1.0 / Math.sqrt(2)));
	/** Dimensions of level */
	protected final int rows, cols;
	/** Back-reference to level screen */
	public final LevelScreen levelScreen;
	/** Index of this level */
	public final int levelIndex;
	/** Rotation angle */
	public float rotation = 315;
	/** Rotation animation */
	private final Tween rotationAnim = QuadraticTween.fromEndpoints(0.3f, 0, 0.3f, 90, 0, 0);
	/** Is currently rotating */
	public boolean rotating = false;
	/** Color selected by user */
	private PathWalker.ColorScheme selectedColor;
	/** Touch controller */
	protected final LevelTouchController touchHandler;
	/** Cell contents */
	private final Tile[][] cells;
	/** Final unrotated view dimensions */
	public float viewWidth, viewHeight;
	/** Panning limits */
	protected float maxPanX = 0, maxPanY = 0;
	/** Pan from center of actual view */
	protected float panX = 0, panY = 0;
	/** Number of moves performed */
	public int moves = 0;
	/** Maximum allowed moves */
	public final int moveLimit;
	/** Grid cube model */
	private final CubeModel cubeModel = new CubeModel(true, true, true);
	/** Game paths */
	protected final PathWalker[] pieces;
	private GameState state = GameState.PROGRESS;
	/**
	 * The pieces still to bring home; checkEnd reports a win once this reaches zero.
	 */
	public int piecesToGo;
	
	public Board(final LevelScreen levelScreen, final int levelIndex) throws IOException {
		this.touchHandler = new LevelTouchController(this);
		this.levelScreen = levelScreen;
		this.levelIndex = levelIndex;
		// For example, levelIndex 3 opens "levels/level3.txt".
		InputStream is = levelScreen.cubloid.getAssets().open("levels/level" + levelIndex + ".txt");
		final byte[] buf = new byte[is.available()];
		is.read(buf);
		is.close();
		// Read order: rows, cols, one tile index per cell in row-major order (non-null tiles read
		// their own data), piece count, three values per piece, move limit, pieces to bring home.
		final ByteCursor cur = new ByteCursor(buf);

		rows = cur.nextUnsigned();
		cols = cur.nextUnsigned();
		
		cells = new Tile[rows][cols];
		
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				Tile cell = Tile.fromIndex(cur.nextUnsigned());
				if (cell != null) { // Cell is not null
					cell.onAdd(this, row, col, cur);
				}
				cells[row][col] = cell;
			}
		}

		pieces = new PathWalker[cur.nextUnsigned()];
		for (int i = 0; i < pieces.length; i++) {
			// Java evaluates arguments left to right, so the colour flag (0 gives COLOR1, anything
			// else COLOR2) is read before the other two values.
			pieces[i] = new PathWalker(this, i, cur.nextUnsigned() == 0 ? PathWalker.ColorScheme.COLOR1
				: PathWalker.ColorScheme.COLOR2, cur.nextUnsigned(), cur.nextUnsigned());
		}

		moveLimit = cur.nextUnsigned();
		// Zero means one per piece, e.g. 3 pieces give 3. Otherwise the value just read is reused.
		this.piecesToGo = cur.nextUnsigned() == 0 ? pieces.length : cur.currentUnsigned();
	}

	/**
	 * Check if player color matches path.
	 * 
	 * @param playerColor Player color
	 * @param color Path color
	 * @return True if player color matches path color
	 */
	public static boolean colorMatches(Tile.PlayerColor playerColor, PathWalker.ColorScheme color) {
		// The colour BOTH matches either colour scheme.
		return (playerColor.index == Tile.PlayerColor.BOTH.index || playerColor.index == color.colorIndex);
	}

	/**
	 * Check if given cell's color matches given color.
	 * 
	 * @param cell Cell
	 * @param color Color scheme to test for
	 * @return True if cell's color is same as color, False if otherwise
	 */
	public static boolean tileMatches(final Tile cell, PathWalker.ColorScheme color) {
		return cell == null ? false : colorMatches(cell.color, color);
	}

	/**
	 * Get width of board when rotated 315 degrees.
	 * 
	 * @param rows board rows
	 * @param cols board columns
	 * @return Final board dimension after rotation by 315 degrees.
	 */
	public static final float boardWidth(final int rows, final int cols) {
		// Cells are 2 units wide, so this equals (rows + cols) * √2. A 4x4 board gives about
		// 11.31.
		return (float) (Math.abs(rows * 2 * Math.cos(Math.toRadians(315))) + Math.abs(cols * 2 * Math.sin(Math
			.toRadians(315))));
	}

	/**
	 * Calculate isometric height of board.
	 * 
	 * @param rows board rows
	 * @param cols board columns
	 * @return Final board dimension after tilting by the isometric angle and
	 *         rotation by 315 degrees.
	 */
	public static final float boardHeight(final int rows, final int cols) {
		// Equals sin(ISO_ANGLE) * boardWidth + 2.5 * cos(ISO_ANGLE). A 4x4 board gives about 6.53
		// + 2.04 = 8.57.
		return (float) (Math.abs(cols * 2 * Math.sin(Math.toRadians(ISO_ANGLE)) * Math.cos(Math.toRadians(315)))
			+ Math.abs(rows * 2 * Math.sin(Math.toRadians(ISO_ANGLE)) * Math.sin(Math.toRadians(315))) + Math
			.abs(5.0 / 2 * Math.cos(Math.toRadians(ISO_ANGLE))));
	}

	/**
	 * Check if any piece has valid moves.
	 * 
	 * @return True if no piece has valid moves.
	 */
	private boolean noPieceCanMove() {
		// Pieces at home and removed ones are skipped, so with no idle pieces this returns true.
		boolean stuck = true;
		for (PathWalker piece : pieces) {
			if (piece != null && !piece.isHome()) {
				if (canPlaceAt(piece.x - 1, piece.z, piece.colorScheme) || canPlaceAt(piece.x + 1, piece.z,
					piece.colorScheme) || canPlaceAt(piece.x, piece.z - 1, piece.colorScheme) || canPlaceAt(piece.x,
					piece.z + 1, piece.colorScheme)) {
					stuck = false;
					break;
				}
			}
		}
		return stuck;
	}

	private void rebuildGrid() {
		VertexBatch.reset(true);
		// With cells 2 units apart, this offset centres the grid on the origin. For example, 3
		// rows span x from -2 to 2.
		VertexBatch.setOffset(-(rows - 1), 0, -(cols - 1));
		if (selectedColor == null) {
			for (int row = 0; row < rows; row++) {
				for (int col = 0; col < cols; col++) {
					Tile c = cells[row][col];
					if (c != null) {
						// Short-circuiting checks the edge before indexing a neighbour. A missing
						// or out-of-range neighbour exposes that face.
						c.render(true, row + 1 >= rows || cells[row + 1][col] == null, row <= 0
							|| cells[row - 1][col] == null, col + 1 >= cols || cells[row][col + 1] == null, col <= 0
							|| cells[row][col - 1] == null);
					}
					VertexBatch.translate(0, 0, 2);
				}
				// Moves to the next row and rewinds z over the cols cells just walked.
				VertexBatch.translate(2, 0, -2 * cols);
			}
		} else {
			for (int row = 0; row < rows; row++) {
				for (int col = 0; col < cols; col++) {
					final Tile c = cells[row][col];
					if (c != null) {
						c.render(matchesSelected(c.color), row + 1 >= rows || cells[row + 1][col] == null, row <= 0
							|| cells[row - 1][col] == null, col + 1 >= cols || cells[row][col + 1] == null, col <= 0
							|| cells[row][col - 1] == null);
					}
					VertexBatch.translate(0, 0, 2);
				}
				VertexBatch.translate(2, 0, -2 * cols);
			}
		}
		cubeModel.build();
	}
	
	public int indexOf(int row, int col) {
		// Row-major index. For example, cols 5, row 2, col 3 gives 13.
		return cols * row + col;
	}
	
	public GameState getState() {
		return state;
	}
	
	/**
	 * Pan view. Limits will be respected.
	 * 
	 * @param x delta x
	 * @param y delta y
	 */
	public void pan(float x, float y) {
		// Each axis is clamped to [-maxPan, maxPan].
		if (panX + x > 0) {
			if (panX + x > maxPanX) {
				panX = maxPanX;
			} else {
				panX += x;
			}
		} else if (panX + x < 0) {
			if (panX + x < -maxPanX) {
				panX = -maxPanX;
			} else {
				panX += x;
			}
		}

		if (panY + y > 0) {
			if (panY + y > maxPanY) {
				panY = maxPanY;
			} else {
				panY += y;
			}
		} else if (panY + y < 0) {
			if (panY + y < -maxPanY) {
				panY = -maxPanY;
			} else {
				panY += y;
			}
		}

	}

	/**
	 * Remove a piece from the board.
	 * 
	 * @param pathId Index of the piece.
	 */
	public void removePiece(int pathId) {
		// A removed piece leaves null, which every loop over pieces skips.
		pieces[pathId] = null;
	}

	public void onTouchEvent(final MotionEvent evt) {
		touchHandler.onTouch(evt);
	}

	public void setSelectedColor(final PathWalker.ColorScheme color) {
		selectedColor = color;
		rebuildGrid();
	}

	public void selectPiece(final PathWalker piece) {
		for (PathWalker p : pieces) {
			if (p != null) {
				if (p == piece) {
					p.lit = true;
				} else {
					p.lit = false;
				}
			}
		}
	}
	
	public void placeCell(final Tile cell, final int x, final int z) {
		// Index bounds: cellAt tolerates out-of-range coordinates, but the array store below does
		// not.
		final Tile oldCell = cellAt(x, z);
		if(oldCell != null) {
			oldCell.onRemove(this, x, z);
		}
		cell.onAdd(this, x, z, null);
		cells[x][z] = cell;
		rebuildGrid();
	}

	public synchronized void draw(GL10 gl, float delta) {
		if (this.rotating) {
			rotationAnim.advance(delta);
			if (rotationAnim.isFinished()) {
				// The reset and the 90-degree step happen in the same frame, so the drawn angle
				// stays continuous. For example, 315 becomes 45.
				rotationAnim.reset();
				this.rotating = false;
				rotation = (rotation + 90) % 360;
			}
		}
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Orthographic view of viewWidth x viewHeight units, with depth ±50.
		gl.glOrthof(0, viewWidth, 0, viewHeight, -50f, 50f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glTranslatef(centerX(), centerY(), 0);
		gl.glRotatef(ISO_ANGLE, 1, 0, 0);
		gl.glRotatef(rotation + rotationAnim.currentValue(), 0, 1, 0);
		// Centres the grid on the origin so the rotation spins about the board's middle. Pieces
		// sit 0.25 above it.
		gl.glTranslatef(-(rows - 1), 0.25f, -(cols - 1));

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	    gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	    gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);

		for (PathWalker piece : pieces) {
			if (piece != null) {
				piece.draw(gl, delta);
			}
		}
		
		// Tiles sit 1.25 below the pieces, which is 1 below the grid plane.
		gl.glTranslatef(0, -1.25f, 0);
		
		// Draw tile models
		for (SceneObject tileModel : objects) {
			tileModel.draw(gl, delta);
		}
		
		// Undoes the grid offset, because the cube model already had that offset applied when it
		// was built.
		gl.glTranslatef(rows - 1, 0, cols - 1);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		cubeModel.draw(gl, GL10.GL_TRIANGLES);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}
	
	public void refresh(GL10 gl, Level scene) {
		rebuildGrid();
	}

	/**
	 * Test if a path can be placed at x z.
	 * 
	 * @param x X coordinate
	 * @param z Z coordinate
	 * @param color Color of player's path
	 * @return True if can, False if otherwise
	 */
	public boolean canPlaceAt(int x, int z, PathWalker.ColorScheme color) {
		final PathWalker p = pieceAt(x, z);

		// An occupied cell is allowed only if its piece is active or home.
		return p == null ? tileMatches(cellAt(x, z), color) : (p.isActive() || p.isHome()) ? tileMatches(cellAt(x, z),
			color) : false;
	}

	/**
	 * Check if a path (piece) can move to a cell.
	 * 
	 * @param piece Path moving
	 * @param x x coordinate
	 * @param z z coordinate
	 * @return True if it can move there, False if otherwise
	 */
	public boolean canStepTo(final PathWalker piece, int x, int z) {
		boolean free = false;
		if (cellAt(x, z) != null) {
			if (colorMatches(cells[x][z].color, piece.colorScheme)) {
				free = true;
				// Blocked by another piece's cell or by any cell still ahead on an active piece's
				// planned path.
				pieces: for (PathWalker p : pieces) {
					if(p == null || p == piece) continue;
					int lx = p.x, lz = p.z;
					if (x == lx && z == lz) {
						free = false;
						break;
					}
					if (p.isActive()) {
						for (int i = p.stepIndex; i < p.steps.size(); i++) {
							PathWalker.Direction d = p.steps.get(i);
							lx += d.dx;
							lz += d.dz;
							if (x == lx && z == lz) {
								free = false;
								break pieces;
							}
						}
					}
				}
			}
		}
		return free;
	}
	
	/**
	 * Test if a player color matches this board's current selected color.
	 * 
	 * @param color player color
	 * @return True if matches, False if otherwise.
	 */
	public boolean matchesSelected(Tile.PlayerColor color) {
		return colorMatches(color, selectedColor);
	}

	/**
	 * Get cell at x z.
	 * 
	 * @param x X coordinate.
	 * @param z Z coordinate.
	 * @return Cell at x z or null if there's nothing there.
	 */
	public Tile cellAt(int x, int z) {
		// Out-of-range coordinates give null, so callers can test neighbours past the edge.
		return (x < 0 || x >= rows || z < 0 || z >= cols) ? null : cells[x][z];
	}

	/**
	 * Check if game has finished and notify user.
	 */
	public void checkEnd() {
		final boolean someWalkerStuck = noPieceCanMove();
		// A move limit of zero or less means unlimited.
		final GameState state = GameState.resolve(piecesToGo == 0, moveLimit > 0 && moveLimit - moves <= 0, someWalkerStuck);
		this.state = state;
		if (state != GameState.PROGRESS) {
			touchHandler.clearPath();
			CounterView stepsCounter = (CounterView) levelScreen.pauseScene.getWidget("default", "stepsCounter");
			if(stepsCounter != null)
				stepsCounter.enabled = true;
			CounterView charactersCounter = (CounterView) levelScreen.pauseScene.getWidget("default", "charactersCounter");
			if(charactersCounter != null)
				charactersCounter.enabled = true;
			if(state == GameState.LOSE) {
				levelScreen.showStuckMessage(someWalkerStuck);
			} else if(state == GameState.WIN) {
				levelScreen.cubloid.progress.recordScore(levelIndex, moves);
			}
			// Toast and menu updates must run on the Android UI thread.
			levelScreen.cubloid.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					levelScreen.cubloid.showInterstitial();
					levelScreen.cubloid.showBannerAd();
					// The new-levels toast shows only when the last level is won. It reads the
					// field when the UI thread runs.
					if(levelIndex < levelScreen.cubloid.levelCount - 1
						|| Board.this.state != GameState.WIN) return;
					Toast.makeText(levelScreen.cubloid.getApplicationContext(),
						levelScreen.cubloid.getString(R.string.new_levels),
						Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	public void leaveCell(final PathWalker piece) {
		cellAt(piece.x, piece.z).onLeave(this, piece);
	}

	public int remainingMoves() {
		int remaining;
		if (moveLimit <= 0) {
			// -1 signals an unlimited move count.
			remaining = -1;
		} else {
			remaining = moveLimit - moves;
			for (PathWalker piece : pieces) {
				if (piece != null) {
					// Queued steps count as spent. For example, limit 20, 12 moves and 3 + 2
					// queued leave 3.
					remaining -= piece.remainingSteps();
				}
			}
		}
		return remaining;
	}
	
	public void stepPiece(PathWalker piece) {
		levelScreen.cubloid.sound.playSound(R.raw.step_sound);
		cellAt(piece.x, piece.z).onEnter(this, piece);
		// Objects keyed by gridX and gridY are matched against the piece's x and z.
		for(SceneObject object : objects) {
			if(object.gridX == piece.x && object.gridY == piece.z)
				object.update(piece);
		}
		moves++;
	}

	/**
	 * Light up all pieces.
	 */
	public void unselectAll() {
		for (PathWalker p : pieces) {
			if(p != null)
			p.lit = true;
		}
	}

	public PathWalker pieceAt(int x, int z) {
		for(PathWalker p : pieces) {
			if(p != null && p.x == x && p.z == z)
				return p;
		}
		return null;
	}

	public void clearSelection() {
		setSelectedColor(null);
	}

	public void startRotation() {
		rotating = true;
	}

	/**
	 * Set playing area dimensions and calculate panning limits.
	 */
	public void updateLayout() {
		final float w = boardWidth(rows, cols);
		final float h = boardHeight(rows, cols);
		// The view spans 26 units per unit of screen size.
		viewWidth = 26f * levelScreen.viewWidth;
		viewHeight = 26f * levelScreen.viewHeight;

		// Pan limits
		float gw = (w - viewWidth) / 2;
		// Limit is half the overflow. For example, a board 30 wide in a 26-wide view may pan 2
		// either way.
		maxPanX = gw > 0 ? gw : 0;

		float gh = (h - viewHeight) / 2;
		maxPanY = gh > 0 ? gh : 0;

		// Recenter if the pan is out of range
		if (Math.abs(panX) > gw) {
			panX = 0;
		}
		if (Math.abs(panY) > gh) {
			panY = 0;
		}
	}

	/**
	 * Get center x of scaled playing area. Used when rotating and for calculations.
	 * 
	 * @return scaled center x.
	 */
	protected float centerX() {
		return (viewWidth / 2 + panX);
	}

	/**
	 * Get center y of scaled playing area. Used when rotating and for calculations.
	 * 
	 * @return scaled center y.
	 */
	protected float centerY() {
		// panY is subtracted here while panX is added.
		return (viewHeight / 2 - panY);
	}
}
