/*
 * Stand-in for the launcher's dock, which can't be had here: a frame with its own background view
 * and a centred row of four DesktopIcons. Attaching to the window and the theme callbacks run
 * through the framework's stand-in, so a module's hooks on them run as on a device.
 */
package com.miui.home.launcher.hotseats;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.miui.home.icon.DesktopIcon;
import com.miui.home.launcher.Launcher;

import standin.Framework;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class HotSeats extends FrameLayout {
    private static final Method ATTACHED = Framework.method(HotSeats.class, "onAttachedToWindow");
    private static final Method DARK = Framework.method(HotSeats.class, "onDarkModeChanged");
    private static final Method WALLPAPER =
            Framework.method(HotSeats.class, "onWallpaperColorChanged");

    private final Launcher mLauncher;
    private final View background;
    private final List<DesktopIcon> icons = new ArrayList<>();

    public HotSeats(Launcher launcher) {
        super(launcher);
        mLauncher = launcher;
        background = new View(launcher);
        addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout row = new LinearLayout(launcher);
        row.setGravity(Gravity.CENTER);
        int size = Math.round(56 * launcher.getResources().getDisplayMetrics().density);
        int gap = size / 8;
        for (int i = 0; i < 4; i++) {
            DesktopIcon icon = new DesktopIcon(launcher);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = gap;
            params.rightMargin = gap;
            row.addView(icon, params);
            icons.add(icon);
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        paintBackground();
    }

    public List<DesktopIcon> getCurrentShowShortcutIcons() {
        List<DesktopIcon> shown = new ArrayList<>();
        for (DesktopIcon icon : icons) if (icon.getVisibility() == VISIBLE) shown.add(icon);
        return shown;
    }

    /** The dock's own background, which blurs the wallpaper behind the icons. */
    public View getBgBlurView() {
        return background;
    }

    @Override
    protected void onAttachedToWindow() {
        Framework.call(ATTACHED, this, () -> {
            super.onAttachedToWindow();
            return null;
        });
    }

    public void onDarkModeChanged() {
        Framework.call(DARK, this, () -> {
            paintBackground();
            return null;
        });
    }

    public void onWallpaperColorChanged() {
        Framework.call(WALLPAPER, this, () -> {
            paintBackground();
            return null;
        });
    }

    private void paintBackground() {
        boolean night = (getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        background.setBackgroundColor(night ? 0x66202228 : 0x66F2F3F7);
    }
}
