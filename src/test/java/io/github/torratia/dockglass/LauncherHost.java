/*
 * Plays the parts around the module for the tests and the start: the framework's (loading
 * DockModule into the launcher's process through the stand-in in stubs/host) and Android's
 * (starting the stand-in launcher resumed and focused, and letting it draw).
 */
package io.github.torratia.dockglass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miui.home.launcher.Launcher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.Framework;
import standin.LauncherPackageFile;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

final class LauncherHost {
    static final String LAUNCHER = "com.miui.home";
    private static final File[] packageFiles = new File[2];

    private LauncherHost() {}

    /** Starts the launcher's process as the framework does, with the expected or a differing build. */
    static void load(String packageName, boolean expectedBuild) throws Exception {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.sourceDir = packageFile(expectedBuild).getPath();
        Framework.load(packageName, info, Launcher.class.getClassLoader());
    }

    private static File packageFile(boolean expected) throws IOException {
        int index = expected ? 0 : 1;
        if (packageFiles[index] == null) packageFiles[index] = LauncherPackageFile.write(expected);
        return packageFiles[index];
    }

    /** Starts the launcher, which handles its own dark-mode changes, resumed and focused. */
    static ActivityController<Launcher> start() {
        ActivityInfo activity = new ActivityInfo();
        activity.name = Launcher.class.getName();
        activity.packageName = RuntimeEnvironment.getApplication().getPackageName();
        activity.configChanges = ActivityInfo.CONFIG_UI_MODE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addOrUpdateActivity(activity);
        ActivityController<Launcher> controller =
                Robolectric.buildActivity(Launcher.class).setup().windowFocusChanged(true);
        frame(controller.get());
        return controller;
    }

    /**
     * Plays the display's next frames: the window lays out and draws again, and what the main
     * thread has posted runs. Robolectric draws a frame only when asked.
     */
    static void frame(Activity activity) {
        activity.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The dock layers that a frame holds. */
    static List<ImageView> layers(ViewGroup frame) {
        List<ImageView> layers = new ArrayList<>();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof ImageView image) layers.add(image);
        }
        return layers;
    }

    /** The module's log lines so far. */
    static List<String> log() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HyperOSDockGlass")) {
            lines.add(item.msg + (item.throwable == null ? "" : " " + item.throwable));
        }
        return lines;
    }
}
