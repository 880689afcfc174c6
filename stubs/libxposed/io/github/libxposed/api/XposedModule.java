/*
 * Stand-in for the libxposed API (io.github.libxposed:api), which no registry here serves: the
 * base class of a module's entry, which the framework creates and attaches itself to.
 */
package io.github.libxposed.api;

import java.lang.reflect.Method;

public abstract class XposedModule implements XposedModuleInterface {
    private XposedInterface framework;

    /** Called by the framework right after it creates the module, before any callback. */
    public final void attachFramework(XposedInterface framework) {
        this.framework = framework;
    }

    public final XposedInterface.HookBuilder hook(Method origin) {
        return framework.hook(origin);
    }
}
