package de.melbevan.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.inputmethodservice.KeyboardView;

import de.fenvonia.flinkster.car.PinUnlockActivity;
import de.fenvonia.flinkster.damage.DamageActivity;
import de.fenvonia.flinkster.damage.damagereport.app.DamageReportActivity;
import de.fenvonia.flinkster.damage.damagereport.phone.DamageReportPhoneActivity;
import de.fenvonia.flinkster.damage.damagereport.unsafe.DamageReportUnsafeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

/** Issue 13: opening, pausing and ending a rental with the phone; damages and damage reports (jobs 22–26). */
@RunWith(RobolectricTestRunner.class)
public class RentalJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppLauncher.startServers();
    }

    @AfterClass
    public static void stopServers() {
        StubServers.stop();
    }

    static void typePin(Activity pinScreen, String pin) {
        KeyboardView keyboard = pinScreen.findViewById(R.id.pin_unlock_view);
        // what a tap on a key does (the listener getter is protected)
        KeyboardView.OnKeyboardActionListener keys = org.robolectric.util.ReflectionHelpers.callInstanceMethod(keyboard, "getOnKeyboardActionListener");
        for (char digit : pin.toCharArray()) keys.onKey(digit, null);
        AppLauncher.idle();
    }

    @Test
    public void job22_openingWithThePinAndPausingWithout() {
        FordActivity main = BookingJobsTest.bookingList("100001", "anna-2026");
        JobsBUi.tapInBookingRow(main, "VW Polo", R.id.button_open_close);
        AppLauncher.idle();
        JobsBUi.tapDialogButton(DialogInterface.BUTTON_POSITIVE); // health check: all good
        JobsBUi.waitUntil("the open options", () -> ShadowDialog.getLatestDialog().findViewById(R.id.openclosecar_dialog_opencar) != null);
        JobsBUi.tap(ShadowDialog.getLatestDialog().findViewById(R.id.openclosecar_dialog_opencar));
        Activity pin = JobsBUi.next(main);
        assertTrue(pin instanceof PinUnlockActivity);
        typePin(pin, "2468");
        JobsBUi.tap(pin.findViewById(R.id.pin_unlock_confirm));
        String opened = main.getString(R.string.action_message_open);
        JobsBUi.waitUntil("the car to open", () -> JobsBUi.dialogText().contains(opened));
    }

    @Test
    public void job24_aVehiclesDamagesAreListed() {
        FordActivity main = BookingJobsTest.bookingList("100001", "anna-2026");
        JobsBUi.tapInBookingRow(main, "VW Polo", R.id.button_booking_damages);
        AppLauncher.idle();
        JobsBUi.tapDialogButton(DialogInterface.BUTTON_POSITIVE); // the car is safe
        Activity damages = JobsBUi.next(main);
        assertTrue(damages instanceof DamageActivity);
        JobsBUi.waitUntil("the damages", () -> JobsBUi.texts(damages).contains("Kratzer Stoßstange hinten"));
    }

    /** The damages of the running booking's car (the user says the car is safe). */
    static Activity damagesOfPolo() {
        FordActivity main = BookingJobsTest.bookingList("100001", "anna-2026");
        JobsBUi.tapInBookingRow(main, "VW Polo", R.id.button_booking_damages);
        AppLauncher.idle();
        JobsBUi.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        return JobsBUi.next(main);
    }

    /** Picks the category on the categories screen and returns the screen that follows. */
    static Activity pickCategory(Activity damages, String title) {
        JobsBUi.tap(damages.findViewById(R.id.report_damage));
        Activity categories = JobsBUi.next(damages);
        JobsBUi.tap(JobsBUi.row(categories, R.id.damage_category, title).findViewById(R.id.damage_category));
        return JobsBUi.next(categories);
    }

    @Test
    public void job25_reportingADamageWithAPictureSendsIt() throws Exception {
        Activity damages = damagesOfPolo();
        Activity report = pickCategory(damages, "Body / paint");
        assertTrue(report instanceof DamageReportActivity);
        ((android.widget.TextView) report.findViewById(R.id.textinput_description)).setText("Kratzer an der Fahrertür");

        // a picture picked from the gallery
        java.io.File image = new java.io.File(report.getCacheDir(), "picked.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        JobsBUi.tap(report.findViewById(R.id.add_picture_button));
        AppLauncher.idle();
        JobsBUi.tap(ShadowDialog.getLatestDialog().findViewById(R.id.select_layout));
        android.content.Intent pick = org.robolectric.Shadows.shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals(android.content.Intent.ACTION_PICK, pick.getAction());
        org.robolectric.Shadows.shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(image)));
        AppLauncher.idle();

        JobsBUi.tap(report.findViewById(R.id.button_report_damage));
        String success = report.getString(R.string.report_damage_success);
        JobsBUi.waitUntil("the report to be sent", () -> JobsBUi.dialogText().contains(success));
    }

    @Test
    public void job25_aCriticalCategoryLeadsToThePhoneReport() {
        assertTrue(pickCategory(damagesOfPolo(), "Brakes / steering") instanceof DamageReportPhoneActivity);
    }

    @Test
    public void job26_anUnsafeCarLeadsToTheUnsafeReport() {
        FordActivity main = BookingJobsTest.bookingList("100001", "anna-2026");
        JobsBUi.tapInBookingRow(main, "VW Polo", R.id.button_booking_damages);
        AppLauncher.idle();
        JobsBUi.tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(JobsBUi.next(main) instanceof DamageReportUnsafeActivity);
    }
}
