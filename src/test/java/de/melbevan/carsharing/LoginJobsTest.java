/*
 * Covers the program's start and login path against the stub servers. It checks sign-in with a
 * customer number and automatic sign-in on the next launch from the stored account. It also checks
 * the login screen's keyboard and button behaviour, test mode from a stored preference, a failing
 * server at start, the notice page after sign-in, and the error text for a wrong password. Tests
 * that stop the servers or change their settings restart them in a finally block, so the remaining
 * tests still find them running.
 */
package de.melbevan.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.auth.LoginActivity;

import de.fenvonia.flinkster.api.constants.PrefKeys;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServers;

/** Start and log in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AppLauncher.startServers();
    }

    @AfterClass
    public static void stopServers() {
        StubServers.stop();
    }

    @Test
    public void loginWithCustomerNumberOpensMainScreenAndNextStartLogsInAgain() {
        // Passing the screen as the assertion message shows which screen was reached when the
        // check fails.
        Activity screen = JobsA.login("100001", "anna-2026");
        assertTrue(screen.toString(), screen instanceof FordActivity);
        assertEquals("100001", new AccountManager().getCurrent().getCustomerNr());

        // The stored account is logged in at the next start, straight to the main screen.
        assertTrue(JobsA.launch() instanceof FordActivity);
    }

    @Test
    public void theKeyboardsNextKeyOnThePasswordFieldKeepsTheLoginScreen() {
        Activity login = JobsA.launch();
        assertTrue(login instanceof LoginActivity);
        ((TextView) login.findViewById(R.id.text_password)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // A next action on the last field must neither submit nor finish the login screen.
        assertFalse(login.isFinishing());
    }

    @Test
    public void storedTestModeChoiceStartsInTestMode() {
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getString(R.string.pref_main), 0)
                .edit().putString(PrefKeys.APP_MODE_CHOICE, "TEST_MODE").commit();
        // The choice was written with commit, which writes synchronously, so this launch already
        // reads it.
        Activity login = JobsA.launch();
        assertTrue(login instanceof LoginActivity);
        assertTrue(JobsA.visible(login, R.id.test_mode_title));
    }

    @Test
    public void failedLoginAtStartOpensTheLoginScreen() throws Exception {
        // Signing in first stores an account, so the launch below tries to sign it in again and
        // meets the stopped servers.
        assertTrue(JobsA.login("100001", "anna-2026") instanceof FordActivity);
        StubServers.stop();
        try {
            Activity screen = JobsA.launch();
            assertTrue(screen.toString(), screen instanceof LoginActivity);
        } finally {
            // Restarted whether or not the assertion holds, so later tests and stopServers find
            // servers running.
            AppLauncher.startServers();
        }
    }

    @Test
    public void loginNoticeShowsTheSwitchPageWhenItAnswers() throws Exception {
        String page = RuntimeEnvironment.getApplication().getString(R.string.info_url);
        System.setProperty("switch.url", page);
        try {
            JobsA.login("100001", "anna-2026");
            // Waits until a showing dialog's web view has loaded exactly the info page address.
            JobsA.waitFor(() -> page.equals(shownWebPage()));
        } finally {
            AppLauncher.startServers();
        }
    }

    private static String shownWebPage() {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            for (android.webkit.WebView web : JobsBUi.views(dialog.getWindow().getDecorView(), android.webkit.WebView.class)) {
                // Returns the last loaded page of the first web view in the first showing dialog;
                // a closed dialog never counts, and null means no showing dialog has one.
                if (dialog.isShowing()) return org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl();
            }
        }
        return null;
    }

    @Test
    public void wrongPasswordShowsTheErrorText() {
        Activity screen = JobsA.login("100001", "wrong");
        assertTrue(screen instanceof LoginActivity);
        // login_fail_message takes the app's display name twice as its format arguments.
        String failed = screen.getString(R.string.login_fail_message, screen.getString(R.string.app_display_name),
                screen.getString(R.string.app_display_name));
        JobsA.waitFor(() -> JobsA.dialogShowing(failed));
    }

    @Test
    public void emptyPasswordIsRefused() {
        Activity screen = JobsA.launch();
        JobsA.type(screen, R.id.text_customer_nr, "100001");
        JobsA.type(screen, R.id.text_password, "");
        // setText fires the text watchers at once, so the button state is checked right after
        // typing; a one-character password is enough to enable it again.
        assertFalse(screen.findViewById(R.id.button_login).isEnabled());
        JobsA.type(screen, R.id.text_password, "x");
        assertTrue(screen.findViewById(R.id.button_login).isEnabled());
    }
}
