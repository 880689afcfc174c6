/*
 * Hooks a launcher process to put an image layer behind its dock and keep it sized to the visible
 * dock icons. onPackageReady first checks the package's dex entries, then resolves host classes
 * and methods by reflection and hooks resume, dock attach and theme-change callbacks. Both attach
 * paths end in attach, which inserts one cover per dock into the dock's parent frame and registers
 * a Layer. The Layer recomputes bounds on every pre-draw pass and shows the cover only in the
 * portrait, focused, normal workspace. materialEpoch is a counter shared by all Layers; theme and
 * material hooks bump it so each Layer reapplies the skin.
 */
package io.github.torratia.dockglass;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;

import io.github.libxposed.api.XposedModule;
import io.github.libxposed.api.XposedModuleInterface;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

public final class DockModule extends XposedModule {
    private static final String TAG = "HyperOSDockGlass";
    private static final String PKG = "com.miui.home";
    /**
     * DOCK_ID is only a fallback for findViewById when getHotSeats does not return a FrameLayout;
     * DESKTOP_FRAME_ID is one of two accepted identities for the dock's parent.
     */
    private static final int DOCK_ID = 2131362339;
    private static final int DESKTOP_FRAME_ID = 2131362747;

    private Class<?> launcher;
    private Field launcherRef;
    private DockSkin skin;
    /**
     * All set in onPackageReady before any hook is registered, so hook callbacks can use them
     * without null checks; they are shared by every Layer.
     */
    private Method icons, nativeBackground, getHotSeats, iconLocation, isInState, isEditing,
            openFolder;
    private DeferredLauncherState stateLookup;
    private ClassLoader hostLoader;
    /**
     * installed blocks a second install, warned limits logging to one warning per process, and
     * materialHooksReady delays installMaterialHooks to the first attach and runs it once.
     */
    private boolean installed, warned, materialHooksReady;
    /**
     * Only compared for inequality against Layer.previousEpoch, so wrapping on overflow still
     * triggers a reapply.
     */
    private int materialEpoch;

