/*
 * Pins DockBounds' arithmetic with worked rectangles: growth by the gaps, clipping to the safe
 * rectangle, rejection that leaves the output alone, and the scaling of margin, padding and
 * radius.
 */
package io.github.torratia.dockglass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DockBoundsTest {
    @Test
    public void growsTheIconsByTheGapsInsideTheSafeRectangle() {
        int[] out = new int[4];
        assertTrue(DockBounds.compute(new int[]{100, 2000, 900, 2150},
                new int[]{40, 1900, 1040, 2300}, 30, 20, out));
        // 100-30, 2000-20, 900+30 and 2150+20 all fall inside safe, so nothing is clipped.
        assertArrayEquals(new int[]{70, 1980, 930, 2170}, out);

        assertTrue(DockBounds.compute(new int[]{50, 2000, 1030, 2150},
                new int[]{40, 1990, 1040, 2160}, 30, 20, out));
        // Every grown side overshoots here, so each side is clipped to safe: 20 becomes 40, 1980
        // becomes 1990, 1060 becomes 1040 and 2170 becomes 2160.
        assertArrayEquals(new int[]{40, 1990, 1040, 2160}, out);
    }

    @Test
    public void rejectsWhatLiesOutsideTheSafeRectangle() {
        int[] out = {1, 2, 3, 4};
        // Icons from 2400 grow to top 2380, below safe's bottom of 2300, so the clipped height is
        // empty.
        assertFalse(DockBounds.compute(new int[]{100, 2400, 900, 2550},
                new int[]{40, 1900, 1040, 2300}, 30, 20, out));
        assertFalse(DockBounds.compute(new int[]{100, 2000, 900, 2150},
                new int[]{40, 2300, 1040, 1900}, 30, 20, out));
        // The initial values survive both rejections because compute writes out only on success.
        assertArrayEquals(new int[]{1, 2, 3, 4}, out);
    }

    @Test
    public void scalesMarginAndRadius() {
        assertEquals(40, DockBounds.screenMargin(1080, 2.75f));
        // 1600 / 27 rounds to 59, above 16 * 2.75 = 44, so the dp limit wins.
        assertEquals(44, DockBounds.screenMargin(1600, 2.75f));
        assertEquals(30, DockBounds.referencePadding(150));
        assertEquals(50f, DockBounds.radius(100, 2.75f), 0f);
        // Half of 300 is 150, above 24 * 2.75 = 66, so the cap applies; at height 100, half, 50,
        // is the smaller.
        assertEquals(66f, DockBounds.radius(300, 2.75f), 0f);
    }
}
