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
        JobsBUi.waitUntil("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && success.contentEquals(org.robolectric.Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity list = JobsBUi.next(confirm);
        JobsBUi.waitUntil("the new booking in the list", () -> JobsBUi.texts(list).contains("Renault Zoe"));
    }

    @Test
    public void job17_theCurrentBookingsAreListed() {
        FordActivity main = JobsBUi.signIn("100001", "anna-2026");
        openBookings(main);
        JobsBUi.waitUntil("the current bookings", () -> JobsBUi.texts(main).contains("VW Passat Variant"));
        String shown = JobsBUi.texts(main);
        assertTrue(shown, shown.contains("VW Polo"));
    }
}
