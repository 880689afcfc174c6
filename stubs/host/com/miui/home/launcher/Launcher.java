/*
 * Stand-in for the launcher's activity, which can't be had here. Its desktop frame, a
 * FitSystemWindowView under the launcher's own id, holds a folder icon on the workspace and the
 * HotSeats dock at the bottom. A dark-mode change and a wallpaper colour change reach the dock.
 */
package com.miui.home.launcher;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.miui.home.customview.FitSystemWindowView;
import com.miui.home.folder.FolderIcon2x2;
import com.miui.home.launcher.hotseats.HotSeats;

public class Launcher extends BaseLauncher implements WallpaperManager.OnColorsChangedListener {
    private static final int DESKTOP_FRAME_ID = 2131362747;
    private static final int HOTSEATS_ID = 2131362339;

    private FolderIcon2x2 folder;
    private int night;

    @Override
    protected void onCreate(Bundle state) {
        setTheme(android.R.style.Theme_Material_NoActionBar);
        super.onCreate(state);
        night = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        float density = getResources().getDisplayMetrics().density;
        FitSystemWindowView frame = new FitSystemWindowView(this);
        frame.setId(DESKTOP_FRAME_ID);
        folder = new FolderIcon2x2(this);
        FrameLayout.LayoutParams folderParams = new FrameLayout.LayoutParams(
                Math.round(64 * density), Math.round(64 * density), Gravity.TOP | Gravity.LEFT);
        folderParams.leftMargin = Math.round(24 * density);
        folderParams.topMargin = Math.round(80 * density);
        frame.addView(folder, folderParams);
        hotSeats = new HotSeats(this);
        hotSeats.setId(HOTSEATS_ID);
        FrameLayout.LayoutParams dockParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, Math.round(88 * density), Gravity.BOTTOM);
        dockParams.bottomMargin = Math.round(24 * density);
        frame.addView(hotSeats, dockParams);
        setContentView(frame);
    }

    public FolderIcon2x2 getFolder() {
        return folder;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        int now = config.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (now == night) return;
        night = now;
        hotSeats.onDarkModeChanged();
    }

    /**
     * Called by the system when the wallpaper's colours change; Robolectric's WallpaperManager
     * can't register the listener, so the host calls it.
     */
    @Override
    public void onColorsChanged(WallpaperColors colors, int which) {
        hotSeats.onWallpaperColorChanged();
    }
}
