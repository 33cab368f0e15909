/*
 * Loads the skins from the app's resources and checks the first skin's colour channels, each a hex
 * byte divided by 255, and whether each skin counts as light. Applying the second skin to a
 * Cubloid activity writes its colours into the Tile.PlayerColor constants, which are then read
 * back.
 */
package com.pelnetra.cubloid.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnetra.cubloid.Cubloid;
import com.pelnetra.cubloid.tile.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkinTest {
    @Test
    public void skinsLoadFromHexColoursAndRecolourEveryTile() {
        Skin.load(RuntimeEnvironment.getApplication());
        final Skin first = Skin.byIndex(0);
        // 0xE0 / 255 is about 0.878; the tolerance only absorbs float rounding.
        assertEquals(0xE0 / 255f, first.color1Red, 1e-6);
        assertEquals(0x48 / 255f, first.color1Green, 1e-6);
        assertTrue(first.isLight());
        assertFalse(Skin.byIndex(1).isLight());

        Skin.byIndex(1).apply(Robolectric.buildActivity(Cubloid.class).get());
        assertEquals(0xF0 / 255f, Tile.PlayerColor.COLOR1.red, 1e-6);
        assertEquals(0xC0 / 255f, Tile.PlayerColor.COLOR2.green, 1e-6);
        assertEquals(0xD8 / 255f, Tile.PlayerColor.BOTH.blue, 1e-6);
    }
}
