/*
 * Stand-in for the launcher's blur utilities, which can't be had here: whether the device's
 * folders can blur is plain data that a caller sets, and clearing drops a view's blur.
 */
package com.miui.home.common.utils;

import android.view.View;

import miuix.core.util.MiuiBlurUtils;

public final class BlurUtilities {
    /** Whether this device blurs folders; a caller turns it off to play a device that can't. */
    public static boolean folderBlurSupported = true;

    private BlurUtilities() {}

    /** Small and large folders blur alike here. */
    public static boolean isFolderBlurSupported(boolean large) {
        return folderBlurSupported;
    }

    public static void clearAllBlur(View view) {
        MiuiBlurUtils.clearBlur(view);
    }
}
