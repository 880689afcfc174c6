/*
 * Stand-in for miuix's material utilities, which can't be had here: applying a material sets its
 * blur and blend on the view through MiuiBlurUtils and keeps which material the view has.
 * applyViewMaterial runs through the framework's stand-in, so a module's hook on it runs as on a
 * device.
 */
package miuix.core.util;

import android.view.View;

import standin.Framework;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

public final class HyperMaterialUtils {
    private static final Method APPLY = Framework.method(HyperMaterialUtils.class,
            "applyViewMaterial", View.class, MaterialConfig.class);
    private static final Map<View, MaterialConfig> materials = new WeakHashMap<>();

    private HyperMaterialUtils() {}

    public static void applyViewMaterial(View view, MaterialConfig config) {
        Framework.call(APPLY, null, () -> {
            MiuiBlurUtils.setViewBlurMode(view, config.blurMode);
            MiuiBlurUtils.setBackgroundBlendConfig(view, config.colors, config.blendModes);
            materials.put(view, config);
            return null;
        }, view, config);
    }

    /** The material last applied to the view, or null. */
    public static MaterialConfig getViewMaterial(View view) {
        return materials.get(view);
    }
}
