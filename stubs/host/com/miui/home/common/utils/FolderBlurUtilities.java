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

    /** Blurs a folder icon; a large folder blends more of the theme's colour. */
    public static void setFolderIconBlur(ImageView view, boolean large, int mode) {
        MiuiBlurUtils.setViewBlurMode(view, mode);
        int[] colors = colors(view);
        if (large) colors[0] = colors[0] | 0x33000000;
        MiuiBlurUtils.setBackgroundBlendConfig(view, colors, new int[]{1});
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
