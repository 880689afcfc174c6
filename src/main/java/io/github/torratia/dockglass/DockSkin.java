/*
 * Builds a dock background view by reflecting into the launcher's own folder classes. The
 * constructor resolves every class and method it needs up front and throws if any is missing.
 * create makes an inert image view clipped to a rounded outline. apply then clears earlier blur,
 * picks a tint, and tries the launcher's native folder blur and glass while FolderRenderTrace
 * records what the launcher set on the view. It finishes by installing a Finish drawable that
 * matches the material actually reached.
 */
package io.github.torratia.dockglass;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/** Creates and maintains one bounded folder-icon replacement for one Dock. */
final class DockSkin {
    private static final String TAG = "HyperOSDockGlass";
    /**
     * Material codes returned by apply, ranked so GLASS wins over NATIVE and NATIVE over FALLBACK.
     */
    private static final int FALLBACK = 0;
    private static final int NATIVE = 1;
    private static final int GLASS = 2;

    private final Constructor<?> drawable;
    private final Constructor<?> image;
    /**
     * Starts at -1, which matches no material code, so the first apply on this instance always
     * logs.
     */
    private int lastMaterial = -1;

    private final Method paint;
    private final Method supported;
    private final Method clear;
    private final Method folderIconBlur;
    private final Method blurColorList;
    private final Method glassyBlur;

    /**
     * Every lookup passes initialize=false, so classes are resolved without running their static
     * initializers. Any missing class or method aborts construction with
     * ReflectiveOperationException, so a DockSkin only exists when all handles resolved.
     */
    DockSkin(ClassLoader classLoader) throws ReflectiveOperationException {
        Class<?> dockImage = Class.forName(
                "com.miui.home.folder.LauncherFolder2x2IconImageView", false, classLoader);
        image = dockImage.getConstructor(Context.class, AttributeSet.class);

        Class<?> folderBackground = Class.forName(
                "com.miui.home.folder.FolderIcon4x4NormalBackgroundDrawable", false, classLoader);
        drawable = folderBackground.getConstructor(Context.class);
        paint = folderBackground.getMethod("getPaint");

        Class<?> blur = Class.forName(
                "com.miui.home.common.utils.BlurUtilities", false, classLoader);
        supported = blur.getMethod("isFolderBlurSupported", boolean.class);
        clear = blur.getMethod("clearAllBlur", View.class);

        Class<?> folderBlur = Class.forName(
                "com.miui.home.common.utils.FolderBlurUtilities", false, classLoader);
        folderIconBlur = folderBlur.getMethod(
                "setFolderIconBlur", ImageView.class, boolean.class, int.class);
        blurColorList = folderBlur.getMethod("setBlurColorList", View.class);
        glassyBlur = Class.forName(
                "com.mods.center.LauncherSettingsHelper", false, classLoader).getMethod("isUseGlassyBlur");
    }

    /**
     * Passes a null AttributeSet to the launcher view's two-argument constructor; FIT_XY stretches
     * any image to the view's exact bounds.
     */
    ImageView create(Context context) throws ReflectiveOperationException {
        ImageView view = (ImageView) image.newInstance(context, null);
        configure(view);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        return view;
    }

