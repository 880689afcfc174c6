/*
 * Static geometry of the dock layer, in pixels. Rectangles are int arrays of left, top, right,
 * bottom in screen pixels. compute grows the icons' union by the gaps and keeps the result inside
 * the safe rectangle; margin, padding and radius scale the layer with the screen and the icons.
 */
package io.github.torratia.dockglass;

/** Sizes the Dock layer from the icons it sits behind. */
final class DockBounds {
    private DockBounds() {}

    /**
     * 16 dp from each screen edge, but no more than a 27th of the root width: a 1080 px root at
     * density 2.75 gets 40.
     */
    static int screenMargin(int rootWidth, float density) {
        return Math.min(Math.round(16f * density), Math.round(rootWidth / 27f));
    }

    /** A fifth of the icons' height: 150 px icons keep 30 px around them. */
    static int referencePadding(int iconHeight) {
        return Math.round(iconHeight / 5f);
    }

    /**
     * Writes the icons' union grown by gapX and gapY and clipped to safe into out; false, with
     * out unchanged, when nothing of it is left inside safe.
     */
    static boolean compute(int[] icons, int[] safe, int gapX, int gapY, int[] out) {
        int left = Math.max(safe[0], icons[0] - gapX);
        int top = Math.max(safe[1], icons[1] - gapY);
        int right = Math.min(safe[2], icons[2] + gapX);
        int bottom = Math.min(safe[3], icons[3] + gapY);
        if (right <= left || bottom <= top) return false;
        out[0] = left;
        out[1] = top;
        out[2] = right;
        out[3] = bottom;
        return true;
    }

    /** Rounds the short ends fully, up to 24 dp. */
    static float radius(int height, float density) {
        return Math.min(height / 2f, 24f * density);
    }
}
