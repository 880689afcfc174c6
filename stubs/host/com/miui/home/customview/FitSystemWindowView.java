/*
 * Stand-in for the launcher's desktop frame, which can't be had here: a plain frame.
 */
package com.miui.home.customview;

import android.content.Context;
import android.widget.FrameLayout;

public class FitSystemWindowView extends FrameLayout {
    public FitSystemWindowView(Context context) {
        super(context);
    }
}
