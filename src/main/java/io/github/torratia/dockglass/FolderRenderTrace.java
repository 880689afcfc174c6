/*
 * Watches the blur and material setter calls that reach views, so the dock can both judge and copy
 * the launcher's folder look. While begin and finish bracket an apply, read updates a GlassState
 * for the target view, and finish copies its summary into static fields for info. Separately,
 * every setter call on a folder_container view inside a real FolderIcon2x2 is copied into a
 * per-view Recipe. The fullest recipe per night mode becomes the sample that replay invokes on
 * another view. All state is static with no locking, and begin and finish track one target at a
 * time.
 */
package io.github.torratia.dockglass;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewParent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Records folder renderer calls and replays captured recipes onto other views. */
final class FolderRenderTrace {
    private static final String[] NAMES = {"setMiBackgroundBlurMode",
        "setMiBackgroundBlurRadius", "setMiViewBlurMode", "setMiBackgroundBlurType",
        "setMiBackgroundBlurEnhanceFlag", "setMiBackgroundLightBlendMode",
        "setMiBackgroundBlendColors", "setMiBackgroundBlurScaleRatio",
        "setMixEffectEnabled", "setMiBloomStroke"};

    /**
     * Weak keys let traced folder views be garbage collected; each view maps to the recipe for the
     * theme it was last seen in.
     */
    private static final WeakHashMap<View, Recipe> stock = new WeakHashMap<>();
    /**
     * Keyed by the UI_MODE_NIGHT bits of the configuration; one sample recipe per value.
     */
    private static final LinkedHashMap<Integer, Recipe> samples = new LinkedHashMap<>();
    private static View target;
    private static GlassState current;
    private static GlassState last;
    private static Class<?> realFolder;
    private static int applied;
    private static int hooks;
    private static boolean bloom;
    private static boolean backgroundBlur;
    private static String style = "не прочитан";

    private FolderRenderTrace() {}

    /**
     * Keeps public View methods whose name is in NAMES and whose one to three parameters are all
     * primitives, float[], int[] or ArrayList, which are the types copy can duplicate. Overloads
     * that pass are all kept. It also resolves the real folder class and throws if it is absent.
     */
    static Method[] prepare(ClassLoader loader) throws ClassNotFoundException {
        realFolder = Class.forName("com.miui.home.folder.FolderIcon2x2", false, loader);
        ArrayList<Method> methods = new ArrayList<>();
        for (Method method : View.class.getMethods()) {
            boolean known = false;
            for (String name : NAMES) if (name.equals(method.getName())) known = true;
            if (!known || method.getParameterCount() == 0
                    || method.getParameterCount() > 3) continue;
            boolean ok = true;
            for (Class<?> type : method.getParameterTypes()) {
                if (type.isPrimitive() || type == float[].class || type == int[].class
                        || type == ArrayList.class) continue;
                ok = false;
            }
            if (ok) methods.add(method);
        }
        return methods.toArray(new Method[0]);
    }

    static void installed() { hooks++; }

    /**
     * Starts a fresh GlassState for owner, discarding any state an unfinished earlier begin left
     * behind.
     */
    static void begin(View owner) {
        target = owner;
        current = new GlassState();
    }

    static void viewMode(Object owner, int value) {
        if (owner == target && current != null) current.viewMode = value;
    }

    static void blend(Object owner, boolean custom) {
        if (owner == target && current != null) current.blend = custom;
    }

    static boolean visibleGlass() {
        return current != null && current.ready();
    }

    static boolean hasBlur() {
        return current != null && (current.backgroundMode > 0
                || current.viewMode > 0 && current.blend);
    }

    /**
     * Outside a begin/finish bracket the requested alpha passes through unchanged; inside, it
     * drops to 0 once glass is ready, so no fill covers it.
     */
    static int fillAlpha(int requested) {
        return current != null ? current.fillAlpha(requested) : requested;
    }

    static void recordFill(int alpha) {
        if (current != null) current.fillAlpha = alpha;
    }

    /**
     * Only a completed trace updates the summary fields; the target and current state are always
     * cleared.
     */
    static void finish() {
        if (current != null) {
            last = current;
            applied = current.calls;
            bloom = current.stroke;
            backgroundBlur = current.backgroundMode > 0;
        }
        target = null;
        current = null;
    }

