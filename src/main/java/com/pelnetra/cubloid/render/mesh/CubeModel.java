/*
 * Snapshots the vertex data VertexBatch currently holds into its own buffers with build, then
 * replays it with draw. The flags given at construction, and whether a texture was set before
 * build, decide which arrays are copied and which pointers draw sets.
 */
package com.pelnetra.cubloid.render.mesh;

import com.pelnetra.cubloid.render.VertexBatch;
import com.pelnetra.cubloid.render.texture.AppState;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A mesh copied out of VertexBatch. It keeps normals and colours when asked to, and texture
 * coordinates when it has a texture.
 */
public final class CubeModel {
    public final boolean hasNormals, hasColors;
    private final boolean threeD;
    public AppState texture;
    public FloatBuffer positions, normals, texCoords;
    public IntBuffer colors;
    private int count;

    public CubeModel(boolean normals, boolean colors, boolean threeD) {
        this.hasNormals = normals;
        this.hasColors = colors;
        this.threeD = threeD;
    }

    /**
     * Copies VertexBatch's current vertices.
     */
    public void build() {
        positions = VertexBatch.positionBuffer();
        normals = hasNormals ? VertexBatch.normalBuffer() : null;
        colors = hasColors ? VertexBatch.colorBuffer() : null;
        // The texture is read here, so it has to be assigned before build for texture coordinates
        // to be kept.
        texCoords = texture != null ? VertexBatch.texCoordBuffer() : null;
        // The count is captured with the buffers, so draw uses this snapshot's size and not
        // whatever VertexBatch holds later.
        count = VertexBatch.count;
    }

    /**
     * Points the arrays it has and draws them. Enabling the client states is the caller's part.
     */
    public void draw(GL10 gl, int mode) {
        // Positions have 3 components per vertex for a 3D mesh and 2 otherwise; each colour is 4
        // unsigned bytes packed into one int.
        gl.glVertexPointer(threeD ? 3 : 2, GL10.GL_FLOAT, 0, positions);
        if (hasNormals) {
            gl.glNormalPointer(GL10.GL_FLOAT, 0, normals);
        }
        if (hasColors) {
            gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, colors);
        }
        if (texture != null) {
            texture.bind(gl);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        }
        gl.glDrawArrays(mode, 0, count);
    }
}
