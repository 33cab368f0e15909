/*
 * Models a cube piece that rolls across the board one cell at a time along a queued list of unit
 * Direction steps, and draws a wobbling preview of the steps still ahead. Callers fill steps and
 * then call start. Each draw call advances the animations by dt and commits every whole step to x
 * and z. It reports each move to the Board through leaveCell, stepPiece and checkEnd. Once
 * reachHome has run, draw shrinks the cube and then asks the board to remove it. Every GL
 * transform that draw applies is undone before it returns.
 */
package com.pelnetra.cubloid.game.character;

import com.pelnetra.cubloid.R;
import com.pelnetra.cubloid.board.Board;
import com.pelnetra.cubloid.tile.Tile;
import com.pelnetra.cubloid.tile.Tile.PlayerColor;
import com.pelnetra.cubloid.render.mesh.CubeModel;
import com.pelnetra.cubloid.tween.QuadraticTween;
import com.pelnetra.cubloid.tween.Tween;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class PathWalker {
	public static CubeModel cubeModel;

	/**
	 * Each constant holds the unit grid delta of one step and a sign that makes drawRotated tip
	 * the cube toward that delta.
	 */
	public enum Direction {
		XPOS( 1,  0, -1),
		XNEG(-1,  0, -1),
		ZPOS( 0,  1,  1),
		ZNEG( 0, -1,  1);

		public static CubeModel model;

		public final int dx, dz;
		private final int rotationAxis;

		Direction(int dx, int dz, int rotationAxis) {
			this.dx = dx;
			this.dz = dz;
			this.rotationAxis = rotationAxis;
		}

		/**
		 * Maps a unit delta back to its constant; any other pair, such as (1, 1) or (0, 0), gives
		 * null.
		 */
		public static final Direction fromDelta(int dx, int dz) {
			return dx == 1 && dz == 0 ? Direction.XPOS : 
				dx == -1 && dz == 0 ? Direction.XNEG :
					dx == 0 && dz == 1 ? Direction.ZPOS :
						dx == 0 && dz == -1 ? Direction.ZNEG :
							null;
		}

		/**
		 * A null argument throws NullPointerException at the switch.
		 */
		public static final Direction opposite(Direction dir) {
			switch (dir) {
			case XPOS: return Direction.XNEG;
			case XNEG: return Direction.XPOS;
			case ZPOS: return Direction.ZNEG;
			case ZNEG: return Direction.ZPOS;
			default: return null;
			}
		}

		/**
		 * Draws one preview cube with the shared model, so model must be assigned before any path
		 * is drawn.
		 */
		public final static void drawModel(GL10 gl) {
			model.draw(gl, GL10.GL_TRIANGLES);
		}

		/**
		 * Rolls about the cube's bottom edge in the direction of travel: the pivot sits at (dx,
		 * -1, dz) because cells are two units apart, and the axis (dz, 0, dx) lies along that
		 * edge. For XPOS the axis is z and the angle is negated, which tips the top toward +x.
		 * Calling it again with the negated angle restores the matrix.
		 */
		public final void drawRotated(GL10 gl, float rotationAngle) {
			gl.glTranslatef(this.dx, -1.0f, this.dz);
			gl.glRotatef(this.rotationAxis * rotationAngle, this.dz, 0, this.dx);
			gl.glTranslatef(-this.dx, 1.0f, -this.dz);
		}
	}
	
	public enum ColorScheme {
		COLOR1(0),
		COLOR2(1);
		
		public final int colorIndex;
		
		ColorScheme(int colorIndex) {
			this.colorIndex = colorIndex;
		}
	}

	public final Board board;
	public final int index;

	/**
	 * Grid cell of the piece; it changes only when a step completes, while the roll in between is
	 * drawn as a rotation.
	 */
	public int x, z;
	public ColorScheme colorScheme;
	public final List<Direction> steps = new ArrayList<Direction>();
	/**
	 * -1 while idle; otherwise the index in steps of the step being rolled.
	 */
	public int stepIndex = -1;
	public boolean lit = true;

	private boolean home = false;

	/**
	 * Its current value is the roll angle in degrees passed to drawRotated.
	 */
	private final Tween stepAnimator = new QuadraticTween(0.4f,  -1, 0.0f, 90.0f);
	private final Tween wobbleAnimator = QuadraticTween.fromEndpoints(1.5f,  -1, 0.75f,  -0.1f, 0.0f, 0.1f);
	private final Tween jumpAnimator = QuadraticTween.fromEndpoints(0.2f, 0, 0.0f, 1.0f, 0.2f, 0.0f);

	public PathWalker(Board board, int index, ColorScheme colorScheme, int x, int z) {
		this.board = board;
		this.index = index;
		this.colorScheme = colorScheme;
		this.x = x;
		this.z = z;
	}
	
	private void applyColor(GL10 gl) {
		switch (colorScheme) {
		case COLOR1:
			Tile.applyGlColor(gl, lit, PlayerColor.COLOR1.red, PlayerColor.COLOR1.green, PlayerColor.COLOR1.blue);
			break;
		case COLOR2:
			Tile.applyGlColor(gl, lit, PlayerColor.COLOR2.red, PlayerColor.COLOR2.green, PlayerColor.COLOR2.blue);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Counts one fewer piece to go on the board and starts the jump animation that ends in removal.
	 */
	public void reachHome() {
		board.piecesToGo--;
		home = true;

		board.levelScreen.cubloid.sound.playSound(R.raw.step_sound);
	}

	public void draw(GL10 gl, float dt) {
		// A piece at home drops its path. It is removed before any GL call once the jump finishes,
		// so the matrix stays untouched.
		if (home) {
			if (isActive()) {
				reset();
			}

			jumpAnimator.advance(dt);
			if (jumpAnimator.isFinished()) {
				board.removePiece(index);
				return;
			}
		}

		// Animate the character
		if (isActive()) {
			// At the very start of the path, interact with the current tile right away
			if (stepAnimator.elapsed == 0.0f && stepIndex == 0) {
				board.leaveCell(this);
			}

			// Step the character and advance the animation
			for (int numSteps = (int) Math.floor((stepAnimator.elapsed + dt) / stepAnimator.period); --numSteps >= 0; ) {
				// The last step resets the walker, so any count left over is dropped.
				if (!isActive()) {
					break;
				}

				Direction dir = steps.get(stepIndex);

				x += dir.dx;
				z += dir.dz;
				
				board.stepPiece(this);
				
				// Every step but the last also leaves the new cell, because the piece stays on the
				// cell where it ends.
				if (stepIndex < steps.size() - 1) {
					board.leaveCell(this);
				}

				// Moving has ended
				if (++stepIndex >= steps.size()) {
					reset();
				}

				board.checkEnd();
			}

			if (isActive()) {
				stepAnimator.advance(dt);
			}
		}

		applyColor(gl);

		// Allow the step animation to move the player
		gl.glTranslatef(2.0f * x, 0, 2.0f * z);
		if (isActive()) {
			steps.get(stepIndex).drawRotated(gl, stepAnimator.currentValue());
		}

		// The jump value scales the cube; GL_RESCALE_NORMAL keeps lighting normals unit length
		// under that scale.
		if (home) {
			gl.glEnable(GL11.GL_RESCALE_NORMAL);
			gl.glScalef(jumpAnimator.currentValue(), jumpAnimator.currentValue(), jumpAnimator.currentValue());
		}

		// Draw the cube
		cubeModel.draw(gl, GL10.GL_TRIANGLES);

		if (home) {
			gl.glScalef(1.0f / jumpAnimator.currentValue(), 1.0f / jumpAnimator.currentValue(), 1.0f / jumpAnimator.currentValue());
			gl.glDisable(GL11.GL_RESCALE_NORMAL);
		}

		// Undo the step animation
		if (isActive()) {
			steps.get(stepIndex).drawRotated(gl, -stepAnimator.currentValue());
		}

		// Draw the rest of the steps ahead of the player
		if (steps.size() > 0) {
			wobbleAnimator.advance(dt);

			int dxSum = 0, dzSum = 0;
			// Only unfinished steps are previewed, including the one in progress. Each cube sits
			// two units further along its own direction, and dxSum and dzSum record the total
			// offset to undo afterwards.
			for (int i = (isActive() ? stepIndex : 0); i < steps.size(); i++) {
				Direction dir = steps.get(i);
				dxSum += dir.dx;
				dzSum += dir.dz;

				// Each preview cube drops by the wobble value sampled i sixths of a period
				// earlier, so the wave runs along the path; the next translate lifts it back.
				gl.glTranslatef(2.0f * dir.dx, -wobbleAnimator.valueAt(wobbleAnimator.elapsed - i * wobbleAnimator.period / 6.0f), 2.0f * dir.dz);
				applyColor(gl);
				Direction.drawModel(gl);
				gl.glTranslatef(0, wobbleAnimator.valueAt(wobbleAnimator.elapsed - i * wobbleAnimator.period / 6.0f), 0);
			}

			gl.glTranslatef(-2.0f * dxSum, 0, -2.0f * dzSum);
		}

		gl.glTranslatef(-2.0f * x, 0, -2.0f * z);
	}

	public int remainingSteps() {
		// Counts the step in progress: with five steps and stepIndex 2, three remain.
		return isActive() ? steps.size() - stepIndex : steps.size();
	}

	public boolean isActive() {
		return stepIndex != -1;
	}

	public boolean isHome() {
		return home;
	}

	/**
	 * An empty path leaves the walker idle.
	 */
	public void start() {
		if (steps.size() > 0) {
			stepIndex = 0;
		}
	}

	public void reset() {
		// Zeroing elapsed lets the next path trigger the first-cell leaveCell in draw.
		stepAnimator.elapsed = 0.0f;
		stepIndex = -1;
		steps.clear();
	}
}
