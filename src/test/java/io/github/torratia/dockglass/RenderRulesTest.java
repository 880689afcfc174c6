/*
 * Tests FolderRenderTrace, which records blur setter calls made on folder containers and replays
 * the fullest recipe, and which counts glass only while a traced view has both stroke and blend.
 * It also tests LauncherGlassBridge, which captures a folder material once and repaints views with
 * it only under the theme it was captured in. A wrapped context reports the launcher's package and
 * resolves its folder_container id, so containers built here look like the launcher's own.
 */
package io.github.torratia.dockglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.home.common.utils.MiuixMaterialBlurUtilities;
import com.miui.home.folder.FolderIcon2x2;
import com.mods.center.LauncherSettingsHelper;

import miuix.core.util.HyperMaterialUtils;
import miuix.core.util.MaterialConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** FolderRenderTrace, GlassState and LauncherGlassBridge. */
@RunWith(RobolectricTestRunner.class)
public class RenderRulesTest {
    /** A view with the folder renderer's setters, which Android's own View lacks. */
    public static final class Blurred extends View {
        /**
         * Each setter call is logged as text, so a replay can be compared call by call and in
         * order.
         */
        final List<String> calls = new ArrayList<>();

        public Blurred(Context context) { super(context); }
        public void setMiBackgroundBlurMode(int mode) { calls.add("mode " + mode); }
        public void setMiViewBlurMode(int mode) { calls.add("view " + mode); }
        /**
         * Only the array length is logged, which is enough to tell the one-element stroke from the
         * two-element one.
         */
        public void setMiBloomStroke(float[] stroke) { calls.add("stroke " + stroke.length); }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /** The launcher's folder_container id, which is not this module's. */
    private static final int CONTAINER = 0x7f0b0107;
    /** The launcher's own context, whose package's resources hold its folder_container id. */
    private final Context launcher = new ContextWrapper(context) {
        // Reuses the application's assets and metrics and redirects only the lookup of
        // folder_container in the launcher's package.
        private final Resources resources = new Resources(context.getAssets(),
                context.getResources().getDisplayMetrics(), context.getResources().getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String packageName) {
                return packageName.equals(LauncherHost.LAUNCHER) && name.equals("folder_container")
                        ? CONTAINER : super.getIdentifier(name, type, packageName);
            }
        };

        @Override
        public Resources getResources() { return resources; }

        // Reporting the launcher's package lets lookups that pass the context's own package name
        // find CONTAINER.
        @Override
        public String getPackageName() { return LauncherHost.LAUNCHER; }
    };

    /**
     * FolderRenderTrace.read is handed a Method and its arguments, so the public setter is found
     * by name.
     */
    private static Method setter(String name) throws Exception {
        for (Method method : Blurred.class.getMethods()) if (method.getName().equals(name)) return method;
        throw new NoSuchMethodException(name);
    }

    /**
     * A container with the launcher's id inside a FolderIcon2x2, the shape whose calls the trace
     * records.
     */
    private Blurred inFolder() {
        FolderIcon2x2 folder = new FolderIcon2x2(launcher);
        Blurred container = new Blurred(launcher);
        container.setId(CONTAINER);
        folder.addView(container);
        return container;
    }

    @Test
    public void replaysTheFullestFolderRecipePreferringALiveBloom() throws Exception {
        // Given the class loader that holds the launcher's folder classes.
        FolderRenderTrace.prepare(FolderIcon2x2.class.getClassLoader());
        Blurred full = inFolder();
        FolderRenderTrace.read(full, setter("setMiBackgroundBlurMode"), List.of(3));
        FolderRenderTrace.read(full, setter("setMiViewBlurMode"), List.of(2));
        // A one-element stroke from a second folder container.
        FolderRenderTrace.read(inFolder(), setter("setMiBloomStroke"), List.of(new float[]{1f}));
        // This view has the module's own folder_container id and sits in a plain FrameLayout, so
        // none of its calls (mode 9, view 9, a two-element stroke) may show up in the replay.
        Blurred outside = new Blurred(context);
        outside.setId(R.id.folder_container);
        new FrameLayout(context).addView(outside);
        FolderRenderTrace.read(outside, setter("setMiBackgroundBlurMode"), List.of(9));
        FolderRenderTrace.read(outside, setter("setMiViewBlurMode"), List.of(9));
        FolderRenderTrace.read(outside, setter("setMiBloomStroke"), List.of(new float[]{1f, 2f}));
        Blurred target = new Blurred(context);
        FolderRenderTrace.replay(target);
        // The mode and view calls of the first container are replayed; the one-element stroke does
        // not displace them.
        assertEquals(List.of("mode 3", "view 2"), target.calls);

        // A two-element stroke from a folder container does displace them: the replay then makes
        // only the stroke call.
        FolderRenderTrace.read(inFolder(), setter("setMiBloomStroke"), List.of(new float[]{1f, 2f}));
        target.calls.clear();
        FolderRenderTrace.replay(target);
        assertEquals(List.of("stroke 2"), target.calls);
    }

