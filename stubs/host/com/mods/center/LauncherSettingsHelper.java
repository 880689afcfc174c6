/*
 * Stand-in for the launcher's settings, which can't be had here: whether the user chose glassy
 * blur is plain data that a caller sets.
 */
package com.mods.center;

public final class LauncherSettingsHelper {
    public static boolean useGlassyBlur;

    private LauncherSettingsHelper() {}

    public static boolean isUseGlassyBlur() {
        return useGlassyBlur;
    }
}
