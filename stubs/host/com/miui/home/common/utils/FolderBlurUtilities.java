/*
 * Stand-in for the launcher's folder blur utilities, which can't be had here: a folder icon's blur
 * is a view blur mode blended with the theme's colours, set through MiuiBlurUtils.
 */
package com.miui.home.common.utils;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;

import miuix.core.util.MiuiBlurUtils;

public final class FolderBlurUtilities {
    private FolderBlurUtilities() {}

    /** Blurs a folder icon; small and large folders blur alike here. */
    public static void setFolderIconBlur(ImageView view, boolean large, int mode) {
        MiuiBlurUtils.setViewBlurMode(view, mode);
        MiuiBlurUtils.setBackgroundBlendConfig(view, colors(view), new int[]{1});
    }

    public static void setBlurColorList(View view) {
        MiuiBlurUtils.setBackgroundBlendConfig(view, colors(view), new int[]{1});
    }

    private static int[] colors(View view) {
        boolean night = (view.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        return new int[]{night ? 0x33303030 : 0x33E8E8E8};
    }
}
