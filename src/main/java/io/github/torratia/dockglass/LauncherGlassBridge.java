/*
 * Caches the latest material object the launcher applied to a view inside a folder icon, together
 * with the night mode in force at that time. It reapplies that material to another view through
 * applyViewMaterial. prepare must succeed before observe or repaint can act: observe fills the
 * cache and repaint reads it. When nothing matches the current theme, repaint falls back to the
 * launcher's search-indicator material.
 */
package io.github.torratia.dockglass;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewParent;

import java.lang.reflect.Method;

/** Reapplies the launcher's captured folder material while glassy blur is selected. */
final class LauncherGlassBridge {
    private static Method searchIndicatorMaterial;
    private static Method glassyBlur;
    private static volatile Method apply;
    private static volatile Class<?> folderIcon;
    private static Object captured;
    private static int themeAtCapture;

    private LauncherGlassBridge() {}

    static Method prepare(ClassLoader loader) throws ReflectiveOperationException {
        Class<?> materialConfig = Class.forName("miuix.core.util.MaterialConfig", false, loader);
        folderIcon = Class.forName("com.miui.home.folder.FolderIcon2x2", false, loader);
        searchIndicatorMaterial = Class.forName(
                "com.miui.home.common.utils.MiuixMaterialBlurUtilities", false, loader)
                .getMethod("getSearchIndicatorMaterial");
        glassyBlur = Class.forName("com.mods.center.LauncherSettingsHelper",
                false, loader).getMethod("isUseGlassyBlur");
        apply = Class.forName("miuix.core.util.HyperMaterialUtils", false, loader).getMethod(
                "applyViewMaterial", View.class, materialConfig);
        return apply;
    }

    /** Captures the material applied to a view inside a folder icon; returns whether it changed. */
    static boolean observe(Object view, Object material) {
        if (!(view instanceof View) || material == null || folderIcon == null) return false;
        View node = (View) view;
        for (ViewParent parent = node.getParent();
                parent != null; parent = parent.getParent()) {
            // The walk stops at the first folder-icon ancestor; views outside any folder icon
            // leave the cache untouched.
            if (folderIcon.isInstance(parent)) {
                // Materials are compared by identity, so a new but equal object still counts as a
                // change, as does a different theme.
                boolean changed = captured != material || themeAtCapture != theme(node);
                captured = material;
                themeAtCapture = theme(node);
                return changed;
            }
        }
        return false;
    }

    static boolean repaint(View owner) {
        Method method = apply;
        // Any null handle means prepare has not completed, so nothing is applied.
        if (method == null || glassyBlur == null || searchIndicatorMaterial == null) return false;
        try {
            if (!Boolean.TRUE.equals(glassyBlur.invoke(null))) return false;
            // A material captured under another night mode is not reused: one captured in light
            // mode and repainted in dark mode falls back to the search-indicator material.
            Object material = captured != null && themeAtCapture == theme(owner)
                    ? captured : searchIndicatorMaterial.invoke(null);
            if (material == null) return false;
            // Any failure while reading the setting or applying returns false instead of throwing.
            method.invoke(null, owner, material);
            return true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return false;
        }
    }

    private static int theme(View view) {
        return view.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }
}
