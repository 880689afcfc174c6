/*
 * Stand-in for the libxposed API (io.github.libxposed:api), which no registry here serves: only
 * the members that DockModule calls. The framework stand-in in stubs/host implements hook.
 */
package io.github.libxposed.api;

import java.lang.reflect.Method;
import java.util.List;

/** What the framework offers a module. */
public interface XposedInterface {
    /** Starts a hook on a method or constructor of the hooked process. */
    HookBuilder hook(Method origin);

    interface HookBuilder {
        /** Registers the interceptor; it runs each time the hooked method is called. */
        void intercept(Hooker hooker);
    }

    interface Hooker {
        Object intercept(Chain chain) throws Throwable;
    }

    /** One call of a hooked method, as an interceptor sees it. */
    interface Chain {
        /** Runs the next interceptor, or the method's own body after the last, and answers its result. */
        Object proceed() throws Throwable;

        Object getThisObject();

        List<Object> getArgs();

        Object getArg(int index);
    }
}
