/*
 * Stand-in for the launcher's material utilities, which can't be had here: the material of its
 * search indicator.
 */
package com.miui.home.common.utils;

import miuix.core.util.MaterialConfig;

public final class MiuixMaterialBlurUtilities {
    private static final MaterialConfig SEARCH_INDICATOR =
            new MaterialConfig(2, new int[]{0x33FFFFFF}, new int[]{1});

    private MiuixMaterialBlurUtilities() {}

    public static MaterialConfig getSearchIndicatorMaterial() {
        return SEARCH_INDICATOR;
    }
}
