/*
 * Stand-in for the launcher's 2x2 folder icon, which can't be had here: a frame holding the
 * folder_container view, to which the icon applies a material made for the current theme through
 * HyperMaterialUtils, on attach and whenever the launcher asks it to again.
 */
package com.miui.home.folder;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;

import miuix.core.util.HyperMaterialUtils;
import miuix.core.util.MaterialConfig;

public class FolderIcon2x2 extends FrameLayout {
    private final View container;

    public FolderIcon2x2(Context context) {
        super(context);
        container = new View(context);
        container.setId(context.getResources().getIdentifier(
                "folder_container", "id", context.getPackageName()));
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getContainer() {
        return container;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyMaterial();
    }

    public void applyMaterial() {
        boolean night = (getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        HyperMaterialUtils.applyViewMaterial(container,
                new MaterialConfig(3, new int[]{night ? 0x4D1A1A1A : 0x4DFFFFFF}, new int[]{1}));
    }
}
