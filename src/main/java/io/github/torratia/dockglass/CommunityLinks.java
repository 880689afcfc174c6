/*
 * Adds the information screen's link rows: full-width labels in the screen's own manner, centred
 * when asked, each opening its address in whatever app handles web links. The repository row is
 * ReleaseUi's own; add shows and opens any other address the same way.
 */
package io.github.torratia.dockglass;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Link rows of Preview. */
final class CommunityLinks {
    private CommunityLinks() {}

    /** The repository row, right under the release identity. */
    static void first(Activity activity, LinearLayout column, boolean center) {
        ReleaseUi.repository(activity, row(activity, column, center));
    }

    static void add(Activity activity, LinearLayout column, String url, boolean center) {
        TextView link = row(activity, column, center);
        link.setText(url);
        link.setOnClickListener(view -> ReleaseUi.open(activity, url));
    }

    private static TextView row(Activity activity, LinearLayout column, boolean center) {
        TextView link = new TextView(activity);
        link.setTextSize(15);
        link.setTextColor(0xff8ab4ff);
        if (center) link.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = Math.round(12 * activity.getResources().getDisplayMetrics().density);
        column.addView(link, params);
        return link;
    }
}
