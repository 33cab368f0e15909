/*
 * Reads a font's XML description into per-character glyph metrics, kerning pairs and one texture
 * per page, then lays text out with them. measureWidth is the core metric. fitHeight and
 * scaleToWidth build on it to choose a total text height that fits a box. buildText and drawText
 * both use that height to give each line an equal share and to scale glyphs from font pixels.
 * wrapText inserts line breaks before layout, using "\n" for its own breaks and "\r\n" for the
 * caller's newlines, so justified layout can leave hard-broken lines unstretched. buildText
 * gathers glyph quads into a MeshBuffer one page at a time through the shared VertexBatch, while
 * drawText issues GL draws directly.
 */
package com.pelnetra.cubloid.font;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.pelnetra.cubloid.platform.GeometryBuffers;
import com.pelnetra.cubloid.render.VertexBatch;
import com.pelnetra.cubloid.render.mesh.MeshBuffer;
import com.pelnetra.cubloid.render.texture.AppState;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

public final class BitmapFont {
    /**
     * Keyed by each char element's id. Every character that layout or wrapping reaches needs an
     * entry here, apart from the '\r' that both skip, or the glyph lookup yields null.
     */
    private final Map<Character, Glyph> glyphs = new HashMap<Character, Glyph>();
    public static BitmapFont instance;
    /**
     * Native line height in font pixels, from the common element. Measuring and layout divide
     * pixel advances by it to convert them to output units.
     */
    private int lineHeight;
    private int base;
    /**
     * Indexed by page id and sized by the common element, so common must come before any page
     * element in the XML.
     */
    private AppState[] pages;

