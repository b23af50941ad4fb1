package de.melbevan.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.material.navigation.NavigationView;
import com.google.android.gms.maps.GoogleMap;

import de.fenvonia.flinkster.booking.ConfirmBookingActivity;
import de.fenvonia.flinkster.bottomsheet.RentalObjectLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

/** Issue 12: booking, the booking lists, detail, changing and cancelling (jobs 15–21). */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppLauncher.startServers();
    }

    @AfterClass
    public static void stopServers() {
        StubServers.stop();
    }

    static void openBookings(FordActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_item_booking, 0);
        AppLauncher.idle();
    }

    @Test
    public void job15_bookingAVehicleFromTheSheetConfirmsItAndListsIt() {
        FordActivity main = JobsBUi.signIn("100001", "anna-2026");
        GoogleMap map = JobsBUi.mapAt(main, JobsBUi.BERLIN);
        RentalObjectLayout row = SearchJobsTest.openFirstVehicle(main, map, SearchJobsTest.markerAt(map, 52.5256, 13.3696));
        row.findViewById(R.id.button_book).performClick();
        Activity confirm = JobsBUi.next(main);
        assertTrue(confirm instanceof ConfirmBookingActivity);
        JobsBUi.waitUntil("the proposal details", () -> JobsBUi.texts(confirm).contains("700100001"));

        confirm.findViewById(R.id.button_book).performClick();
        String success = confirm.getString(R.string.confirm_booking_success);
        JobsBUi.waitUntil("the confirmation", () -> JobsBUi.dialogText().startsWith("showing") && JobsBUi.dialogText().contains(success));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity list = JobsBUi.next(confirm);
        JobsBUi.bookingRow(list, "Renault Zoe");
    }

    /** The booking list as the user opens it from the drawer; the list's refresh loads the first page. */
    static FordActivity bookingList(String customer, String password) {
        FordActivity main = JobsBUi.signIn(customer, password);
        openBookings(main);
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.menu_refresh);
        return main;
    }

    @Test
    public void job17_theCurrentBookingsAreListed() {
        FordActivity main = bookingList("100001", "anna-2026");
        JobsBUi.bookingRow(main, "VW Polo");
        JobsBUi.bookingRow(main, "VW Passat Variant");
    }

    @Test
    public void job19_theDetailShowsTheBookedVehicleAndStation() {
        FordActivity main = bookingList("100001", "anna-2026");
        JobsBUi.bookingRow(main, "VW Polo").findViewById(R.id.button_booking_detail).performClick();
        Activity detail = JobsBUi.next(main);
        JobsBUi.waitUntil("the detail", () -> JobsBUi.texts(detail).contains("Hauptbahnhof Nord"));
        assertTrue(JobsBUi.texts(detail).contains("VW Polo"));
    }

    @Test
    public void job20_extendingARunningBookingBy30MinutesIsConfirmed() {
        FordActivity main = bookingList("100001", "anna-2026");
        JobsBUi.bookingRow(main, "VW Polo").findViewById(R.id.button_change_time).performClick();
        AppLauncher.idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_30min).performClick();
        dialog.findViewById(R.id.button_ok).performClick();
        String success = main.getString(R.string.message_extension_success);
        JobsBUi.waitUntil("the extension", () -> JobsBUi.texts(main).contains(success));
    }

    @Test
    public void job21_cancellingAFutureBookingRemovesIt() {
        FordActivity main = bookingList("100001", "anna-2026");
        JobsBUi.bookingRow(main, "VW Passat Variant").findViewById(R.id.button_cancel_booking).performClick();
        AppLauncher.idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // more than 24 h before begin: free of charge
        JobsBUi.waitUntil("the fee text", () -> JobsBUi.texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.cancel_cost_free_message)));
        dialog.findViewById(R.id.button_cancel_booking).performClick();
        String success = main.getString(R.string.message_cancel_success);
        JobsBUi.waitUntil("the cancellation", () -> JobsBUi.texts(main).contains(success));
    }
}
