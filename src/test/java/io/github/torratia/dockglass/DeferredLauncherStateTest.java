/*
 * Checks that DeferredLauncherState reads NORMAL by reflection when allowed to initialize, and
 * answers null for a class that declares no such field.
 */
package io.github.torratia.dockglass;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.miui.home.launcher.LauncherState;

import org.junit.Test;

public class DeferredLauncherStateTest {
    @Test
    public void readsTheNormalStateWhenAsked() {
        DeferredLauncherState state = new DeferredLauncherState(LauncherState.class);
        assertSame(LauncherState.NORMAL, state.normal(true));
    }

    @Test
    public void answersNullWithoutANormalState() {
        // Object has no NORMAL field, so the lookup fails inside the catch and the stored answer
        // stays null.
        assertNull(new DeferredLauncherState(Object.class).normal(true));
    }
}
