/*
 * Runs end-to-end account tasks against StubServers, started once before the class and stopped
 * after it. The tasks are trying the app without an account, adding, switching and logging out
 * accounts, the register link, a password reset by SMS code, and choosing the booking account.
 * Each test drives screens through the JobsA helpers, which start activities, type, tap and wait.
 * The helpers drawer, addAccount and logout chain these steps, and drawer is also used by
 * AccountScreenJobsTest. Stored accounts are checked through AccountManager instances.
 */
package de.melbevan.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;

import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.auth.LoginActivity;
import de.fenvonia.flinkster.auth.VerifySMSActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServers;

/** Try-out, several accounts and log out, register, reset password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @BeforeClass
    public static void startServers() throws Exception {
        // AppLauncher.startServers also sets the system properties naming the server URLs, so it
        // runs before any test starts an activity.
        AppLauncher.startServers();
    }

    @AfterClass
    public static void stopServers() {
        StubServers.stop();
    }

    /**
     * Fires the menu action for itemId directly on the navigation menu, without opening the
     * drawer, and asserts that the menu handled it. JobsA.idle then lets the fragment change
     * settle.
     */
    static void drawer(Activity main, int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().performIdentifierAction(itemId, 0));
        JobsA.idle();
    }

    static boolean loginHintShown(Activity main, int itemId) {
        // Relies on the screen opened for a drawer item being tagged with that item id as a
        // string. The result is false when the hint view is missing or not shown.
        Fragment f = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(String.valueOf(itemId));
        View hint = f.getView().findViewById(R.id.login_hint_view);
        return hint != null && hint.isShown();
    }

    @Test
    public void tryOutShowsTheMapAndLoginHints() {
        Activity login = JobsA.launch();
        // Taps the try-out menu item on the login screen; follow moves on to the activity that it
        // starts.
        assertTrue(shadowOf(login).clickMenuItem(R.id.menu_try));
        Activity main = JobsA.follow(login);
        assertTrue(main instanceof FordActivity);
        assertTrue(new AccountManager().getCurrent().isTryOutAccount());
        assertTrue(main.findViewById(R.id.fragment_container).isShown());
        // For the account and station items the hint is looked up inside the fragment tagged with
        // the item id. The booking item is instead checked by searching the whole decor view until
        // a shown login_hint_view appears.
        for (int item : new int[] {R.id.nav_item_account, R.id.nav_item_station}) {
            drawer(main, item);
            assertTrue("login hint " + main.getResources().getResourceEntryName(item), loginHintShown(main, item));
        }
        drawer(main, R.id.nav_item_booking);
        JobsA.waitFor(() -> JobsBUi.views(main.getWindow().getDecorView(), View.class).stream()
                .anyMatch(v -> v.getId() == R.id.login_hint_view && v.isShown()));

        // Booking from the map asks to log in first; after the login the booking screen opens.
        drawer(main, R.id.nav_item_map);
        // Opens the map at BERLIN and the first vehicle at the marker near 52.5256, 13.3696,
        // giving the row that holds the book button.
        com.google.android.gms.maps.GoogleMap map = JobsBUi.mapAt(main, JobsBUi.BERLIN);
        de.fenvonia.flinkster.bottomsheet.RentalObjectLayout row = SearchJobsTest.openFirstVehicle((FordActivity) main, map,
                SearchJobsTest.markerAt(map, 52.5256, 13.3696));
        JobsA.tap(row.findViewById(R.id.button_book));
        // As the try-out account, booking starts LoginActivity. That intent is started by hand and
        // the login is typed into it.
        Intent loginFirst = JobsA.started(main, LoginActivity.class);
        login = JobsA.start(loginFirst);
        JobsA.type(login, R.id.text_customer_nr, "100001");
        JobsA.type(login, R.id.text_password, "anna-2026");
        JobsA.click(login, R.id.button_login);
        Activity loginScreen = login;
        // Waits for the login screen to finish, then delivers its result code to the main screen
        // as the result of loginFirst by hand, because activities here are driven one at a time.
        JobsA.waitFor(loginScreen::isFinishing);
        shadowOf(main).receiveResult(loginFirst, shadowOf(login).getResultCode(), null);
        JobsA.started(main, de.fenvonia.flinkster.booking.ConfirmBookingActivity.class);
    }

    @Test
    public void addSwitchAndLogOutAccounts() {
        // Each call that changes screens returns the new main activity, so main is reassigned
        // after addAccount. The added account becomes current, under the name it was given.
        Activity main = JobsA.login("100001", "anna-2026");
        assertTrue(main instanceof FordActivity);
        main = addAccount(main, "100002", "ben-2026", "Work");
        NavigationView nav;
        AccountManager accounts = new AccountManager();
        assertEquals("100002", accounts.getCurrent().getCustomerNr());
        assertEquals("Work", accounts.getCurrent().getAccountName());
        assertEquals(2, accounts.getAllAccounts().size());

        // Switch back to the first account from the drawer header.
        nav = main.findViewById(R.id.nav_view);
        // After the header click, the drawer's item ids for accounts are the stored account ids.
        // The first account's id, cast to int, therefore selects it.
        nav.getHeaderView(0).performClick();
        long first = accounts.getAllAccounts().stream().filter(a -> "100001".equals(a.getCustomerNr()))
                .findFirst().get().getId();
        drawer(main, (int) first);
        assertEquals("100001", accounts.getCurrent().getCustomerNr());
        // The header text must match drawer_customer_nr formatted with the new number, showing the
        // header follows the switch.
        assertEquals(main.getString(R.string.drawer_customer_nr, "100001"),
                ((TextView) nav.getHeaderView(0).findViewById(R.id.nav_customer_nr)).getText().toString());

        // Log out (confirmed): the other account becomes current; the last one leads to the login screen.
        logout(main);
        assertEquals("100002", accounts.getCurrent().getCustomerNr());
        logout(main);
        // Logging out of the last account leaves no current account and an empty list before the
        // login screen is started.
        assertNull(accounts.getCurrent());
        assertTrue(accounts.getAllAccounts().isEmpty());
        Intent next = JobsA.nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Adds an account from the drawer header ("add account") and returns the main screen. */
    static Activity addAccount(Activity main, String customer, String password, String name) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getHeaderView(0).performClick();
        // -3 is passed as the menu item id after the header click. The LoginActivity it starts
        // also gets the account name field filled.
        drawer(main, -3);
        Activity login = JobsA.start(JobsA.started(main, LoginActivity.class));
        JobsA.type(login, R.id.text_customer_nr, customer);
        JobsA.type(login, R.id.text_password, password);
        JobsA.type(login, R.id.account_name, name);
        JobsA.click(login, R.id.button_login);
        // The activity reached after the login replaces the caller's main screen, which is why it
        // is returned.
        main = JobsA.follow(login);
        assertTrue(main instanceof FordActivity);
        return main;
    }

    private static void logout(Activity main) {
        drawer(main, R.id.nav_item_account);
        Fragment account = ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.id.nav_item_account));
        // The button only opens a confirmation. Idling lets the AlertDialog appear, its positive
        // button performs the logout, and JobsA.idle lets the drawer and the account list update.
        JobsA.tap(account.getView().findViewById(R.id.button_logout));
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        JobsA.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        JobsA.idle();
    }

    @Test
    public void registerOpensTheRegisterPage() {
        Activity login = JobsA.launch();
        JobsA.click(login, R.id.button_register);
        // The register button leaves the app: the next started intent is ACTION_VIEW with
        // register_url as its data.
        Intent browser = JobsA.nextStarted(login);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(login.getString(R.string.register_url), browser.getDataString());
    }

    /** Opens the reset dialog on the login screen and sends customer number and e-mail; returns the login screen. */
    private static Activity requestReset(String customer, String mail) {
        Activity login = JobsA.launch();
        JobsA.click(login, R.id.button_open_reset_password_dialog);
        // The reset dialog is an AlertDialog found as the latest dialog. Both fields are filled
        // before the positive button sends the request.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.customer_id_text)).setText(customer);
        ((TextView) dialog.findViewById(R.id.mail_text)).setText(mail);
        JobsA.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        return login;
    }

    @Test
    public void resetPasswordBySmsCode() {
        Activity login = requestReset("100003", "cem.yilmaz@example.org");
        Intent[] verify = new Intent[1];
        // The one-element array lets the lambda keep the intent it found; nextStarted is polled
        // until the reset request has started the next activity.
        JobsA.waitFor(() -> (verify[0] = JobsA.nextStarted(login)) != null);
        assertEquals(VerifySMSActivity.class.getName(), verify[0].getComponent().getClassName());

        Activity sms = JobsA.start(verify[0]);
        // The code is every digit of the last message the servers recorded. One digit goes into
        // each of the six fields, in order.
        String code = StubServers.data().lastMessage().replaceAll("\\D", "");
        int[] fields = {R.id.verify_code_1, R.id.verify_code_2, R.id.verify_code_3, R.id.verify_code_4,
                R.id.verify_code_5, R.id.verify_code_6};
        for (int i = 0; i < 6; i++) {
            JobsA.type(sms, fields[i], code.substring(i, i + 1));
        }
        JobsA.click(sms, R.id.confirm_button);
        FragmentActivity smsScreen = (FragmentActivity) sms;
        JobsA.waitFor(() -> smsScreen.getSupportFragmentManager().findFragmentByTag("resetPasswordSuccessDialog") != null);

        // The new password from the text message logs in.
        String password = StubServers.data().lastMessage().replaceFirst(".*: ", "");
        assertTrue(JobsA.login("100003", password) instanceof FordActivity);
    }

    @Test
    public void resetPasswordWithAnotherEmailSaysTheyDoNotMatch() {
        // Same customer with a different e-mail: the waited-for dialog shows
        // two_factor_pw_reset_9_message.
        Activity login = requestReset("100003", "anna.berger@example.org");
        JobsA.waitFor(() -> JobsA.dialogShowing(login.getString(R.string.two_factor_pw_reset_9_message)));
    }

    @Test
    public void bookingAccountIsChosenOnTheBookingScreen() {
        Activity main = addAccount(JobsA.login("100001", "anna-2026"), "100002", "ben-2026", "Work");
        // The car deep link opened through DeeplinkJobsTest.open starts ConfirmBookingActivity,
        // which is then run with the two accounts stored.
        Activity confirm = JobsA.start(JobsA.started(DeeplinkJobsTest.open("carsharing://car?carId=ro-30002"),
                de.fenvonia.flinkster.booking.ConfirmBookingActivity.class));
        JobsA.waitFor(() -> JobsA.visible(confirm, R.id.select_account_button));
        JobsA.click(confirm, R.id.select_account_button);
        Intent select = JobsA.started(confirm, de.fenvonia.flinkster.booking.SelectAccountActivity.class);
        Activity accounts = JobsA.start(select);
        androidx.recyclerview.widget.RecyclerView list = accounts.findViewById(R.id.recycler_view);
        View anna = null;
        // Searches the laid-out rows for the account number containing the first account's number,
        // and keeps that row's account_number_layout to tap.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.account_number)).getText().toString().contains("100001")) {
                anna = list.getChildAt(i).findViewById(R.id.account_number_layout);
            }
        }
        JobsA.tap(anna);
        JobsA.idle();
        // The selection screen's result code and intent are passed back by hand. Afterwards the
        // chosen account is current and its number shows on the button.
        shadowOf(confirm).receiveResult(select, shadowOf(accounts).getResultCode(), shadowOf(accounts).getResultIntent());
        JobsA.idle();
        assertEquals("100001", new AccountManager().getCurrent().getCustomerNr());
        assertTrue(((TextView) confirm.findViewById(R.id.select_account_button_text)).getText().toString().contains("100001"));
    }
}