    @Override
    public void onPackageReady(XposedModuleInterface.PackageReadyParam param) {
        if (installed || !PKG.equals(param.getPackageName())) return;
        // Verification runs before any host class is loaded, so a mismatched package gets no hooks
        // at all.
        if (!verified(param.getApplicationInfo().sourceDir)) {
            Log.i(TAG, "Launcher differs; no hooks installed");
            return;
        }
        try {
            var classLoader = param.getClassLoader();
            // Loading with initialize set to false keeps host static initializers from running at
            // hook time.
            launcher = Class.forName("com.miui.home.launcher.Launcher", false, classLoader);
            var base = Class.forName("com.miui.home.launcher.BaseLauncher", false, classLoader);
            var state = Class.forName("com.miui.home.launcher.LauncherState", false, classLoader);
            var hotSeats = Class.forName("com.miui.home.launcher.hotseats.HotSeats", false, classLoader);
            var icon = Class.forName("com.miui.home.icon.DesktopIcon", false, classLoader);
            launcherRef = hotSeats.getDeclaredField("mLauncher");
            launcherRef.setAccessible(true);
            stateLookup = new DeferredLauncherState(state);
            hostLoader = classLoader;
            icons = method(hotSeats, "getCurrentShowShortcutIcons");
            nativeBackground = method(hotSeats, "getBgBlurView");
            getHotSeats = method(base, "getHotSeats");
            iconLocation = method(icon, "getIconLocation");
            isInState = method(base, "isInState", state);
            isEditing = method(base, "isInEditing");
            openFolder = method(base, "getCurrentOpenedFolder");
            skin = new DockSkin(classLoader);
            // The hook is on the base class, so the instance check limits it to the launcher
            // subclass; attach is posted to the decor view so it runs after onResume has returned.
            hook(method(base, "onResume")).intercept(chain -> {
                var result = chain.proceed();
                if (launcher.isInstance(chain.getThisObject())) {
                    var resumed = (Activity) chain.getThisObject();
                    try {
                        resumed.getWindow().getDecorView().post(() -> findAndAttach(resumed));
                    } catch (RuntimeException | LinkageError error) {
                        warn(error);
                    }
                }
                return result;
            });
            // mLauncher is read in a posted task rather than right away, after the attach call has
            // returned.
            hook(method(hotSeats, "onAttachedToWindow")).intercept(chain -> {
                var result = chain.proceed();
                if (chain.getThisObject() instanceof FrameLayout dock) {
                    dock.post(() -> {
                        try {
                            var host = launcherRef.get(dock);
                            if (launcher.isInstance(host)) attach((Activity) host, dock);
                        } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
                            warn(error);
                        }
                    });
                }
                return result;
            });
            // Each of these hooks is optional; a missing method is skipped so installation
            // continues.
            for (var name : new String[]{"onDarkModeChanged", "onWallpaperColorChanged"}) {
                try {
                    hook(method(hotSeats, name)).intercept(chain -> {
                        var result = chain.proceed();
                        materialEpoch++;
                        return result;
                    });
                } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
                }
            }
            // installed is set only after every required lookup and hook succeeded; an exception
            // leaves it false and logs one warning.
            installed = true;
            Log.i(TAG, "1.0 ready for verified launcher");
        } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
            warn(error);
        }
    }

    // Material hooks are optional; any failure to install them is ignored.
    private void installMaterialHooks(ClassLoader classLoader) {
        try {
            // The bridge hook bumps the epoch only when observe reports a change in its first two
            // arguments; observe errors never affect the host's result.
            hook(LauncherGlassBridge.prepare(classLoader)).intercept(chain -> {
                var result = chain.proceed();
                try {
                    if (LauncherGlassBridge.observe(chain.getArg(0), chain.getArg(1))) materialEpoch++;
                } catch (RuntimeException | LinkageError ignored) {
                }
                return result;
            });
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
        }
        try {
            // Each traced method is hooked on its own, so one failure does not stop the rest; a
            // trace is read only when the receiver is a View and the result is not a Boolean or is
            // true.
            for (var method : FolderRenderTrace.prepare(classLoader)) {
                try {
                    hook(method).intercept(chain -> {
                        var result = chain.proceed();
                        if (chain.getThisObject() instanceof View view
                                && (!(result instanceof Boolean) || Boolean.TRUE.equals(result))) {
                            try {
                                FolderRenderTrace.read(view, method, chain.getArgs());
                            } catch (RuntimeException | LinkageError ignored) {
                            }
                        }
                        return result;
                    });
                } catch (RuntimeException | LinkageError ignored) {
                }
            }
            // If this class or its methods are missing, only the blur hooks are skipped; hooks
            // already installed above stay.
            var blur = Class.forName("miuix.core.util.MiuiBlurUtils", false, classLoader);
            hook(blur.getMethod("setBackgroundBlendConfig", View.class, int[].class, int[].class))
                    .intercept(chain -> {
                        var result = chain.proceed();
                        if (Boolean.TRUE.equals(result)) {
                            var masks = chain.getArg(1);
                            // Passes whether a non-empty mask array was supplied, and only when
                            // the host call reported success.
                            FolderRenderTrace.blend(
                                    chain.getArg(0),
                                    masks instanceof int[] values && values.length > 0);
                        }
                        return result;
                    });
            hook(blur.getMethod("setViewBlurMode", View.class, int.class)).intercept(chain -> {
                var result = chain.proceed();
                if (Boolean.TRUE.equals(result) && chain.getArg(1) instanceof Integer mode)
                    FolderRenderTrace.viewMode(chain.getArg(0), mode);
                return result;
            });
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
        }
    }

    private void findAndAttach(Activity launcher) {
        try {
            // Posted work can run after the activity starts finishing, so it is dropped then.
            if (launcher.isFinishing() || launcher.isDestroyed()) return;
            var fromLauncher = getHotSeats.invoke(launcher);
            View dock = fromLauncher instanceof FrameLayout view
                    ? view : launcher.findViewById(DOCK_ID);
            if (dock instanceof FrameLayout layout) attach(launcher, layout);
            else Log.i(TAG, "No HotSeats on launcher resume");
        } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
            warn(error);
        }
    }

    /**
     * Needs the dock attached and its parent a FrameLayout matching the desktop frame id or class;
     * any other layout returns without adding anything.
     */
    private void attach(Activity host, FrameLayout dock) throws ReflectiveOperationException {
        if (!dock.isAttachedToWindow() || host.isDestroyed()) return;
        if (!(dock.getParent() instanceof FrameLayout mount)) {
            Log.i(TAG, "Unexpected dock parent");
            return;
        }
        if (mount.getId() != DESKTOP_FRAME_ID
                && !"com.miui.home.customview.FitSystemWindowView".equals(mount.getClass().getName())) {
            Log.i(TAG, "No matching desktop frame: " + mount.getClass().getSimpleName());
            return;
        }
        // Each cover is tagged with its Layer, so this scan stops a second layer for the same dock
        // when both the resume and attach hooks fire.
        for (int i = 0; i < mount.getChildCount(); i++) {
            var tag = mount.getChildAt(i).getTag();
            if (tag instanceof Layer previous && previous.dock == dock) return;
        }
        // The flag is set before installing, so a failure inside installMaterialHooks is never
        // retried.
        if (!materialHooksReady) {
            materialHooksReady = true;
            installMaterialHooks(hostLoader);
        }

        var cover = skin.create(dock.getContext());
        var layer = new Layer(host, dock, mount, cover);
        // The tag is set before insertion so the duplicate scan sees it, and the cover stays
        // invisible until the first update accepts the bounds.
        cover.setTag(layer);
        cover.setVisibility(View.INVISIBLE);
        DockUnderlay.insert(mount, dock, cover);
        // The observer is kept so the listener can later be removed from the same observer, while
        // it is still alive.
        layer.observer = mount.getViewTreeObserver();
        layer.observer.addOnPreDrawListener(layer);
        dock.addOnAttachStateChangeListener(layer);
        Log.i(TAG, "Dock layer attached behind HotSeats");
    }

    // True when neither the view nor any ancestor is scaled or rotated.
    private static boolean stableTransform(View view) {
        // Walks from the view up through View parents until one is not a View; scale may be off by
        // at most 0.005 (0.996 passes, 0.99 fails), but any rotation counts as unstable.
        for (var current = view; ; current = current.getParent() instanceof View parent ? parent : null) {
            if (Math.abs(current.getScaleX() - 1f) > .005f
                    || Math.abs(current.getScaleY() - 1f) > .005f
                    || current.getRotation() != 0f
                    || current.getRotationX() != 0f
                    || current.getRotationY() != 0f) return false;
            if (current.getParent() instanceof View) continue;
            return true;
        }
    }

    /**
     * One Layer per dock: it listens for pre-draw on the mount's tree and for detach on the dock.
     * The bounds arrays hold left, top, right, bottom in screen pixels and are reused every frame.
     */
    private final class Layer implements ViewTreeObserver.OnPreDrawListener,
            View.OnAttachStateChangeListener {
        final Activity host;
        final FrameLayout dock, mount;
        final ImageView cover;
        final int[] iconBounds = new int[4], safeBounds = new int[4], layerBounds = new int[4];
        final int[] dockOrigin = new int[2], rootOrigin = new int[2], mountOrigin = new int[2];
        final StockUnderlay stock = new StockUnderlay();
        ViewTreeObserver observer;
        boolean found, shown;
        /**
         * Starts at -1 so the first accepted frame differs from any epoch, alongside shown being
         * false.
         */
        int previousEpoch = -1;
        /**
         * Holds the last logged skip reason so repeated frames do not flood the log.
         */
        String lastSkip;

        Layer(Activity host, FrameLayout dock, FrameLayout mount, ImageView cover) {
            this.host = host;
            this.dock = dock;
            this.mount = mount;
            this.cover = cover;
        }

        @Override
        public boolean onPreDraw() {
            try {
                update();
            } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
                hide();
                warn(error);
            }
            // Always true, so the host's draw is never cancelled even when the layer hides.
            return true;
        }

        void update() throws ReflectiveOperationException {
            if (!dock.isShown() || dock.getWidth() == 0 || dock.getHeight() == 0
                    || !host.hasWindowFocus()
                    || dock.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT
                    || !stableTransform(dock)) {
                skip("desktop hidden, unfocused or animating");
                return;
            }
            // A null state means the normal launcher state is not available yet, which counts as
            // not normal.
            var state = stateLookup.normal(true);
            if (state == null
                    || !Boolean.TRUE.equals(isInState.invoke(host, state))
                    || !Boolean.FALSE.equals(isEditing.invoke(host))
                    || openFolder.invoke(host) != null) {
                skip("not normal workspace");
                return;
            }
            // found is reset each frame and set by scan; the cover and the view from
            // stock.hidden() are excluded so they cannot widen the icon bounds.
            found = false;
            for (int i = 0; i < dock.getChildCount(); i++) {
                var child = dock.getChildAt(i);
                if (child != cover && child != stock.hidden()) scan(child, 0);
            }
            // Falls back to the dock's own list of shown icons when the child walk finds none.
            if (!found) {
                var shownIcons = icons.invoke(dock);
                if (shownIcons instanceof List<?> values) {
                    for (var value : values) if (value instanceof View view) scan(view, 0);
                }
            }
            if (!found) {
                skip("no visible dock icons");
                return;
            }

            var root = dock.getRootView();
            var insets = root.getRootWindowInsets();
            if (insets == null) {
                skip("window insets not ready");
                return;
            }
            var bars = insets.getInsets(WindowInsets.Type.navigationBars()
                    | WindowInsets.Type.displayCutout());
            var gestures = insets.getInsets(WindowInsets.Type.systemGestures());
            root.getLocationOnScreen(rootOrigin);
            dock.getLocationOnScreen(dockOrigin);
            mount.getLocationOnScreen(mountOrigin);
            float density = dock.getResources().getDisplayMetrics().density;
            int margin = DockBounds.screenMargin(root.getWidth(), density);
            // At least 2 px; at density 2.75 it is round(5.5) = 6.
            int overlap = Math.max(2, Math.round(density * 2f));
            int gap = DockBounds.referencePadding(iconBounds[3] - iconBounds[1]);
            // Each edge takes the tighter of the mount inset by overlap and the window inset by
            // bars and margin; with mount and root at x 0, no left bar and margin 40, the left
            // edge is max(6, 40) = 40.
            safeBounds[0] = Math.max(mountOrigin[0] + overlap, rootOrigin[0] + bars.left + margin);
            // Top also lets the layer rise gap pixels above the dock's top.
            safeBounds[1] = Math.max(mountOrigin[1] + overlap,
                    Math.max(rootOrigin[1] + bars.top + overlap, dockOrigin[1] - gap));
            safeBounds[2] = Math.min(mountOrigin[0] + mount.getWidth() - overlap,
                    rootOrigin[0] + root.getWidth() - bars.right - margin);
            // Keeps 8 dp above the larger of nav bar and gesture insets: at density 3, root height
            // 2400, bars 63 and gestures 90, this gives 2400 - 90 - 24 = 2286.
            safeBounds[3] = Math.min(mountOrigin[1] + mount.getHeight() - overlap,
                    rootOrigin[1] + root.getHeight() - Math.max(bars.bottom, gestures.bottom)
                            - Math.round(density * 8f));
            if (!DockBounds.compute(iconBounds, safeBounds, gap, gap, layerBounds)) {
                skip("bounds rejected: icons=" + Arrays.toString(iconBounds)
                        + ", safe=" + Arrays.toString(safeBounds));
                return;
            }
            // Converts screen coordinates to mount-local ones; adding scroll puts the cover in the
            // mount's scrolled content space.
            int left = layerBounds[0] - mountOrigin[0] + mount.getScrollX();
            int top = layerBounds[1] - mountOrigin[1] + mount.getScrollY();
            int width = layerBounds[2] - layerBounds[0];
            int height = layerBounds[3] - layerBounds[1];
            boolean geometryChanged = DockUnderlay.place(mount, cover, left, top, width, height);
            // The skin is reapplied only on first show, after an epoch change or after a geometry
            // change, so steady frames skip it.
            if (!shown || previousEpoch != materialEpoch || geometryChanged) {
                cover.setVisibility(View.VISIBLE);
                skin.apply(cover);
                previousEpoch = materialEpoch;
                if (!shown) Log.i(TAG, "Dock layer visible: " + Arrays.toString(layerBounds));
                shown = true;
            }
            // Clearing the reason makes the next skip log again even if it repeats an earlier one.
            lastSkip = null;
            var fromStock = nativeBackground.invoke(dock);
            // Passes null when the dock has no background view or it is the cover itself.
            stock.replace(fromStock instanceof View stockBackground && stockBackground != cover
                    ? stockBackground : null);
        }

        void skip(String reason) {
            // Logging is deduplicated, but the layer is hidden on every skip.
            if (!reason.equals(lastSkip)) {
                Log.i(TAG, "Dock hidden: " + reason);
                lastSkip = reason;
            }
            hide();
        }

        void scan(View view, int depth) {
            // Depth is capped at 10; hidden, zero-width or nearly transparent views (alpha under
            // 0.05) add nothing.
            if (depth > 10 || !view.isShown() || view.getWidth() <= 0 || view.getAlpha() < .05f)
                return;
            if (iconLocation.getDeclaringClass().isInstance(view)) {
                try {
                    var value = iconLocation.invoke(view);
                    if (!(value instanceof Rect icon) || icon.isEmpty()) return;
                    // Builds the union of icon rects: icons at 10,100,60,150 and 80,95,130,150
                    // give 10,95,130,150.
                    if (!found) {
                        iconBounds[0] = icon.left;
                        iconBounds[1] = icon.top;
                        iconBounds[2] = icon.right;
                        iconBounds[3] = icon.bottom;
                        found = true;
                    } else {
                        iconBounds[0] = Math.min(iconBounds[0], icon.left);
                        iconBounds[1] = Math.min(iconBounds[1], icon.top);
                        iconBounds[2] = Math.max(iconBounds[2], icon.right);
                        iconBounds[3] = Math.max(iconBounds[3], icon.bottom);
                    }
                } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
                }
            } else if (view instanceof ViewGroup group) {
                for (int i = 0; i < group.getChildCount(); i++) scan(group.getChildAt(i), depth + 1);
            }
        }

        void hide() {
            // The skin is reset only if it was shown, but the stock background is restored every
            // time.
            if (shown) {
                skin.reset(cover);
                cover.setVisibility(View.INVISIBLE);
                shown = false;
            }
            stock.restore();
        }

        @Override
        public void onViewAttachedToWindow(View view) {
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            // Hides and unregisters first so no pre-draw pass runs against a detached dock.
            hide();
            if (observer != null && observer.isAlive()) observer.removeOnPreDrawListener(this);
            dock.removeOnAttachStateChangeListener(this);
            // Removal and reattach are posted instead of done inside the detach callback; if the
            // dock has been reattached by then, a new layer is built.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (cover.getParent() == mount) mount.removeView(cover);
                if (dock.isAttachedToWindow()) {
                    try {
                        attach(host, dock);
                    } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
                        warn(error);
                    }
                }
            });
        }
    }

    /**
     * Uses declared methods only, so the name must be declared on that exact class, not inherited.
     */
    private static Method method(Class<?> type, String name, Class<?>... signature)
            throws NoSuchMethodException {
        var value = type.getDeclaredMethod(name, signature);
        value.setAccessible(true);
        return value;
    }

    /**
     * Only the first error in the process is logged; later ones are dropped silently.
     */
    private void warn(Throwable error) {
        if (!warned) {
            warned = true;
            Log.w(TAG, "Dock layer skipped", error);
        }
    }

    /**
     * All three dex entries must match their recorded sizes and CRCs; a null path, missing entry
     * or any read error returns false.
     */
    static boolean verified(String file) {
        if (file == null) return false;
        try (var zip = new ZipFile(file)) {
            return match(zip, "classes.dex", 8970076L, 2961142932L)
                    && match(zip, "classes2.dex", 7945636L, 552378854L)
                    && match(zip, "classes3.dex", 2482508L, 2903900748L);
        } catch (Exception ignored) {
            return false;
        }
    }

    private static boolean match(ZipFile zip, String name, long size, long crc) {
        var entry = zip.getEntry(name);
        // A missing entry or a differing size or CRC fails the match.
        return entry != null && entry.getSize() == size && entry.getCrc() == crc;
    }
}
