/*
 * Loads DockModule into the launcher through the framework and drives the launcher with
 * Robolectric. The tests check that hooks depend on package and build, that exactly one layer sits
 * right under the dock and follows the visible icons within the screen margin, that the layer
 * gives way to the dock's own blur view outside the normal desktop, and how its material is chosen
 * and refreshed. They also check that the layer is rebuilt or dropped as the dock enters or leaves
 * its parent.
 */
package io.github.torratia.dockglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.icon.DesktopIcon;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.hotseats.HotSeats;
import com.mods.center.LauncherSettingsHelper;

import miuix.core.util.HyperMaterialUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Framework;

import java.util.List;

/** DockModule as the stand-in framework loads it into the stand-in launcher. */
@RunWith(RobolectricTestRunner.class)
public class DockModuleTest {
    /**
     * Kept so tests can pause, resume and change the configuration of the same activity.
     */
    private ActivityController<Launcher> controller;
    private Launcher launcher;
    /**
     * The dock's parent, the only place a layer is expected.
     */
    private FrameLayout frame;

    /**
     * These flags are static, so a value one test sets would otherwise carry into the tests after
     * it.
     */
    @After
    public void restoreLauncherSettings() {
        BlurUtilities.folderBlurSupported = true;
        LauncherSettingsHelper.useGlassyBlur = false;
    }

    /**
     * Every test that needs the launcher calls this first, since it fills controller, launcher and
     * frame, and it fails unless the dock's parent holds exactly one ImageView.
     */
    private ImageView start() throws Exception {
        LauncherHost.load(LauncherHost.LAUNCHER, true);
        controller = LauncherHost.start();
        launcher = controller.get();
        frame = (FrameLayout) launcher.getHotSeats().getParent();
        List<ImageView> layers = LauncherHost.layers(frame);
        assertEquals(1, layers.size());
        return layers.get(0);
    }

    /**
     * Built from getLocationOnScreen and the view's size, so it can be compared with the icons'
     * rectangles from getIconLocation.
     */
    private static Rect onScreen(View view) {
        int[] origin = new int[2];
        view.getLocationOnScreen(origin);
        return new Rect(origin[0], origin[1], origin[0] + view.getWidth(), origin[1] + view.getHeight());
    }

    @Test
    public void installsNoHooksForAnotherPackageOrADifferingLauncher() throws Exception {
        // Another package gets no hooks; the launcher's package with a package file from a
        // differing build gets none either, and that case is logged.
        LauncherHost.load("com.android.settings", true);
        assertEquals(0, Framework.hookCount());
        LauncherHost.load(LauncherHost.LAUNCHER, false);
        assertEquals(0, Framework.hookCount());
        assertTrue(LauncherHost.log().contains("Launcher differs; no hooks installed"));
    }

    @Test
    public void putsOneLayerBehindTheDock() throws Exception {
        ImageView layer = start();
        // Index one below the dock's means the layer is drawn immediately before it, so it sits
        // directly behind the dock.
        assertEquals(frame.indexOfChild(launcher.getHotSeats()) - 1, frame.indexOfChild(layer));
        // A pause and resume plus another frame must not add a second layer.
        controller.pause().resume();
        LauncherHost.frame(launcher);
        assertEquals(List.of(layer), LauncherHost.layers(frame));

        // Moving the dock into a nested FrameLayout must leave no layer in either parent after the
        // next frame.
        FrameLayout other = new FrameLayout(launcher);
        HotSeats dock = launcher.getHotSeats();
        frame.removeView(dock);
        other.addView(dock);
        frame.addView(other);
        LauncherHost.frame(launcher);
        assertEquals(List.of(), LauncherHost.layers(frame));
        assertEquals(List.of(), LauncherHost.layers(other));
    }

    @Test
    public void sizesTheLayerFromTheVisibleIconsInsideTheScreen() throws Exception {
        ImageView layer = start();
        Rect shown = onScreen(layer);
        List<DesktopIcon> icons = launcher.getHotSeats().getCurrentShowShortcutIcons();
        for (DesktopIcon icon : icons) assertTrue(shown.contains(icon.getIconLocation()));
        // The margin is computed the same way the module sizes the layer, from the root width and
        // density.
        int margin = DockBounds.screenMargin(frame.getRootView().getWidth(),
                launcher.getResources().getDisplayMetrics().density);
        assertTrue(shown.left >= margin && shown.right <= frame.getRootView().getWidth() - margin);

        DesktopIcon last = icons.get(icons.size() - 1);
        // With the last icon GONE, the next frame must pull the layer's right edge in while still
        // covering the remaining icons.
        last.setVisibility(View.GONE);
        LauncherHost.frame(launcher);
        Rect fewer = onScreen(layer);
        assertTrue(fewer.right < shown.right);
        for (DesktopIcon icon : icons.subList(0, icons.size() - 1)) {
            assertTrue(fewer.contains(icon.getIconLocation()));
        }
    }

