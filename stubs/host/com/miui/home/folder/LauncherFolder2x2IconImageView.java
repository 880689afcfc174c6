/*
 * Stand-in for the launcher's folder icon image view, which can't be had here: a plain image view.
 */
package com.miui.home.folder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LauncherFolder2x2IconImageView extends ImageView {
    public LauncherFolder2x2IconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
