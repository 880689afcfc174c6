/*
 * Inserts a view into a FrameLayout directly beneath a given direct child and pins it to an exact
 * pixel rectangle. insert must run first: it adds the view at the child's index, so it draws below
 * it, with zero size and top-left gravity so that margins alone decide its position. place then
 * updates size and margins, measuring and laying the view out itself.
 */
package io.github.torratia.dockglass;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/** Keeps the Dock-sized layer below the original host icons. */
final class DockUnderlay {
    private DockUnderlay() {}

    static void insert(FrameLayout host, View dock, View child) {
        int index = host.indexOfChild(dock);
        // An index of -1 would append the view on top of everything, so a child that is not direct
        // is rejected.
        if (index < 0) throw new IllegalArgumentException("Dock is not a direct child");
        host.addView(child, index, new FrameLayout.LayoutParams(0, 0, Gravity.TOP | Gravity.LEFT));
    }

    static boolean place(FrameLayout host, View child, int left, int top, int width, int height) {
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) child.getLayoutParams();
        // FrameLayout margins start at the padding edge, so host padding is subtracted: left 40
        // with padding 8 gives a margin of 32.
        int marginLeft = left - host.getPaddingLeft();
        int marginTop = top - host.getPaddingTop();
        boolean measure = child.getWidth() != width || child.getHeight() != height;
        // setLayoutParams requests a new layout, so it is only called when a value really changed.
        if (p.width != width || p.height != height
                || p.leftMargin != marginLeft || p.topMargin != marginTop) {
            p.width = width;
            p.height = height;
            p.leftMargin = marginLeft;
            p.topMargin = marginTop;
            child.setLayoutParams(p);
        }
        // Measuring and laying out directly applies the rectangle at once instead of waiting for
        // the host's next pass. The outline is invalidated because its round rect depends on size.
        // The return value is true only when the size changed.
        if (measure) {
            child.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        }
        if (measure || child.getLeft() != left || child.getTop() != top) {
            child.layout(left, top, left + width, top + height);
            child.invalidateOutline();
        }
        return measure;
    }
}