    /** Makes the view inert to touch and accessibility and clips it to the rounded dock outline. */
    static void configure(View view) {
        view.setClickable(false);
        view.setLongClickable(false);
        view.setFocusable(false);
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        view.setClipToOutline(true);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override public void getOutline(View view, Outline outline) {
                // Before the first layout the size is zero; an empty outline avoids a degenerate
                // round rect until DockUnderlay.place sets a real size and calls
                // invalidateOutline.
                if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                    outline.setEmpty();
                    return;
                }
                float density = view.getResources().getDisplayMetrics().density;
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                        DockBounds.radius(view.getHeight(), density));
            }
        });
    }

    /**
     * Invoked as a static call with a null receiver; every failure is swallowed, so reset can run
     * both before apply and after a failed apply without throwing.
     */
    void reset(ImageView view) {
        try {
            clear.invoke(null, view);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
        }
    }

    /** Applies the launcher's folder material to the view and returns which material was reached. */
    int apply(ImageView view) {
        // Clearing first keeps blur left by a previous apply from stacking on the new one.
        reset(view);
        int tint = initialTint(view);
        try {
            Object value = drawable.newInstance(view.getContext());
            Object shade = paint.invoke(value);
            if (shade instanceof Paint) {
                int color = ((Paint) shade).getColor();
                // Only a translucent launcher paint colour replaces the theme default: alpha 0 and
                // alpha 200 or more are ignored, so alpha 128 is taken while 255 is not.
                if (Color.alpha(color) > 0 && Color.alpha(color) < 200) tint = color;
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
        }

        boolean nativeBlur = false;
        boolean glass = false;
        // begin must come before the reflective calls so FolderRenderTrace credits their setter
        // calls to this view; finish sits in the finally block so the target is cleared even when
        // a call throws.
        FolderRenderTrace.begin(view);
        try {
            if (Boolean.TRUE.equals(supported.invoke(null, false))) {
                folderIconBlur.invoke(null, view, false, 1);
                boolean useGlass = Boolean.TRUE.equals(glassyBlur.invoke(null));
                // Each fallback runs only while the trace still shows no visible glass: first the
                // launcher's tint list, then the material captured by LauncherGlassBridge, then
                // replay of the recipe recorded from a real folder.
                if (useGlass && !FolderRenderTrace.visibleGlass()) blurColorList.invoke(null, view);
                if (useGlass && !FolderRenderTrace.visibleGlass()) LauncherGlassBridge.repaint(view);
                if (useGlass && !FolderRenderTrace.visibleGlass()) FolderRenderTrace.replay(view);
                // Both results must be read before finish clears the trace; glass needs the
                // setting plus a ready GlassState, while native blur only needs a background mode
                // or a blended view mode.
                glass = useGlass && FolderRenderTrace.visibleGlass();
                nativeBlur = FolderRenderTrace.hasBlur();
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            // A failure midway can leave partial blur on the view, so it is cleared and the result
            // falls back to FALLBACK.
            reset(view);
        } finally {
            FolderRenderTrace.finish();
        }

        // With glass the fill is 0, so Finish paints no tint over the glass and draws no gradient
        // edge, leaving both to the native material.
        view.setBackground(new Finish(view, glass ? 0 : tint, glass));
        int material = glass ? GLASS : nativeBlur ? NATIVE : FALLBACK;
        if (lastMaterial != material) {
            lastMaterial = material;
            Log.i(TAG, "Material: " + (material == GLASS ? "native folder glass"
                    : material == NATIVE ? "native folder blur" : "bounded fallback"));
        }
        return material;
    }

    /**
     * Default tint chosen from the night-mode bits only; apply keeps it unless the launcher paint
     * supplies a usable colour.
     */
    static int initialTint(View view) {
        return (view.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES ? 0x38353840 : 0x26474B57;
    }

    /** Rounded fill and edge stroke drawn as the dock image background. */
    static final class Finish extends Drawable {
        /**
         * A fill of 0 means no fill is drawn; nativeStroke true means the gradient edge is
         * skipped.
         */
        private final int fill;
        private final boolean nativeStroke;
        private final float density;
        private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();

        Finish(View view, int fill, boolean nativeStroke) {
            this.fill = fill;
            this.nativeStroke = nativeStroke;
            this.density = view.getResources().getDisplayMetrics().density;
        }

        @Override public void draw(Canvas canvas) {
            Rect b = getBounds();
            if (b.isEmpty()) return;
            // Uses the same DockBounds radius as the outline provider, so the fill lines up with
            // the view's clip.
            float radius = DockBounds.radius(b.height(), density);
            if (fill != 0) {
                p.setStyle(Paint.Style.FILL);
                p.setShader(null);
                p.setColor(fill);
                canvas.drawRoundRect(b.left, b.top, b.right, b.bottom, radius, radius, p);
            }
            if (!nativeStroke) {
                // The stroke is 0.68 dp but never thinner than 1 px: density 2.75 gives 1.87 px,
                // density 1 gives 1 px.
                float stroke = Math.max(1f, 0.68f * density);
                rect.set(b);
                // Insetting by half the stroke keeps the whole line inside the bounds, since the
                // outline clip would cut off its outer half. The radius shrinks by the same half
                // so the curve stays concentric with the fill.
                rect.inset(stroke * 0.5f, stroke * 0.5f);
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(stroke);
                // A new vertical gradient spans the bounds from top to bottom on every draw, so it
                // follows size changes.
                p.setShader(new LinearGradient(0, b.top, 0, b.bottom,
                        0x68FFFFFF, 0x33FFFFFF, Shader.TileMode.CLAMP));
                canvas.drawRoundRect(rect, Math.max(0f, radius - stroke * 0.5f),
                        Math.max(0f, radius - stroke * 0.5f), p);
            }
        }

        /**
         * Alpha and colour filter requests change nothing here, and opacity is always reported as
         * translucent.
         */
        @Override public void setAlpha(int alpha) {}
        @Override public void setColorFilter(ColorFilter colorFilter) {}
        @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
    }
}