    @Test
    public void countsGlassOnlyWithABloomStrokeAndABlur() throws Exception {
        Blurred view = new Blurred(context);
        // Opens a trace for this view; calls on other views do not count toward it.
        FolderRenderTrace.begin(view);
        FolderRenderTrace.read(view, setter("setMiBloomStroke"), List.of(new float[]{1f, 2f}));
        FolderRenderTrace.read(new Blurred(context), setter("setMiBackgroundBlurMode"), List.of(1));
        FolderRenderTrace.viewMode(view, 2);
        // A stroke, a blur mode set on another view and view mode 2 do not yet count as glass or
        // as blur.
        assertFalse(FolderRenderTrace.visibleGlass() || FolderRenderTrace.hasBlur());
        FolderRenderTrace.blend(view, true);
        // Only after blend is turned on for the traced view does it count as visible glass, and
        // the fill is then dropped to alpha 0.
        assertTrue(FolderRenderTrace.visibleGlass());
        assertEquals(0, FolderRenderTrace.fillAlpha(128));
        FolderRenderTrace.finish();
        assertFalse(FolderRenderTrace.visibleGlass());
        // After finish the trace is closed and the alpha 128 passes through unchanged.
        assertEquals(128, FolderRenderTrace.fillAlpha(128));

        FolderRenderTrace.begin(view);
        FolderRenderTrace.read(view, setter("setMiBackgroundBlurMode"), List.of(1));
        // A blur mode on the traced view itself counts as blur, but without a stroke and blend it
        // is not visible glass.
        assertTrue(FolderRenderTrace.hasBlur());
        assertFalse(FolderRenderTrace.visibleGlass());
        FolderRenderTrace.finish();
    }

    @Test
    public void reusesACapturedMaterialOnlyUnderItsTheme() throws Exception {
        LauncherGlassBridge.prepare(FolderIcon2x2.class.getClassLoader());
        MaterialConfig material = new MaterialConfig(3, new int[]{1}, new int[]{1});
        // A view outside a folder container is not captured; the first folder container is, and a
        // second one returns false because a material is already held.
        assertFalse(LauncherGlassBridge.observe(new View(context), material));
        assertTrue(LauncherGlassBridge.observe(inFolder(), material));
        assertFalse(LauncherGlassBridge.observe(inFolder(), material));

        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_YES;
        View day = new View(context);
        // The night view's context differs from the day view's only in the night bits of uiMode.
        View night = new View(context.createConfigurationContext(config));
        // Repainting works only while glassy blur is chosen; the finally block puts the static
        // flag back even if an assertion fails.
        LauncherSettingsHelper.useGlassyBlur = true;
        try {
            assertTrue(LauncherGlassBridge.repaint(day) && LauncherGlassBridge.repaint(night));
        } finally {
            LauncherSettingsHelper.useGlassyBlur = false;
        }
        // The day view, under the theme of the capture, gets the captured material; the night view
        // gets the search indicator material instead.
        assertSame(material, HyperMaterialUtils.getViewMaterial(day));
        assertSame(MiuixMaterialBlurUtilities.getSearchIndicatorMaterial(),
                HyperMaterialUtils.getViewMaterial(night));
        // With glassy blur off again, repaint answers false.
        assertFalse(LauncherGlassBridge.repaint(day));
    }
}
