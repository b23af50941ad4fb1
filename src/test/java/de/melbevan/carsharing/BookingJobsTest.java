/*
 * Drives the booking flows end to end against the stub servers as a signed-in customer. It covers
 * booking a vehicle from the map sheet, the current and past booking lists, a booking's detail,
 * extending a running booking and cancelling a future one. Each test signs in afresh through
 * JobsBUi and reaches the booking list through the drawer's menu item. It then waits on visible
 * texts rather than fixed delays, so most checks are waits that fail after the 45 s limit in
 * JobsA.waitFor. The servers are started once before the class and stopped after it, so all tests
 * share the same served data.
 */
package de.melbevan.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.gms.maps.GoogleMap;

import de.fenvonia.flinkster.booking.ConfirmBookingActivity;
import de.fenvonia.flinkster.bottomsheet.RentalObjectLayout;
import de.fenvonia.flinkster.utils.DateUtils;

import java.util.Calendar;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

/** Booking, the booking lists, detail, changing and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

    /**
     * Runs once before any test, so every test here signs in against the same running servers.
     */
    @BeforeClass
    public static void servers() throws Exception {
        AppLauncher.startServers();
    }

    @AfterClass
    public static void stopServers() {
        StubServers.stop();
    }

    /**
     * Runs the drawer's menu action directly instead of opening the drawer; the idle afterwards
     * lets the work posted by that action run.
     */
    static void openBookings(FordActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_item_booking, 0);
        AppLauncher.idle();
    }

    @Test
    public void bookingAVehicleFromTheSheetConfirmsItAndListsIt() {
        FordActivity main = JobsBUi.signIn("100001", "anna-2026");
        GoogleMap map = JobsBUi.mapAt(main, JobsBUi.BERLIN);
        // Opens the vehicle sheet from the marker at this position; the row's book button leads to
        // the confirm screen.
        RentalObjectLayout row = SearchJobsTest.openFirstVehicle(main, map, SearchJobsTest.markerAt(map, 52.5256, 13.3696));
        JobsBUi.tap(row.findViewById(R.id.button_book));
        Activity confirm = JobsBUi.next(main);
        assertTrue(confirm instanceof ConfirmBookingActivity);
        // The confirm screen loads its proposal in the background, so the test waits for a known
        // value from it before booking.
        JobsBUi.waitUntil("the proposal details", () -> JobsBUi.texts(confirm).contains("700100001"));

        JobsBUi.tap(confirm.findViewById(R.id.button_book));
        String success = confirm.getString(R.string.confirm_booking_success);
        // dialogText starts with "showing" only while the latest dialog is open, so this waits for
        // an open dialog whose texts include the success message, not for one already closed.
        JobsBUi.waitUntil("the confirmation", () -> JobsBUi.dialogText().startsWith("showing") && JobsBUi.dialogText().contains(success));
        // The confirmation is an androidx AlertDialog, not a framework one; its positive button
        // leads on to the booking list.
        JobsBUi.tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Activity list = JobsBUi.next(confirm);
        // bookingRow waits until a row of the booked vehicle appears and fails on time-out, so it
        // is this test's final check.
        JobsBUi.bookingRow(list, "Renault Zoe");
    }

    /** The booking list as the user opens it from the drawer; its first page loads by itself. */
    static FordActivity bookingList(String customer, String password) {
        FordActivity main = JobsBUi.signIn(customer, password);
        openBookings(main);
        return main;
    }

    @Test
    public void theCurrentBookingsAreListed() {
        // bookingRow waits for each row to be bound before its button is read, since the list's
        // first page loads in the background.
        FordActivity main = bookingList("100001", "anna-2026");
        // only a booking that has not begun can be cancelled
        assertEquals(View.GONE, JobsBUi.bookingRow(main, "VW Polo").findViewById(R.id.button_cancel_booking).getVisibility());
        assertEquals(View.VISIBLE, JobsBUi.bookingRow(main, "VW Passat Variant").findViewById(R.id.button_cancel_booking).getVisibility());
    }

    @Test
    public void thePastBookingsAreListedByMonthWithTheirCost() {
        FordActivity main = bookingList("100001", "anna-2026");
        ((TabLayout) main.findViewById(R.id.tabs_bookings)).getTabAt(1).select();
        // data.json: finished 10 days ago (3 h at 7.50 €) and about 42 days ago (5 h at 6 €), each with the 1 € booking fee
        Calendar tenDaysAgo = DateUtils.now();
        // Subtracting 240 hours steps back 10 days, the age of the newer finished booking, so
        // month names the month that booking falls in.
        tenDaysAgo.add(Calendar.HOUR, -240);
        String month = tenDaysAgo.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        View card = JobsBUi.row(main, R.id.card_past_header_month, "VW Passat Variant");
        // Newer month: 3 h × 7.50 € = 22.50 € plus the 1 € fee gives 23.50 €; month and sum are
        // joined with a space to compare in one assertion.
        assertEquals(month + " 23.50 €", AccountScreenJobsTest.text(card, R.id.card_past_header_month) + " " + AccountScreenJobsTest.text(card, R.id.card_past_header_sum_cost));
        card = JobsBUi.row(main, R.id.card_past_header_month, "Renault Zoe");
        // 42 days back always lies in an earlier month than 10 days back, since no month is 32
        // days long, so this header must name another month.
        assertTrue(!AccountScreenJobsTest.text(card, R.id.card_past_header_month).equals(month));
        // 5 h × 6 € = 30 € plus the 1 € fee gives 31.00 €.
        assertEquals("31.00 €", AccountScreenJobsTest.text(card, R.id.card_past_header_sum_cost));
    }

    @Test
    public void theDetailShowsTheBookedVehicleAndStation() {
        FordActivity main = bookingList("100001", "anna-2026");
        // tapInBookingRow retries until a screen has been started, so next(main) below finds the
        // detail intent queued.
        JobsBUi.tapInBookingRow(main, "VW Polo", R.id.button_booking_detail);
        Activity detail = JobsBUi.next(main);
        // The detail fills in after a background load; the station name is waited for first, then
        // the vehicle is checked.
        JobsBUi.waitUntil("the detail", () -> JobsBUi.texts(detail).contains("Hauptbahnhof Nord"));
        assertTrue(JobsBUi.texts(detail).contains("VW Polo"));
    }

    @Test
    public void extendingARunningBookingBy30MinutesIsConfirmed() {
        FordActivity main = bookingList("100001", "anna-2026");
        // The idle lets the change-time dialog finish showing before it is fetched as the latest
        // dialog.
        JobsBUi.tapInBookingRow(main, "VW Polo", R.id.button_change_time);
        AppLauncher.idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing 30 minutes sends the extension; its success is looked for as text on the main
        // screen, not in the dialog.
        JobsBUi.tap(dialog.findViewById(R.id.button_30min));
        String success = main.getString(R.string.message_extension_success);
        JobsBUi.waitUntil("the extension", () -> JobsBUi.texts(main).contains(success));
    }

    @Test
    public void cancellingAFutureBookingRemovesIt() {
        FordActivity main = bookingList("100001", "anna-2026");
        JobsBUi.tapInBookingRow(main, "VW Passat Variant", R.id.button_cancel_booking);
        AppLauncher.idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // more than 24 h before begin: free of charge
        JobsBUi.waitUntil("the fee text", () -> JobsBUi.texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.cancel_cost_free_message)));
        // The dialog's confirm button has the same id as the row's cancel button, but is looked up
        // inside the dialog.
        JobsBUi.tap(dialog.findViewById(R.id.button_cancel_booking));
        String success = main.getString(R.string.message_cancel_success);
        JobsBUi.waitUntil("the cancellation", () -> JobsBUi.texts(main).contains(success));
    }
}
