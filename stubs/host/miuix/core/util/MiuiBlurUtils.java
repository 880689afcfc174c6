/*
 * Stand-in for miuix's blur utilities, which can't be had here: each view's blur mode and blend
 * colours are kept as set. Both setters run through the framework's stand-in, so a module's hooks
 * on them run as on a device, and answer whether the blur was taken.
 */
package miuix.core.util;

import android.view.View;

import standin.Framework;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

public final class MiuiBlurUtils {
    private static final Method MODE =
            Framework.method(MiuiBlurUtils.class, "setViewBlurMode", View.class, int.class);
    private static final Method BLEND = Framework.method(MiuiBlurUtils.class,
            "setBackgroundBlendConfig", View.class, int[].class, int[].class);
    private static final Map<View, Integer> modes = new WeakHashMap<>();
    private static final Map<View, int[]> blends = new WeakHashMap<>();

    private MiuiBlurUtils() {}

    /** Takes a mode of 0 (none) or more. */
    public static boolean setViewBlurMode(View view, int mode) {
        return (Boolean) Framework.call(MODE, null, () -> {
            if (mode < 0) return false;
            modes.put(view, mode);
            return true;
        }, view, mode);
    }

    /** Takes one blend mode for each colour. */
    public static boolean setBackgroundBlendConfig(View view, int[] colors, int[] blendModes) {
        return (Boolean) Framework.call(BLEND, null, () -> {
            if (colors == null || blendModes == null || colors.length != blendModes.length) {
                return false;
            }
            blends.put(view, colors.clone());
            return true;
        }, view, colors, blendModes);
    }

    public static void clearBlur(View view) {
        modes.remove(view);
        blends.remove(view);
    }
}
