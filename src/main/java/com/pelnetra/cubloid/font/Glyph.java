/*
 * Holds one glyph's page, source rectangle, draw offsets and advance, all fixed at construction,
 * plus a kerning table that starts empty and is filled in afterwards; getKerning reads that table
 * for the character that follows.
 */
package com.pelnetra.cubloid.font;

import java.util.HashMap;
import java.util.Map;

/**
 * One character of a bitmap font: its rectangle on a page, its placement and its advance, in font
 * pixels.
 */
final class Glyph {
    final int page, x, y, width, height, xOffset, yOffset, xAdvance;
    /** Extra advance before a following character, by that character. */
    final Map<Character, Integer> kerning = new HashMap<Character, Integer>();

    Glyph(int page, int x, int y, int width, int height, int xOffset, int yOffset, int xAdvance) {
        this.page = page;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.xAdvance = xAdvance;
    }

    /**
     * A following character with no stored amount gives 0, so callers need no separate check for
     * pairs without kerning.
     */
    int getKerning(char next) {
        final Integer amount = kerning.get(next);
        return amount == null ? 0 : amount;
    }
}
