/*
 * Starts Preview with the app-list intent and checks the texts it shows in English and Russian. It
 * also checks that each clickable row starts a view intent for the repository address, and that a
 * toast appears when no activity can take the intent.
 */
package io.github.torratia.dockglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Preview as Android starts it from the app list. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    /**
     * Both link rows open this address: the labelled repository row and the last row, which shows
     * the address itself.
     */
    private static final String REPOSITORY = "https://repo.example/HyperOS-Dock-Glass";

    /**
     * Walks the tree depth first, a view before its children and children in index order, so the
     * list follows the layout's order.
     */
    static List<TextView> labels(View view) {
        List<TextView> labels = new ArrayList<>();
        if (view instanceof TextView label) labels.add(label);
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) labels.addAll(labels(group.getChildAt(i)));
        }
        return labels;
    }

    private static Preview start() {
        return Robolectric.buildActivity(Preview.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    private static List<String> texts(Preview preview) {
        List<String> texts = new ArrayList<>();
        // Starting at the content view keeps the walk to the views Preview set as its content.
        for (TextView label : labels(preview.findViewById(android.R.id.content))) {
            texts.add(label.getText().toString());
        }
        return texts;
    }

    @Test
    public void showsTheScreenInEnglish() {
        List<String> texts = texts(start());
        // The order is part of the check: the repository row comes right after the version line,
        // and the address row comes last.
        assertEquals(List.of("HyperOS Dock Glass", "Version 1.0 · Xposed API 102", "Repository",
                "Native folder glass for the HyperOS dock. Icons and gestures stay unchanged.",
                "1. Enable the module in LSPosed (API 102).", "2. Select System Launcher.",
                "3. Restart the launcher.",
                "For launcher RELEASE-7.50.06.2593-09011655. Other versions are left unchanged.",
                REPOSITORY), texts);
    }

    @Test
    @Config(qualifiers = "ru")
    public void showsTheScreenInRussian() {
        List<String> texts = texts(start());
        // The indexes assume the Russian screen has the same row order as the English one; the
        // title at index 0 is not compared.
        assertEquals("Версия 1.0 · Xposed API 102", texts.get(1));
        assertEquals("Репозиторий", texts.get(2));
        assertEquals("Родное оформление папок для дока HyperOS. Иконки и жесты не меняются.", texts.get(3));
        assertEquals("3. Перезапусти лаунчер.", texts.get(6));
    }

    @Test
    public void opensTheRepositoryFromEachLink() {
        Preview preview = start();
        for (TextView label : labels(preview.findViewById(android.R.id.content))) {
            // Only link rows have click listeners; plain labels are skipped.
            if (!label.hasOnClickListeners()) continue;
            label.performClick();
            // getNextStartedActivity takes the intent off the queue, so the final null check
            // proves that each click started exactly one activity.
            Intent started = shadowOf(preview).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(REPOSITORY, started.getDataString());
        }
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void showsAToastWithoutABrowser() {
        Preview preview = start();
        // With activity checks on, Robolectric treats an intent that no activity resolves as
        // failing to start, and the toast asserted below is what a click shows then.
        shadowOf(preview.getApplication()).checkActivities(true);
        List<TextView> links = new ArrayList<>();
        for (TextView label : labels(preview.findViewById(android.R.id.content))) {
            if (label.hasOnClickListeners()) links.add(label);
        }
        // Two links, the repository row and the added address row.
        assertEquals(2, links.size());
        for (TextView link : links) {
            // Reset so each click's own toast is read, not one left from the previous click.
            ShadowToast.reset();
            link.performClick();
            assertEquals("No app can open the link", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(preview).getNextStartedActivity());
    }
}
