/*
 * Remembers at most one view it made INVISIBLE, so a caller can move the hiding to another view
 * and the previous one gets its visibility back. Callers must call restore when done, or the last
 * hidden view stays invisible.
 */
package io.github.torratia.dockglass;

import android.view.View;

/** Hides one visible view and later restores its original visibility. */
final class StockUnderlay {
    private View hidden;
    private int originalVisibility;

    View hidden() {
        return hidden;
    }

    /**
     * Passing a different view first restores the old one, and null only restores. Passing the
     * same view again re-hides it and keeps the saved state.
     */
    void replace(View candidate) {
        if (candidate != hidden) {
            restore();
        }
        if (candidate == null) {
            return;
        }
        if (candidate.getVisibility() == View.VISIBLE) {
            if (hidden == null) {
                hidden = candidate;
                originalVisibility = candidate.getVisibility();
            }
            candidate.setVisibility(View.INVISIBLE);
        }
    }

    void restore() {
        View candidate = hidden;
        hidden = null;
        // Reverts only if the view is still INVISIBLE, so a visibility that other code set in the
        // meantime, such as GONE, is left alone.
        if (candidate != null && candidate.getVisibility() == View.INVISIBLE) {
            candidate.setVisibility(originalVisibility);
        }
    }
}
