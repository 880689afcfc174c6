/*
 * Shared helpers for the release screen: one picks a Russian or English string from the device's
 * primary locale, the other turns a TextView into a tappable link that opens the repository page
 * in whatever app handles web URLs.
 */
package io.github.torratia.dockglass;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

final class ReleaseUi {
    private static final String REPOSITORY =
            "https://repo.example/HyperOS-Dock-Glass";

    /**
     * Only the first locale in the user's list decides. Any language other than "ru" gets English,
     * e.g. a list of Ukrainian then Russian gives English.
     */
    static String text(Context context, String russian, String english) {
        String language = context.getResources().getConfiguration()
                .getLocales().get(0).getLanguage();
        return "ru".equals(language) ? russian : english;
    }

    static void repository(Activity activity, TextView link) {
        link.setText(R.string.release_repository);
        link.setContentDescription(activity.getString(R.string.release_repository));
        // A 44 dp minimum height keeps the link large enough to tap easily.
        link.setMinHeight(Math.round(44 * activity.getResources().getDisplayMetrics().density));
        link.setGravity(Gravity.CENTER);
        link.setFocusable(true);
        TypedValue typed = new TypedValue();
        // The theme's selectable-item background gives press feedback; if the theme lacks it, the
        // existing background stays.
        if (activity.getTheme().resolveAttribute(
                android.R.attr.selectableItemBackground, typed, true)) {
            link.setBackgroundResource(typed.resourceId);
        }
        link.setOnClickListener(view -> open(activity, REPOSITORY));
    }

    static void open(Activity activity, String url) {
        // startActivity throws when no app can open the URL, and a short toast is shown
        // instead of letting the exception propagate.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, R.string.release_no_browser,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
