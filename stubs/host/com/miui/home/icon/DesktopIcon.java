/*
 * Stand-in for the launcher's icon view, which can't be had here: a plain square whose location
 * on screen is its icon's rectangle.
 */
package com.miui.home.icon;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class DesktopIcon extends View {
    public DesktopIcon(Context context) {
        super(context);
        setBackgroundColor(0xff3d8bff);
    }

    public Rect getIconLocation() {
        int[] origin = new int[2];
        getLocationOnScreen(origin);
        return new Rect(origin[0], origin[1], origin[0] + getWidth(), origin[1] + getHeight());
    }
}
