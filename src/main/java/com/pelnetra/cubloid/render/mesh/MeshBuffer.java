/*
 * Collects CubeModel snapshots of VertexBatch, one per appendMesh call. Each part has its own
 * texture and shares this buffer's normal, colour and dimension flags, and draw renders the parts
 * as triangles in the order they were appended.
 */
package com.pelnetra.cubloid.render.mesh;

import com.pelnetra.cubloid.render.texture.AppState;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A mesh in parts, one texture each.
 */
public final class MeshBuffer {
    private final boolean normals, colors, threeD;
    private final List<CubeModel> parts = new ArrayList<CubeModel>();

    public MeshBuffer(boolean normals, boolean colors, boolean threeD) {
        this.normals = normals;
        this.colors = colors;
        this.threeD = threeD;
    }

    /**
     * Adds VertexBatch's current vertices as a part drawn with the texture.
     */
    public void appendMesh(AppState texture) {
        // The texture is set before build because build only copies texture coordinates when a
        // texture is present.
        final CubeModel part = new CubeModel(normals, colors, threeD);
        part.texture = texture;
        part.build();
        parts.add(part);
    }

    public void draw(GL10 gl) {
        for (CubeModel part : parts) {
            part.draw(gl, GL10.GL_TRIANGLES);
        }
    }
}
