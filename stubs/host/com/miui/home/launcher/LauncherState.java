/*
 * Stand-in for the launcher's state class, which can't be had here: the states that the launcher
 * is in, of which the module reads NORMAL.
 */
package com.miui.home.launcher;

public final class LauncherState {
    public static final LauncherState NORMAL = new LauncherState();
    public static final LauncherState ALL_APPS = new LauncherState();

    private LauncherState() {}
}
