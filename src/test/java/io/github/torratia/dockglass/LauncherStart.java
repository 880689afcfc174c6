/*
 * Start of the module: loads DockModule through the stand-in framework into the stand-in
 * launcher's process, starts the launcher resumed and focused, lets it draw, and prints the
 * module's log lines and the dock layer's rectangle on screen. With -Dlauncher=differs the
 * launcher's package file is of another build. Not part of the default test run:
 * mvn -q test -Dtest=LauncherStart [-Dlauncher=differs]
 */
package io.github.torratia.dockglass;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.home.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Framework;

@RunWith(RobolectricTestRunner.class)
public class LauncherStart {
    @Test
    public void run() throws Exception {
        LauncherHost.load(LauncherHost.LAUNCHER, !"differs".equals(System.getProperty("launcher")));
        ImageView layer = null;
        if (Framework.hookCount() > 0) {
            Launcher launcher = LauncherHost.start().get();
            layer = LauncherHost.layers((FrameLayout) launcher.getHotSeats().getParent()).get(0);
        }
        LauncherHost.log().forEach(System.out::println);
        if (layer != null) {
            int[] at = new int[2];
            layer.getLocationOnScreen(at);
            System.out.println("Layer on screen: [" + at[0] + ", " + at[1] + ", "
                    + (at[0] + layer.getWidth()) + ", " + (at[1] + layer.getHeight()) + "]");
        }
    }
}
