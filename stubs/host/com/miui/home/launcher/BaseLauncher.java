/*
 * Stand-in for the launcher's base activity, which can't be had here: its state (the launcher
 * state, editing, the opened folder) is plain data that a caller changes. onResume runs through
 * the framework's stand-in, so a module's hook on it runs as on a device.
 */
package com.miui.home.launcher;

import android.app.Activity;

import com.miui.home.folder.FolderIcon2x2;
import com.miui.home.launcher.hotseats.HotSeats;

import standin.Framework;

import java.lang.reflect.Method;

public class BaseLauncher extends Activity {
    private static final Method RESUME = Framework.method(BaseLauncher.class, "onResume");

    HotSeats hotSeats;
    private LauncherState state = LauncherState.NORMAL;
    private boolean editing;
    private FolderIcon2x2 openedFolder;

    @Override
    protected void onResume() {
        Framework.call(RESUME, this, () -> {
            super.onResume();
            return null;
        });
    }

    public HotSeats getHotSeats() {
        return hotSeats;
    }

    public boolean isInState(LauncherState state) {
        return this.state == state;
    }

    public boolean isInEditing() {
        return editing;
    }

    public FolderIcon2x2 getCurrentOpenedFolder() {
        return openedFolder;
    }

    public void setState(LauncherState state) {
        this.state = state;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    /** Opens the folder, or closes the open one with null. */
    public void openFolder(FolderIcon2x2 folder) {
        openedFolder = folder;
    }
}