    public BitmapFont(Context context, XmlResourceParser font) {
        // Starts as START_DOCUMENT so the first pass only calls next(). The handlers rely on
        // document order: common before page, and a char before any kerning that names it as
        // first.
        int event = XmlPullParser.START_DOCUMENT;
        try {
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if (font.getName().equals("common")) {
                        lineHeight = Integer.valueOf(font.getAttributeValue(null, "lineHeight"));
                        base = Integer.valueOf(font.getAttributeValue(null, "base"));
                        pages = new AppState[Integer.valueOf(font.getAttributeValue(null, "pages"))];
                    } else if (font.getName().equals("page")) {
                        // Resolves the texture as a drawable resource named by the file attribute
                        // up to its first dot, so "font_0.png" gives "font_0". The texture is
                        // created with linear filtering.
                        pages[Integer.valueOf(font.getAttributeValue(null, "id"))] = new AppState(
                                context,
                                context.getResources().getIdentifier(
                                        font.getAttributeValue(null, "file").split(Pattern.quote("."))[0],
                                        "drawable",
                                        context.getApplicationInfo().packageName),
                                GL10.GL_LINEAR);
                    } else if (font.getName().equals("char")) {
                        // The numeric id is narrowed to a char, and a later char element with the
                        // same id replaces the earlier glyph.
                        glyphs.put((char) Integer.valueOf(font.getAttributeValue(null, "id")).intValue(), new Glyph(
                                Integer.valueOf(font.getAttributeValue(null, "page")),
                                Integer.valueOf(font.getAttributeValue(null, "x")),
                                Integer.valueOf(font.getAttributeValue(null, "y")),
                                Integer.valueOf(font.getAttributeValue(null, "width")),
                                Integer.valueOf(font.getAttributeValue(null, "height")),
                                Integer.valueOf(font.getAttributeValue(null, "xoffset")),
                                Integer.valueOf(font.getAttributeValue(null, "yoffset")),
                                Integer.valueOf(font.getAttributeValue(null, "xadvance"))));
                    } else if (font.getName().equals("kerning")) {
                        // Looks up the already-parsed first glyph. If that char has not appeared
                        // yet, get returns null, the resulting exception ends the loop, and the
                        // rest of the XML is not read.
                        glyphs.get((char) Integer.valueOf(font.getAttributeValue(null, "first")).intValue()).kerning.put(
                                (char) Integer.valueOf(font.getAttributeValue(null, "second")).intValue(),
                                Integer.valueOf(font.getAttributeValue(null, "amount")));
                    }
                }
                event = font.next();
            }
        } catch (Exception e) {
        }
        // Reached both at the end of the document and after any exception during parsing, since
        // the catch block does nothing.
        font.close();
    }

    /**
     * Used both to count lines ('\n') and to count the spaces that share justification padding.
     * Returns zero for an empty string.
     */
    public static final int countChar(String s, char c) {
        int count = 0;
        for (int i = 0; i < s.length(); i++)
            if (s.charAt(i) == c)
                count++;
        return count;
    }

    /**
     * Splits on single spaces, joins all but the last piece with one space each, and trims the
     * final space, so "ab cd ef" gives "ab cd". The builder must be non-empty for the closing
     * substring, so the input needs at least two words.
     */
    private static final String removeLastWord(String s) {
        String[] words = s.split(" ");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < words.length - 1; i++)
            sb.append(words[i] + " ");
        return sb.toString().substring(0, sb.length() - 1);
    }

    /**
     * measureWidth at height 1 gives the width per unit of total block height. Dividing the target
     * length by it yields the block height at which the widest line is exactly length wide: width
     * 5 and length 100 give 20.
     */
    public float scaleToWidth(String text, float length) {
        return length / measureWidth(text, 1);
    }

    public MeshBuffer buildText(String text, float width, float height, HorizontalAlign horizontalAlign,
            VerticalAlign verticalAlign) {
        MeshBuffer out = new MeshBuffer(false, false, false);
        String[] lines = text.split("\n");
        // fitHeight is the total block height, lowered when the text would overflow width. Each
        // line gets an equal share, and scale maps font pixels to that share: fitHeight 60 over 3
        // lines with a 40-pixel font gives lineHeight 20 and scale 0.5.
        float fitHeight = fitHeight(text, width, height);
        float lineHeight = fitHeight / lines.length;
        float scale = lineHeight / this.lineHeight;
        // Each page repeats the whole layout so pen positions agree across pages, but only glyphs
        // on page p emit vertices.
        for (int p = 0; p < pages.length; p++) {
            VertexBatch.reset(false);
            // With the pre-shift, the per-line steps and the post-shift below, y always nets to
            // zero. For TOP the sum is -fitHeight + fitHeight + 0, and for CENTER it is -half +
            // fitHeight - half.
            switch (verticalAlign) {
            case TOP:
                VertexBatch.translate(0, -fitHeight);
                break;
            case CENTER:
                VertexBatch.translate(0, -(fitHeight / 2));
                break;
            }
            for (int i = 0; i < lines.length; i++) {
                // A justified line with no space gets one appended, so the space count used as a
                // divisor below is at least one.
                String _line = lines[i];
                // Lines ending in '\r' are hard breaks and are not justified.
                if (horizontalAlign == HorizontalAlign.JUSTIFIED && !_line.contains(" ") && i < lines.length - 1
                        && !_line.endsWith("\r"))
                    _line += " ";
                char[] line = _line.toCharArray();
                float lineWidth;
                float paddingWidth = 0;
                // Spaces are swapped for the zero char, which measureWidth skips, so lineWidth
                // covers only visible glyphs. The leftover width is split over the spaces: width
                // 100, glyphs 80 and 4 spaces give padding 5.
                if (horizontalAlign == HorizontalAlign.JUSTIFIED && i < lines.length - 1 && !_line.endsWith("\r")) {
                    lineWidth = measureWidth(_line.replace(' ', '\000'), lineHeight);
                    paddingWidth = (width - lineWidth) / countChar(_line, ' ');
                } else {
                    lineWidth = measureWidth(_line, lineHeight);
                }
                // This shift, the line's own advance and the shift after the line cancel. LEFT
                // moves back lineWidth first, CENTER moves half before and half after, RIGHT moves
                // all of it after, and a justified line advances exactly width, which is then
                // undone.
                switch (horizontalAlign) {
                case LEFT:
                    VertexBatch.translate(-lineWidth, 0);
                    break;
                case CENTER:
                    VertexBatch.translate(-(lineWidth / 2), 0);
                    break;
                }
                for (int l = 0; l < line.length; l++) {
                    char c = line[l];
                    // In stretched justified lines each space becomes padding instead of a glyph.
                    if (c == ' ' && horizontalAlign == HorizontalAlign.JUSTIFIED && i < lines.length - 1
                            && !_line.endsWith("\r")) {
                        VertexBatch.translate(paddingWidth, 0);
                    } else {
                        if (c == '\r')
                            continue;
                        Glyph g = glyphs.get(c);
                        char nextChar = 0;
                        if (l + 1 < line.length)
                            nextChar = line[l + 1];
                        // Kerning against a following space is dropped in stretched lines,
                        // matching the measurement, where that space had become the zero char.
                        if (nextChar == ' ' && horizontalAlign == HorizontalAlign.JUSTIFIED
                                && i < lines.length - 1 && !_line.endsWith("\r")) {
                            nextChar = 0;
                        }
                        // The pen moves to the glyph offset and the quad is placed there. The
                        // closing translate undoes the offset and adds the advance, so the net
                        // move is (xAdvance + kerning) * scale.
                        VertexBatch.translate(g.xOffset * scale, g.yOffset * scale);
                        if (g.page == p) {
                            AppState page = pages[g.page];
                            page.setTexCoord(g.x, g.y);
                            // Two triangles, (0,0)-(0,h)-(w,h) and (w,h)-(w,0)-(0,0). Each vertex
                            // is preceded by the texture coordinate of the matching corner of the
                            // glyph's pixel rectangle.
                            VertexBatch.addVertex(0, 0);
                            page.setTexCoord(g.x, g.y + g.height);
                            VertexBatch.addVertex(0, g.height * scale);
                            page.setTexCoord(g.x + g.width, g.y + g.height);
                            VertexBatch.addVertex(g.width * scale, g.height * scale);
                            page.setTexCoord(g.x + g.width, g.y + g.height);
                            VertexBatch.addVertex(g.width * scale, g.height * scale);
                            page.setTexCoord(g.x + g.width, g.y);
                            VertexBatch.addVertex(g.width * scale, 0);
                            page.setTexCoord(g.x, g.y);
                            VertexBatch.addVertex(0, 0);
                        }
                        VertexBatch.translate((g.xAdvance + g.getKerning(nextChar) - g.xOffset)
                                * scale, -(g.yOffset * scale));
                    }
                }
                // Steps one line share in y. Over all lines this adds fitHeight, which the
                // vertical shifts cancel.
                VertexBatch.translate(0, lineHeight);
                switch (horizontalAlign) {
                case CENTER:
                    VertexBatch.translate(-lineWidth / 2, 0);
                    break;
                case RIGHT:
                    VertexBatch.translate(-lineWidth, 0);
                    break;
                case JUSTIFIED:
                    if (i < lines.length - 1 && !_line.endsWith("\r"))
                        VertexBatch.translate(-width, 0);
                    else
                        VertexBatch.translate(-lineWidth, 0);
                    break;
                }
            }
            switch (verticalAlign) {
            case CENTER:
                VertexBatch.translate(0, -(fitHeight / 2));
                break;
            case BOTTOM:
                VertexBatch.translate(0, -fitHeight);
                break;
            }
            // A page that holds no glyph of this text adds nothing to the mesh.
            if (VertexBatch.count > 0)
                out.appendMesh(pages[p]);
        }
        return out;
    }

    /**
     * Greedy wrap in output units, where scale is the line height, so each character costs
     * (xAdvance + kerning) * scale / lineHeight. Breaks it inserts are "\n", and each newline in
     * the input becomes "\r\n" to mark a hard break.
     */
    public String wrapText(String text, float width, float scale) {
        StringBuilder out = new StringBuilder();
        char[] line = text.toCharArray();
        StringBuilder lineBuilder = new StringBuilder();
        float lineWidth = 0;
        for (int i = 0; i < line.length; i++) {
            char c = line[i];
            // Spaces at a line start are dropped, and a newline on an empty line is skipped, so
            // consecutive newlines collapse into one break.
            if (lineBuilder.length() == 0 && c == ' ')
                continue;
            else if (c == '\n') {
                if (lineBuilder.length() == 0)
                    continue;
                out.append(lineBuilder + "\r\n");
                lineBuilder = new StringBuilder();
                lineWidth = 0;
                continue;
            }
            Glyph g = glyphs.get(c);
            char nextChar = i + 1 < line.length ? line[i + 1] : 0;
            // Kerning uses the raw next character, even across a space or newline.
            float charWidth = ((g.xAdvance + g.getKerning(nextChar)) * scale / lineHeight);
            if (lineWidth + charWidth > width) {
                // A single word too long for the line is cut at the overflowing character, which
                // then starts the next line.
                if (!lineBuilder.toString().contains(" ")) {
                    out.append(lineBuilder + "\n");
                    lineBuilder = new StringBuilder(c + "");
                    lineWidth = charWidth;
                } else {
                    // The last word moves to the next line, and i is rewound by the removed length
                    // so the loop reads it again. For "ab cde" overflowing at 'e' (i = 5) with
                    // builder "ab cd", newText is "ab", i becomes 2, and the increment resumes at
                    // 'c'.
                    String newText = removeLastWord(lineBuilder.toString());
                    out.append(newText + "\n");
                    i -= (lineBuilder.length() - newText.length());
                    lineBuilder = new StringBuilder();
                    lineWidth = 0;
                }
            } else {
                lineWidth += charWidth;
                lineBuilder.append(c);
            }
        }
        // The final line is emitted without a trailing break.
        if (lineBuilder.length() > 0)
            out.append(lineBuilder.toString());
        return out.toString();
    }

    /**
     * Every slot must hold a texture, so each id below the common page count needs a page element.
     */
    public final void loadPages(Context ctx) {
        for (AppState page : pages)
            page.load(ctx);
    }

    /**
     * Passes the glyph's pixel rectangle on its page as x, y, x + width, y + height.
     */
    public void drawChar(GL10 gl, char c) {
        Glyph g = glyphs.get(c);
        pages[g.page].drawRegion(gl, g.x, g.y, g.x + g.width, g.y + g.height);
    }

    /**
     * Applies the same layout arithmetic as buildText directly to the current GL matrix. Because
     * every shift is balanced, the translation returns to where it started, and the colour set
     * first applies to the whole text.
     */
    public void drawText(GL10 gl, String text, float r, float green, float b, float a, float width, float height,
            HorizontalAlign horizontalAlign, VerticalAlign verticalAlign) {
        gl.glColor4f(r, green, b, a);
        String[] lines = text.split("\n");
        float fitHeight = fitHeight(text, width, height);
        float lineHeight = fitHeight / lines.length;
        float scale = lineHeight / this.lineHeight;
        switch (verticalAlign) {
        case TOP:
            gl.glTranslatef(0, -fitHeight, 0);
            break;
        case CENTER:
            gl.glTranslatef(0, -(fitHeight / 2), 0);
            break;
        }
        for (int i = 0; i < lines.length; i++) {
            String _line = lines[i];
            if (horizontalAlign == HorizontalAlign.JUSTIFIED && !_line.contains(" ") && i < lines.length - 1)
                _line += " ";
            char[] line = _line.toCharArray();
            float lineWidth;
            float paddingWidth = 0;
            if (horizontalAlign == HorizontalAlign.JUSTIFIED && i < lines.length - 1 && !_line.endsWith("\r")) {
                lineWidth = measureWidth(_line.replace(' ', '\000'), lineHeight);
                paddingWidth = (width - lineWidth) / countChar(_line, ' ');
            } else {
                lineWidth = measureWidth(_line, lineHeight);
            }
            switch (horizontalAlign) {
            case LEFT:
                gl.glTranslatef(-lineWidth, 0, 0);
                break;
            case CENTER:
                gl.glTranslatef(-(lineWidth / 2), 0, 0);
                break;
            }
            for (int l = 0; l < line.length; l++) {
                char c = line[l];
                if (c == ' ' && horizontalAlign == HorizontalAlign.JUSTIFIED && i < lines.length - 1
                        && !_line.endsWith("\r")) {
                    gl.glTranslatef(paddingWidth, 0, 0);
                } else {
                    if (c == '\r')
                        continue;
                    Glyph g = glyphs.get(c);
                    char nextChar = 0;
                    if (l + 1 < line.length)
                        nextChar = line[l + 1];
                    if (nextChar == ' ' && horizontalAlign == HorizontalAlign.JUSTIFIED && i < lines.length - 1
                            && !_line.endsWith("\r")) {
                        nextChar = 0;
                    }
                    gl.glTranslatef(g.xOffset * scale, g.yOffset * scale, 0);
                    // drawChar runs for the glyph's page region before the quad is set as the
                    // vertex pointer. The quad is then drawn as a four-vertex fan (0,0), (0,h),
                    // (w,h), (w,0) at the glyph offset.
                    drawChar(gl, c);
                    gl.glVertexPointer(
                            2,
                            GL10.GL_FLOAT,
                            0,
                            GeometryBuffers.toFloatBuffer(0, 0, 0, g.height * scale, g.width * scale, g.height
                                    * scale, g.width * scale, 0));
                    gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
                    // Removes the glyph offset and adds advance plus kerning, scaled, as in
                    // buildText.
                    gl.glTranslatef((g.xAdvance + g.getKerning(nextChar) - g.xOffset) * scale, -(g.yOffset * scale), 0);
                }
            }
            // One line share in y, which the vertical shifts cancel once all lines are done.
            gl.glTranslatef(0, lineHeight, 0);
            switch (horizontalAlign) {
            case CENTER:
                gl.glTranslatef(-lineWidth / 2, 0, 0);
                break;
            case RIGHT:
                gl.glTranslatef(-lineWidth, 0, 0);
                break;
            case JUSTIFIED:
                if (i < lines.length - 1 && !_line.endsWith("\r"))
                    gl.glTranslatef(-width, 0, 0);
                else
                    gl.glTranslatef(-lineWidth, 0, 0);
                break;
            }
        }
        switch (verticalAlign) {
        case CENTER:
            gl.glTranslatef(0, -(fitHeight / 2), 0);
            break;
        case BOTTOM:
            gl.glTranslatef(0, -fitHeight, 0);
            break;
        }
    }

    /**
     * Converts the widest line's pixel advance to output units for a block whose lines together
     * are height tall: pixels / lineHeight / lineCount * height. A 200-pixel widest line, a
     * 40-pixel font, 2 lines and height 80 give 200.
     */
    public float measureWidth(String text, float height) {
        char[] line = text.toCharArray();
        int width = 0;
        int maxWidth = 0;
        for (int i = 0; i < line.length; i++) {
            char c = line[i];
            // Zero chars, which justification puts in place of spaces, and '\r' add no width. The
            // glyph found for '\n' goes unused.
            if (c != 0 && c != '\r') {
                Glyph g = glyphs.get(c);
                char nextChar = 0;
                if (i + 1 < line.length)
                    nextChar = line[i + 1];
                if (c == '\n') {
                    maxWidth = Math.max(maxWidth, width);
                    width = 0;
                } else {
                    width += (g.xAdvance + g.getKerning(nextChar));
                }
            }
        }
        // The last line has no trailing '\n', so it is compared here.
        return (Math.max(maxWidth, width) / (float) lineHeight / (countChar(text, '\n') + 1) * height);
    }

    /**
     * Returns height unless that would make the widest line wider than width. In that case it
     * returns the height at which the widest line is exactly width.
     */
    public float fitHeight(String text, float width, float height) {
        return Math.min(height, scaleToWidth(text, width));
    }

    /**
     * Widest-line width at the given total height, capped at width.
     */
    public float fitWidth(String text, float width, float height) {
        return Math.min(width, measureWidth(text, height));
    }

    /**
     * JUSTIFIED stretches every line except the last, and in buildText those ending in '\r', to
     * the full width by widening spaces.
     */
    public static enum HorizontalAlign {
        LEFT, CENTER, RIGHT, JUSTIFIED,
    }

    /**
     * Selects the vertical shifts before and after the lines, which together with the line steps
     * net to zero.
     */
    public static enum VerticalAlign {
        TOP, CENTER, BOTTOM,
    }
}