    @Test
    public void hidesTheLayerOutsideTheNormalDesktop() throws Exception {
        ImageView layer = start();
        View stock = launcher.getHotSeats().getBgBlurView();
        // Each pair enters a non-desktop state and then leaves it again: an open folder, edit mode
        // and the all-apps state.
        List<Runnable[]> changes = List.of(
                new Runnable[]{() -> launcher.openFolder(launcher.getFolder()), () -> launcher.openFolder(null)},
                new Runnable[]{() -> launcher.setEditing(true), () -> launcher.setEditing(false)},
                new Runnable[]{() -> launcher.setState(LauncherState.ALL_APPS),
                        () -> launcher.setState(LauncherState.NORMAL)});
        // Each pass relies on the undo of the previous pass to restore the visible layer and the
        // hidden stock blur view, which it checks first.
        for (Runnable[] change : changes) {
            assertEquals(View.VISIBLE, layer.getVisibility());
            assertEquals(View.INVISIBLE, stock.getVisibility());
            change[0].run();
            LauncherHost.frame(launcher);
            assertEquals(View.INVISIBLE, layer.getVisibility());
            assertEquals(View.VISIBLE, stock.getVisibility());
            change[1].run();
            LauncherHost.frame(launcher);
        }
        assertEquals(View.VISIBLE, layer.getVisibility());
    }

    @Test
    public void reachesTheFolderBlurAndReappliesItOnThemeChanges() throws Exception {
        ImageView layer = start();
        // The log line written during start shows that the folder blur material was found.
        assertTrue(LauncherHost.log().contains("Material: native folder blur"));

        Object before = layer.getBackground();
        Configuration night = new Configuration(launcher.getResources().getConfiguration());
        // Only the night bits of uiMode are changed; start declares CONFIG_UI_MODE, so the same
        // activity and layer receive the change, and the layer must get a new background.
        night.uiMode = (night.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_YES;
        controller.configurationChange(night);
        LauncherHost.frame(launcher);
        assertNotSame(before, layer.getBackground());

        before = layer.getBackground();
        // A system wallpaper colour change must also replace the layer's background after a frame.
        launcher.onColorsChanged(null, WallpaperManager.FLAG_SYSTEM);
        LauncherHost.frame(launcher);
        assertNotSame(before, layer.getBackground());
    }

    @Test
    public void fallsBackWithoutFolderBlur() throws Exception {
        // Set before start, so the module sees no folder blur while installing and logs its
        // fallback.
        BlurUtilities.folderBlurSupported = false;
        start();
        assertTrue(LauncherHost.log().contains("Material: bounded fallback"));
    }

    @Test
    public void reappliesTheFolderMaterialWhileGlassyBlurIsChosen() throws Exception {
        ImageView layer = start();
        // With glassy blur off, the folder applying its material must leave the layer with no view
        // material.
        launcher.getFolder().applyMaterial();
        LauncherHost.frame(launcher);
        assertNull(HyperMaterialUtils.getViewMaterial(layer));

        // With glassy blur on, the layer must carry the very material object of the folder's
        // container.
        LauncherSettingsHelper.useGlassyBlur = true;
        launcher.getFolder().applyMaterial();
        LauncherHost.frame(launcher);
        assertSame(HyperMaterialUtils.getViewMaterial(launcher.getFolder().getContainer()),
                HyperMaterialUtils.getViewMaterial(layer));
    }

    @Test
    public void rebuildsTheLayerWhenTheDockComesBackAndRemovesItWhenItLeaves() throws Exception {
        ImageView layer = start();
        HotSeats dock = launcher.getHotSeats();
        // Removing and re-adding the dock must leave exactly one layer, and a new one.
        frame.removeView(dock);
        frame.addView(dock);
        LauncherHost.frame(launcher);
        List<ImageView> layers = LauncherHost.layers(frame);
        assertEquals(1, layers.size());
        assertNotSame(layer, layers.get(0));

        // Once the dock is gone from the frame, its layer must be gone as well.
        frame.removeView(dock);
        LauncherHost.frame(launcher);
        assertEquals(List.of(), LauncherHost.layers(frame));
    }
}
