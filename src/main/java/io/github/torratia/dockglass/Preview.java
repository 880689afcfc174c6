/*
 * Builds the module's information screen entirely in code: a centered dark column with the icon,
 * title, release identity, a short description, a rounded card of three setup steps, a
 * launcher-version note and link rows from CommunityLinks, all wrapped in a ScrollView. Every
 * visible sentence goes through ReleaseUi.text, so it shows in Russian or English depending on the
 * device language. All sizes and margins are given in dp and converted to pixels through dp, and
 * every label is added through text so they share width and margin handling.
 */
package io.github.torratia.dockglass;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public final class Preview extends Activity {
    /**
     * Scales by the screen density and rounds to the nearest pixel, e.g. at density 2.75, dp(24) =
     * 66 px.
     */
    int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Both system bars use the same color as the root background, so the bars and the content
        // read as one dark surface.
        getWindow().setStatusBarColor(0xff11131a);
        getWindow().setNavigationBarColor(0xff11131a);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // CENTER gravity centers the children horizontally, and vertically as well once the
        // ScrollView stretches this column to the viewport height.
        root.setGravity(Gravity.CENTER);
        root.setPadding(dp(24), dp(24), dp(24), dp(24));
        root.setBackgroundColor(0xff11131a);

        ImageView icon = new ImageView(this);
        icon.setImageResource(R.drawable.dock_icon);
        root.addView(icon, new LinearLayout.LayoutParams(dp(76), dp(76)));

        // Arguments after the text are size in sp, color, top margin in dp and whether to center.
        text(root, "HyperOS Dock Glass", 26, 0xfff4f4f8, 18, true);
        text(root, getString(R.string.release_identity), 14, 0xffaeb3c4, 6, true);
        CommunityLinks.first(this, root, true);
        text(root, ReleaseUi.text(this,
                "Родное оформление папок для дока HyperOS. Иконки и жесты не меняются.",
                "Native folder glass for the HyperOS dock. Icons and gestures stay unchanged."),
                15, 0xffced1de, 22, true);

        LinearLayout steps = new LinearLayout(this);
        steps.setOrientation(LinearLayout.VERTICAL);
        steps.setPadding(dp(17), dp(4), dp(17), dp(15));
        GradientDrawable stepsBackground = new GradientDrawable();
        stepsBackground.setColor(0xff1e222d);
        stepsBackground.setCornerRadius(dp(18));
        steps.setBackground(stepsBackground);
        // The card spans the padded width and grows with its three lines.
        LinearLayout.LayoutParams stepsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        stepsParams.topMargin = dp(24);
        root.addView(steps, stepsParams);
        // The steps are left-aligned, unlike the rest of the screen, and the first one gets a
        // slightly larger top margin than the next two.
        text(steps, ReleaseUi.text(this,
                "1. Включи модуль в LSPosed (API 102).",
                "1. Enable the module in LSPosed (API 102)."),
                15, 0xffffffff, 12, false);
        text(steps, ReleaseUi.text(this,
                "2. Отметь «Системный лаунчер».",
                "2. Select System Launcher."), 15, 0xffffffff, 10, false);
        text(steps, ReleaseUi.text(this,
                "3. Перезапусти лаунчер.",
                "3. Restart the launcher."), 15, 0xffffffff, 10, false);

        text(root, ReleaseUi.text(this,
                "Сборка для RELEASE-7.50.06.2593-09011655. На других версиях модуль не вмешивается в работу лаунчера.",
                "For launcher RELEASE-7.50.06.2593-09011655. Other versions are left unchanged."),
                13, 0xff9ca4b9, 18, true);

        CommunityLinks.add(this, root, "https://repo.example/HyperOS-Dock-Glass", true);

        ScrollView scroll = new ScrollView(this);
        // fillViewport makes the column at least as tall as the screen, so short content stays
        // centered and only longer content scrolls.
        scroll.setFillViewport(true);
        // FrameLayout params are used because ScrollView lays out its single child as a
        // FrameLayout does.
        scroll.addView(root, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setContentView(scroll);
    }

    /**
     * The int size reaches setTextSize(float), which reads it as sp. The label width always
     * matches the parent, so center gravity centers it across the full row.
     */
    private void text(LinearLayout parent, String value, int size, int color,
            int topDp, boolean center) {
        TextView label = new TextView(this);
        label.setText(value);
        label.setTextSize(size);
        label.setTextColor(color);
        if (center) {
            label.setGravity(Gravity.CENTER);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(topDp);
        parent.addView(label, params);
    }
}
