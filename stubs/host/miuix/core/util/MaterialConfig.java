/*
 * Stand-in for the miuix material description, which can't be had here: a view blur mode and the
 * colours blended over it, with their blend modes.
 */
package miuix.core.util;

public final class MaterialConfig {
    final int blurMode;
    final int[] colors;
    final int[] blendModes;

    public MaterialConfig(int blurMode, int[] colors, int[] blendModes) {
        this.blurMode = blurMode;
        this.colors = colors;
        this.blendModes = blendModes;
    }
}
