/*
 * Runs end-to-end tests of the account screen against StubServers: the shown name, number, balance
 * and invoices, redeeming coupons, and buying travel credit. openAccount reaches the screen
 * through AccountJobsTest.drawer and waits until loading ends. The tests then read the fragment's
 * views and dialogs through the fragment and text helpers. Amounts are built with euros() from a
 * cent value, so the expected strings follow the app's own formatting instead of a fixed text.
 */
package de.melbevan.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import de.fenvonia.flinkster.utils.FormattingHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServers;

/** The account screen, redeeming a coupon, buying travel credit. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreenJobsTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AppLauncher.startServers();
    }

    @AfterClass
    public static void stopServers() {
        StubServers.stop();
    }

    /** Logs in and opens the account screen from the drawer; returns its view once balance and invoices are in. */
    static View openAccount(Activity main) {
        AccountJobsTest.drawer(main, R.id.nav_item_account);
        View view = fragment(main, String.valueOf(R.id.nav_item_account)).getView();
        // Polls until progress_view is hidden. The view is captured once, so later reads in a test
        // go to the same fragment view.
        JobsA.waitFor(() -> !view.findViewById(R.id.progress_view).isShown());
        return view;
    }

    static Fragment fragment(Activity main, String tag) {
        // Returns null when no fragment has the tag; the coupon test relies on this to see that
        // the dialog closed.
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(tag);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String euros(Activity main, int cents) {
        // Formats cents through the app's FormattingHelper, so for example 2500 gives the app's
        // rendering of 25.00 in EUR, whatever the locale.
        return new FormattingHelper(main).formatAmount(cents, "EUR");
    }

    @Test
    public void accountShowsNameNumberBalanceAndInvoices() {
        Activity main = JobsA.login("100001", "anna-2026");
        View account = openAccount(main);
        assertTrue(text(account, R.id.user_name), text(account, R.id.user_name).contains("Anna Berger"));
        assertEquals("100001", text(account, R.id.customer_number));
        assertEquals(euros(main, 2500), text(account, R.id.customer_balance_left));
        // The account is expected to show a balance of 2500 cents and three invoices in the bills
        // list.
        assertEquals(3, ((RecyclerView) account.findViewById(R.id.card_bills_content)).getAdapter().getItemCount());
    }

    @Test
    public void couponValidIsAcceptedUnknownIsRefused() {
        Activity main = JobsA.login("100003", "cem-2026");
        View account = openAccount(main);

        // An unknown code keeps the dialog open and shows coupon_error_layout with the fail_coupon
        // text.
        AlertDialog dialog = redeem(main, account, "NOSUCHCODE");
        JobsA.waitFor(() -> dialog.findViewById(R.id.coupon_error_layout).isShown());
        assertEquals(main.getString(R.string.fail_coupon), ((TextView) dialog.findViewById(R.id.coupon_error_text)).getText().toString());
        // Back to the input, then a valid code.
        JobsA.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        ((TextView) dialog.findViewById(R.id.coupon_input)).setText("WILLKOMMEN10");
        // The positive button first returns from the error view to the input, and the second tap
        // sends the valid code.
        JobsA.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Waits until either the dialog fragment is gone or an error shows again. assertNull then
        // fails with the error text as its message if the fragment is still there.
        JobsA.waitFor(() -> fragment(main, "redeemPasswordDialog") == null || dialog.findViewById(R.id.coupon_error_layout).isShown());
        assertNull(((TextView) dialog.findViewById(R.id.coupon_error_text)).getText().toString(), fragment(main, "redeemPasswordDialog"));

        // The next refresh shows the credit added.
        assertTrue(org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.menu_refresh));
        // After menu_refresh the balance has to become 1500 cents, the credit from the accepted
        // coupon.
        JobsA.waitFor(() -> euros(main, 1500).equals(text(account, R.id.customer_balance_left)));
    }

    private static AlertDialog redeem(Activity main, View account, String code) {
        JobsA.tap(account.findViewById(R.id.button_coupon));
        JobsA.idle();
        // The AlertDialog belongs to the DialogFragment tagged redeemPasswordDialog. It is
        // returned so the caller can keep watching its views after the tap.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) fragment(main, "redeemPasswordDialog")).getDialog();
        ((TextView) dialog.findViewById(R.id.coupon_input)).setText(code);
        JobsA.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        return dialog;
    }

    @Test
    public void buyTravelCreditListsOffersAndRefreshesTheBalance() {
        Activity main = JobsA.login("100002", "ben-2026");
        View account = openAccount(main);
        JobsA.tap(account.findViewById(R.id.button_travel_credit));
        JobsA.waitFor(() -> fragment(main, "TravelCredits") != null);
        AlertDialog offers = (AlertDialog) ((DialogFragment) fragment(main, "TravelCredits")).getDialog();
        JobsA.idle();
        RadioGroup group = offers.findViewById(R.id.radio_group);
        // Two offers are expected, and the first one's label starts with the text checked next.
        assertEquals(2, group.getChildCount());
        RadioButton first = (RadioButton) group.getChildAt(0);
        assertTrue(first.getText().toString(), first.getText().toString().startsWith("Fahrtguthaben 25"));
        first.performClick();
        JobsA.tap(offers.getButton(DialogInterface.BUTTON_POSITIVE));
        // After the purchase the balance has to reach 2500 cents, and a dialog with
        // buy_travel_credits_success filled with the offer's name has to be shown.
        JobsA.waitFor(() -> euros(main, 2500).equals(text(account, R.id.customer_balance_left)));
        assertTrue(JobsA.dialogShowing(main.getString(R.string.buy_travel_credits_success, "Fahrtguthaben 25 €")));
    }
}
