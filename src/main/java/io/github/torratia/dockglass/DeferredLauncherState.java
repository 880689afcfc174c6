/*
 * Holds the launcher's state class, loaded at hook time without running its static initializer,
 * and reads its NORMAL state object only when first asked, once the launcher has initialized it.
 * The object read is kept; while it can't be read, the answer is null.
 */
package io.github.torratia.dockglass;

import java.lang.reflect.Field;

/** Reads LauncherState.NORMAL late, at the first frame that needs it. */
final class DeferredLauncherState {
    private final Class<?> type;
    private Object normal;

    DeferredLauncherState(Class<?> launcherStateClass) {
        type = launcherStateClass;
    }

    /**
     * With initialize true the state class may be initialized now to read NORMAL; with false only
     * a state already read is answered.
     */
    Object normal(boolean initialize) {
        if (normal != null || !initialize) return normal;
        try {
            Field field = type.getDeclaredField("NORMAL");
            field.setAccessible(true);
            normal = field.get(null);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
        }
        return normal;
    }
}
