/*
 * Stand-in for the Xposed framework's part, which can't be had here. load plays the start of a
 * hooked process: it reads the modules listed in META-INF/xposed/java_init.list from the class
 * path, creates each one and calls onPackageReady when the package is listed in scope.list. hook
 * registers interceptors per method; the stand-in launcher's hooked methods run through call,
 * which runs those interceptors around the method's own body, as the framework does on a device.
 */
package standin;

import android.content.pm.ApplicationInfo;

import io.github.libxposed.api.XposedInterface;
import io.github.libxposed.api.XposedModule;
import io.github.libxposed.api.XposedModuleInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Framework implements XposedInterface {
    /** The interceptors of the current process, in the order they were registered. */
    private static final Map<Method, List<Hooker>> hooks = new HashMap<>();

    /** The method's own body, run after the last interceptor. */
    public interface Body {
        Object run() throws Throwable;
    }

    /**
     * Starts a process of packageName: hooks of an earlier process are dropped, then every listed
     * module whose scope names the package is created and told that the package is ready.
     */
    public static void load(String packageName, ApplicationInfo info, ClassLoader classLoader)
            throws IOException, ReflectiveOperationException {
        hooks.clear();
        if (!lines("META-INF/xposed/scope.list").contains(packageName)) return;
        for (String name : lines("META-INF/xposed/java_init.list")) {
            XposedModule module = (XposedModule) Class.forName(name, true,
                    Framework.class.getClassLoader()).getDeclaredConstructor().newInstance();
            module.attachFramework(new Framework());
            module.onPackageReady(new XposedModuleInterface.PackageReadyParam() {
                @Override public String getPackageName() { return packageName; }
                @Override public ApplicationInfo getApplicationInfo() { return info; }
                @Override public ClassLoader getClassLoader() { return classLoader; }
            });
        }
    }

    /** How many interceptors the current process has. */
    public static int hookCount() {
        int count = 0;
        for (List<Hooker> list : hooks.values()) count += list.size();
        return count;
    }

    /** The hook handle of a launcher method, for its body to pass to call. */
    public static Method method(Class<?> type, String name, Class<?>... signature) {
        try {
            return type.getDeclaredMethod(name, signature);
        } catch (NoSuchMethodException error) {
            throw new IllegalArgumentException(error);
        }
    }

    /** Runs a hooked method: its interceptors in order, then body; answers what the first returns. */
    public static Object call(Method method, Object thisObject, Body body, Object... args) {
        List<Hooker> list = hooks.get(method);
        try {
            return new Call(list == null ? List.of() : List.copyOf(list), 0, thisObject,
                    Arrays.asList(args), body).proceed();
        } catch (RuntimeException | Error error) {
            throw error;
        } catch (Throwable error) {
            throw new IllegalStateException(error);
        }
    }

    @Override
    public HookBuilder hook(Method origin) {
        return hooker -> hooks.computeIfAbsent(origin, key -> new ArrayList<>()).add(hooker);
    }

    private static List<String> lines(String resource) throws IOException {
        List<String> lines = new ArrayList<>();
        try (InputStream stream = Framework.class.getClassLoader().getResourceAsStream(resource)) {
            if (stream == null) return lines;
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(stream, StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.isBlank()) lines.add(line.trim());
            }
        }
        return lines;
    }

    private record Call(List<Hooker> hookers, int next, Object thisObject, List<Object> args,
            Body body) implements Chain {
        @Override
        public Object proceed() throws Throwable {
            return next < hookers.size()
                    ? hookers.get(next).intercept(new Call(hookers, next + 1, thisObject, args, body))
                    : body.run();
        }

        @Override public Object getThisObject() { return thisObject; }
        @Override public List<Object> getArgs() { return args; }
        @Override public Object getArg(int index) { return args.get(index); }
    }
}
