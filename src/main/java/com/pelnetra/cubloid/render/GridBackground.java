/*
 * Draws a pulsing checkerboard of flat squares behind the scene with fixed-function GL. setColor
 * and setLevel must run before draw. Each draw advances a cosine tween that scales the squares,
 * steps the modelview matrix across the grid, moves it back, then clears depth so later geometry
 * is drawn over the grid.
 */
package com.pelnetra.cubloid.render;

import com.pelnetra.cubloid.screen.Level;
import com.pelnetra.cubloid.platform.GeometryBuffers;
import com.pelnetra.cubloid.tween.CosineTween;
import com.pelnetra.cubloid.tween.Tween;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GridBackground {
	
	private final FloatBuffer vertices;
		
	private final Tween wave = new CosineTween(2, -1);

	private float red, green, blue;	
	private float size;
	private int columns, rows;
	

	public GridBackground() {
		vertices = GeometryBuffers.createQuad(1/28f, 45);
	}
	
	public void setColor(float r, float g, float b) {
		red = 0.95f*r;
		green = 0.95f*g;
		blue = 0.95f*b;
	}
		
	public void setLevel(Level level) {
		size = Math.max(level.viewWidth, level.viewHeight);
		// Example: an 800 by 480 view gives size 800, columns floor(14) + 2 = 16 and rows
		// floor(8.4) + 2 = 10.
		columns = (int) (Math.floor(14*level.viewWidth/size)) + 2;
		rows = (int) (Math.floor(14*level.viewHeight/size)) + 2;
	}
	
	public void draw(GL10 gl, Level level, float time) {			
		wave.advance(time);
		// A wave value of -1 gives 0.7 and a value of 1 gives 1.1.
		float ratio = (wave.currentValue() + 1) / 2 * 0.4f + 0.7f;		
			
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glColor4f(red, green, blue, 1);		
		
		gl.glTranslatef(level.viewWidth / 2f - (columns-1)/14f / 2f * size, level.viewHeight / 2f - (rows-1)/14f / 2f * size, 0);
		
		for (int y = 0; y < rows; ++y) {
			for (int x = 0; x < columns; ++x) {
				
				// Only cells with odd x + y get a square. The inverse scale below restores the
				// matrix, so the size/14 steps stay unscaled.
				if ((x + y) % 2 == 1) {
					gl.glScalef(size*ratio, size*ratio, 1);
					
					gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
					gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
					
					gl.glScalef(1/ratio/size, 1/ratio/size, 1);
				}				
				
				gl.glTranslatef(size/14f, 0, 0);
			}
			gl.glTranslatef(-columns*size/14f, size/14f, 0);
		}
		
		gl.glTranslatef(-level.viewWidth / 2f + (columns-1)/14f / 2f * size, - rows*size/14f -level.viewHeight / 2f + (rows-1)/14f / 2f * size, 0);
		
		gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
	}

}
