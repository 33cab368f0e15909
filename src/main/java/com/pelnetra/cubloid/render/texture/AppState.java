/*
 * Wraps a GL texture whose bitmap is decoded by load and uploaded lazily by bind. While a decoded
 * bitmap is pending, bind creates a texture name, sets the filter, uploads the bitmap and recycles
 * it; after that, bind only rebinds the stored name. setTexCoord and drawRegion turn pixel
 * coordinates into 0 to 1 texture coordinates by dividing by the image size.
 */
package com.pelnetra.cubloid.render.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.pelnetra.cubloid.platform.GeometryBuffers;
import com.pelnetra.cubloid.render.VertexBatch;

import javax.microedition.khronos.opengles.GL10;

/**
 * One GL texture made from a drawable. The image is decoded on load and uploaded through the GL
 * handed to the first bind after it, so load needs no GL.
 */
public final class AppState {
    private final int drawableId;
    private final int filter;
    /** Image size in pixels, which texture coordinates are given in. */
    public final int width, height;
    /**
     * Non-null from a load until the next bind; its presence is what makes bind upload.
     */
    private Bitmap pending;
    private final int[] textureId = new int[1];

    public AppState(Context context, int drawableId, int filter) {
        this.drawableId = drawableId;
        this.filter = filter;
        load(context);
        // The size comes from the first decode, before any bind can recycle the bitmap.
        width = pending.getWidth();
        height = pending.getHeight();
    }

    /**
     * Decodes the image again, for a new GL context.
     */
    public void load(Context context) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning off density scaling keeps the decoded size equal to the image's pixel size,
        // which the coordinate divisions rely on.
        options.inScaled = false;
        pending = BitmapFactory.decodeResource(context.getResources(), drawableId, options);
    }

    public void bind(GL10 gl) {
        // After load runs again for a new context, the next bind generates a fresh texture name
        // and uploads again.
        if (pending != null) {
            gl.glGenTextures(1, textureId, 0);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, pending, 0);
            // Once uploaded, the bitmap's memory is released, since the GL texture now holds the
            // pixels.
            pending.recycle();
            pending = null;
        } else {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
        }
    }

    /**
     * Sets VertexBatch's texture coordinate to a pixel of the image.
     */
    public void setTexCoord(float x, float y) {
        // For example, pixel (64, 32) on a 256 by 128 image gives (0.25, 0.25).
        VertexBatch.setUv(x / width, y / height);
    }

    /**
     * Binds the texture and points the texture coordinates at a pixel rectangle, corners in the
     * order (x1, y1), (x1, y2), (x2, y2), (x2, y1).
     */
    public void drawRegion(GL10 gl, float x1, float y1, float x2, float y2) {
        bind(gl);
        // A new coordinate buffer is built on every call.
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, GeometryBuffers.toFloatBuffer(
                x1 / width, y1 / height,
                x1 / width, y2 / height,
                x2 / width, y2 / height,
                x2 / width, y1 / height));
    }
}
