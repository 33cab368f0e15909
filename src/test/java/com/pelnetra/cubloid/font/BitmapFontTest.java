/*
 * Checks BitmapFont, built from the font's XML resource, on wrapping and measuring text. wrapText
 * breaks lines at spaces so each line keeps within a given width. The second argument of
 * measureWidth is the height of the whole block, so two lines at height 2 measure like one line at
 * height 1. Every expected value comes from measuring with the same font, not from fixed numbers.
 */
package com.pelnetra.cubloid.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelnetra.cubloid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapFontTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final BitmapFont font = new BitmapFont(context, context.getResources().getXml(R.xml.vagrounded_light));

    @Test
    public void wrappingBreaksBetweenWordsWithinTheWidth() {
        final String text = "the quick brown fox jumps over the lazy dog";
        // The width of the first three words forces the sentence onto more than two lines.
        final float width = font.measureWidth("the quick brown", 1);
        final String[] lines = font.wrapText(text, width, 1).split("\n");
        assertTrue(lines.length > 2);
        for (String line : lines) {
            assertTrue(line, font.measureWidth(line, 1) <= width);
            assertFalse(line.startsWith(" "));
        }
        // Joining the lines with single spaces gives back the text, so wrapping only turned spaces
        // into breaks.
        assertEquals(text, String.join(" ", lines));
    }

    @Test
    public void wrappingMarksHardBreaksAndCutsAWordLongerThanTheLine() {
        // A blank line comes back as a carriage return before the break, and a word wider than the
        // line is cut into parts that fit: four x per line with 1% spare width.
        assertEquals("ab\r\ncd", font.wrapText("ab\n\ncd", 100, 1));
        assertEquals("xxxx\nxxxx", font.wrapText("xxxxxxxx", font.measureWidth("xxxx", 1) * 1.01f, 1));
    }

    @Test
    public void measuringTakesTheWidestLineAtTheBlockHeightWithKerning() {
        assertEquals(font.measureWidth("wide", 1), font.measureWidth("wide\nab", 2), 1e-5);
        // The carriage return and the NUL character add no width.
        assertEquals(font.measureWidth("ab", 1), font.measureWidth("a\rb\000", 1), 1e-5);
        // The pair measures narrower than its two letters apart, which shows kerning is applied.
        assertTrue(font.measureWidth("AV", 1) < font.measureWidth("A", 1) + font.measureWidth("V", 1));
        // A long text is fitted to the width rather than the height.
        final float fit = font.fitHeight("a long line of text", 1, 1);
        assertEquals(1, font.measureWidth("a long line of text", fit), 1e-4);
    }
}
