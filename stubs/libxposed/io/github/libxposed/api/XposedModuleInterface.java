/*
 * Stand-in for the libxposed API (io.github.libxposed:api), which no registry here serves: the
 * callback that a module gets for a package of its scope, and what it is told of that package.
 */
package io.github.libxposed.api;

import android.content.pm.ApplicationInfo;

public interface XposedModuleInterface {
    /** Called once the package's class loader is ready, before its code runs. */
    default void onPackageReady(PackageReadyParam param) {
    }

    interface PackageReadyParam {
        String getPackageName();

        ApplicationInfo getApplicationInfo();

        ClassLoader getClassLoader();
    }
}
