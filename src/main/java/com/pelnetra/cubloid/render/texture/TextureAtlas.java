/*
 * Reads an XML atlas into texture pages keyed by id and named regions keyed by name. Each region
 * holds its page and its normalized corner coordinates. Lookups then either bind a region's page
 * and feed its coordinates to GL, or return sizes and coordinates to callers that build their own
 * geometry. Page tags must come before the region tags that use them, because a region looks up
 * its page while parsing. load decodes every page again for a new GL context.
 */
package com.pelnetra.cubloid.render.texture;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.pelnetra.cubloid.platform.GeometryBuffers;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

/**
 * Named regions on one or more texture pages, read from page and region tags.
 */
public final class TextureAtlas {
    /**
     * Keeps the pixel width and height for aspect-ratio lookups, and the normalized u and v of the
     * top-left and bottom-right corners for binding.
     */
    private static final class Region {
        final AppState page;
        final float width, height;
        final float u1, v1, u2, v2;

        Region(AppState page, float x, float y, float width, float height) {
            this.page = page;
            this.width = width;
            this.height = height;
            // Divides by the page's image size: x 64 and width 32 on a 256-pixel-wide page give u1
            // 0.25 and u2 0.375.
            u1 = x / page.width;
            v1 = y / page.height;
            u2 = (x + width) / page.width;
            v2 = (y + height) / page.height;
        }
    }

    private final Map<String, Region> regions = new HashMap<String, Region>();
    /**
     * Pages by their id attribute, filled by page tags and read by the region tags that follow.
     */
    private final Map<Integer, AppState> pages = new HashMap<Integer, AppState>();

    public TextureAtlas(Context context, XmlResourceParser atlas, int filter) {
        try {
            // Visits every parser event but acts only on start tags, skipping text and end tags.
            for (int event = atlas.getEventType(); event != XmlPullParser.END_DOCUMENT; event = atlas.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (atlas.getName().equals("page")) {
                    // As with the font's pages, the drawable is named by the file up to its first dot.
                    pages.put(Integer.valueOf(atlas.getAttributeValue(null, "id")), new AppState(context,
                            context.getResources().getIdentifier(
                                    atlas.getAttributeValue(null, "file").split(Pattern.quote("."))[0],
                                    "drawable", context.getApplicationInfo().packageName),
                            filter));
                } else if (atlas.getName().equals("region")) {
                    // A repeated region name replaces the earlier region.
                    regions.put(atlas.getAttributeValue(null, "name"), new Region(
                            pages.get(Integer.valueOf(atlas.getAttributeValue(null, "page"))),
                            Float.parseFloat(atlas.getAttributeValue(null, "x")),
                            Float.parseFloat(atlas.getAttributeValue(null, "y")),
                            Float.parseFloat(atlas.getAttributeValue(null, "width")),
                            Float.parseFloat(atlas.getAttributeValue(null, "height"))));
                }
            }
        } catch (Exception e) {
        }
        // As with the font, parsing stops at the first error and the parser is closed either way.
        atlas.close();
    }

    /**
     * Only decodes; each page uploads on its next bind.
     */
    public void load(Context context) {
        for (AppState page : pages.values()) {
            page.load(context);
        }
    }

    public float widthForHeight(String name, float height) {
        final Region region = regions.get(name);
        // Keeps the region's aspect ratio: a 64 by 32 region at height 0.5 gives width 1.
        return height * region.width / region.height;
    }

    public float heightForWidth(String name, float width) {
        final Region region = regions.get(name);
        // The inverse of widthForHeight: the same 64 by 32 region at width 1 gives height 0.5.
        return width * region.height / region.width;
    }

    /**
     * Binds the region's page and points the texture coordinates at it, for a quad whose corners
     * run top left, bottom left, bottom right, top right.
     */
    public void bind(GL10 gl, String name) {
        final Region region = regions.get(name);
        region.page.bind(gl);
        // v1 is the region's top edge, so the first and fourth corners sample the top of the
        // region.
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, GeometryBuffers.toFloatBuffer(
                region.u1, region.v1, region.u1, region.v2, region.u2, region.v2, region.u2, region.v1));
    }

    /**
     * As bind, mirrored left to right.
     */
    public void bindMirrored(GL10 gl, String name) {
        final Region region = regions.get(name);
        region.page.bind(gl);
        // Swapping u1 and u2 flips the image horizontally while the corner order stays the same.
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, GeometryBuffers.toFloatBuffer(
                region.u2, region.v1, region.u2, region.v2, region.u1, region.v2, region.u1, region.v1));
    }

    public float[] getUvs(String name) {
        final Region region = regions.get(name);
        // Order is u1, v1, u2, v2: top-left corner, then bottom-right corner.
        return new float[] {region.u1, region.v1, region.u2, region.v2};
    }

    /**
     * The region's middle column, to stretch across a width.
     */
    public float[] getCenterUvs(String name) {
        final Region region = regions.get(name);
        // Both u values are the region's horizontal middle, so any stretch samples a single
        // column; for u1 0.25 and u2 0.375 that is 0.3125.
        final float u = (region.u1 + region.u2) / 2;
        return new float[] {u, region.v1, u, region.v2};
    }

    public AppState getTexture(String name) {
        // Returns only the page, for callers that bind it and supply their own coordinates.
        return regions.get(name).page;
    }
}