    static void read(View owner, Method method, List<Object> values) {
        // Only the first argument is decoded; calls with unlisted names still raise the call
        // count.
        if (owner == target && current != null && !values.isEmpty()) {
            current.calls++;
            Object value = values.get(0);
            switch (method.getName()) {
                case "setMiBackgroundBlurMode":
                    if (value instanceof Integer) current.backgroundMode = (Integer) value;
                    break;
                case "setMiViewBlurMode":
                    if (value instanceof Integer) current.viewMode = (Integer) value;
                    break;
                case "setMiBackgroundBlendColors":
                    if (value instanceof List) current.blend = !((List<?>) value).isEmpty();
                    break;
                case "setMiBloomStroke":
                    // A bloom stroke counts only with at least two floats; one float or any other
                    // value sets stroke to false.
                    current.stroke = value instanceof float[]
                            && ((float[]) value).length > 1;
                    break;
                case "setMixEffectEnabled":
                    if (value instanceof Boolean) current.mix = (Boolean) value;
                    break;
                default:
            }
        }

        // Recording runs for any owner, whether or not it is the target; a null realFolder means
        // prepare has not run. The container's id is the launcher's own, read from its package.
        if (realFolder == null || owner.getId() != owner.getResources().getIdentifier(
                "folder_container", "id", owner.getContext().getPackageName())) return;
        boolean real = false;
        // Walks every ancestor, so the container's depth under the folder icon does not matter.
        for (ViewParent parent = owner.getParent();
                parent != null; parent = parent.getParent()) {
            if (realFolder.isInstance(parent)) real = true;
        }
        if (!real) return;
        Object[] copy = new Object[values.size()];
        // Arrays and lists are duplicated so that later changes by the caller do not alter the
        // stored recipe.
        for (int i = 0; i < copy.length; i++) copy[i] = copy(values.get(i));
        int theme = theme(owner);
        Recipe recipe = stock.get(owner);
        // A theme change gives the view a new recipe, dropping the values it recorded under the
        // old theme.
        if (recipe == null || recipe.theme != theme) {
            recipe = new Recipe(theme);
            stock.put(owner, recipe);
        }
        // Removing before putting moves the method to the end of the insertion order, so replay
        // follows the latest call order and a repeated call replaces the old arguments.
        recipe.values.remove(method);
        recipe.values.put(method, copy);

        // Keep the fullest recipe per theme, preferring one with a live bloom stroke.
        Recipe best = samples.get(theme);
        // Ties go to the newer recipe, and a recipe with a live bloom replaces one without even if
        // it is smaller. Stored recipes are shared objects, so later puts into them also grow the
        // sample.
        if (best == null || recipe.values.size() >= best.values.size()
                || liveBloom(recipe) && !liveBloom(best)) {
            samples.put(theme, recipe);
        }
    }

    private static boolean liveBloom(Recipe recipe) {
        // Applies the same rule as read: a single float[] argument holding at least two values.
        for (Map.Entry<Method, Object[]> item : recipe.values.entrySet()) {
            if (item.getKey().getName().equals("setMiBloomStroke")
                    && item.getValue().length == 1 && item.getValue()[0] instanceof float[]
                    && ((float[]) item.getValue()[0]).length > 1) return true;
        }
        return false;
    }

    static void replay(View owner) {
        // Nothing is replayed when no real folder has been traced under the owner's current theme.
        Recipe recipe = samples.get(theme(owner));
        if (recipe == null) return;
        for (Map.Entry<Method, Object[]> item
                : new ArrayList<>(recipe.values.entrySet())) {
            Method method = item.getKey();
            // Arguments are cloned again so the target view cannot mutate the stored sample.
            Object[] values = item.getValue().clone();
            for (int i = 0; i < values.length; i++) values[i] = copy(values[i]);
            try {
                // A setter that fails is skipped, and the remaining ones still run.
                method.invoke(owner, values);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            }
        }
    }

    /**
     * Three states: null, Boolean.TRUE, and any other value.
     */
    static void selected(Object value) {
        style = value == null ? "не прочитан"
                : Boolean.TRUE.equals(value) ? "стеклянный" : "обычный";
    }

    /**
     * Builds a multi-line status text from the hook count, the sample size for owner's theme, and
     * the summary of the last finished trace.
     */
    static String info(View owner) {
        Recipe recipe = samples.get(theme(owner));
        return "App Library 1.0\n"
                + "Стиль лаунчера: " + style + "\n"
                + "Доступных методов: " + hooks + "\n"
                + "Параметров взято из большой папки: " + (recipe == null ? 0 : recipe.values.size()) + "\n"
                + "Применено к плитке: " + applied + "\n"
                + "Стеклянный режим: " + (last != null && last.ready() ? "да" : "нет")
                + " · кромка: " + (bloom ? "да" : "нет") + "\n"
                + "Режим слоя: " + (last == null ? "—" : last.viewMode)
                + " · смешивание: " + (last != null && last.blend ? "да" : "нет") + "\n"
                + "Отдельное фоновое размытие: " + (backgroundBlur ? "да" : "нет") + "\n"
                + "Заливка поверх стекла: "
                + (last == null || last.fillAlpha < 0 ? "—"
                : last.fillAlpha == 0 ? "снята" : "осталась");
    }

    private static int theme(View owner) {
        return owner.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    /**
     * ArrayList is copied shallowly; other values, including boxed primitives, are returned
     * unchanged.
     */
    private static Object copy(Object value) {
        if (value instanceof float[]) return ((float[]) value).clone();
        if (value instanceof int[]) return ((int[]) value).clone();
        if (value instanceof ArrayList) return new ArrayList<Object>((ArrayList<?>) value);
        return value;
    }

    private static final class Recipe {
        final LinkedHashMap<Method, Object[]> values = new LinkedHashMap<>();
        final int theme;

        Recipe(int theme) { this.theme = theme; }
    }

}
