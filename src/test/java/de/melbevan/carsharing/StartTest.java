/*
 * Checks the launch path through AppLauncher.run. Without credentials the first screen is login.
 * After a sign-in, the next plain launch lands on the main screen, because the account was stored.
 */
package de.melbevan.carsharing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.auth.LoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServers;

/** The program's start path, as the launcher runs it: launcher → login screen, and with an account → main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppLauncher.startServers();
    }

    @AfterClass
    public static void stopServers() {
        StubServers.stop();
    }

    @Test
    public void withoutAccountTheLauncherOpensTheLoginScreen() {
        // The app's dependency component must already be built before any screen opens.
        assertNotNull(BaseApp.getAppComponent());
        assertTrue(AppLauncher.run(null, null) instanceof LoginActivity);
    }

    @Test
    public void signingInReachesTheMainScreenAndTheNextStartLogsTheStoredAccountIn() {
        // A run with an id and password signs in and returns the resulting activity.
        Activity main = AppLauncher.run("100001", "anna-2026");
        assertTrue(main instanceof FordActivity);
        assertNotNull(main.findViewById(R.id.drawer_layout));
        assertNotNull(main.findViewById(R.id.nav_view));
        // The second run with no credentials relies on the account stored by the sign-in above,
        // within this same test.
        assertTrue(AppLauncher.run(null, null) instanceof FordActivity);
    }
}
