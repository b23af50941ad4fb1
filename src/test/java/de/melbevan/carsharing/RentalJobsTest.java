/*
 * Robolectric tests that go from the booking list through the health check, the open options
 * dialog and the PIN screen to open, end or pause a rental, and that report damages. They cover
 * the PIN rules and the hotline offer after a rejected action. The static helpers chain together:
 * openOptions leads to pinScreen, which leads to confirmPin, which relies on typePin. On the
 * damage side, damagesOfPolo leads to pickCategory. Each test signs in afresh through
 * BookingJobsTest.bookingList, and the servers restart around every test.
 */
package de.melbevan.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.inputmethodservice.KeyboardView;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.fenvonia.flinkster.bookinglist.CurrentBookingsAdapter;
import de.fenvonia.flinkster.car.PinUnlockActivity;
import de.fenvonia.flinkster.damage.DamageActivity;
import de.fenvonia.flinkster.damage.damagereport.app.DamageReportActivity;
import de.fenvonia.flinkster.damage.damagereport.phone.DamageReportPhoneActivity;
import de.fenvonia.flinkster.damage.damagereport.unsafe.DamageReportUnsafeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

/** Opening, pausing and ending a rental with the phone; damages and damage reports. */
@RunWith(RobolectricTestRunner.class)
public class RentalJobsTest {

    /** Fresh stand-ins for each test: opening and ending rentals and setting PINs change their data. */
    @Before
    public void servers() throws Exception {
        AppLauncher.startServers();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    /**
     * Presses the keys without touch events by calling the keyboard's own action listener, read
     * through reflection.
     */
    static void typePin(Activity pinScreen, String pin) {
        KeyboardView keyboard = pinScreen.findViewById(R.id.pin_unlock_view);
        // what a tap on a key does (the listener getter is protected)
        KeyboardView.OnKeyboardActionListener keys = org.robolectric.util.ReflectionHelpers.callInstanceMethod(keyboard, "getOnKeyboardActionListener");
        // Each digit goes in as its char code, so '2' arrives as key code 50. An empty PIN presses
        // nothing.
        for (char digit : pin.toCharArray()) keys.onKey(digit, null);
        AppLauncher.idle();
    }

    /** From the booking list's open/close button through the health check to the open options dialog. */
    static android.app.Dialog openOptions(FordActivity main, String vehicle) {
        // The open/close button shows the health check before the options.
        JobsBUi.tapInBookingRow(main, vehicle, R.id.button_open_close);
        AppLauncher.idle();
        JobsBUi.tapDialogButton(DialogInterface.BUTTON_POSITIVE); // health check: all good
        // The check waits for this particular button because the dialog that ShadowDialog reports
        // as latest may still be the health check while the options load.
        JobsBUi.waitUntil("the open options", () -> ShadowDialog.getLatestDialog().findViewById(R.id.openclosecar_dialog_opencar) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps "open" in the open options and returns the PIN screen. */
    static Activity pinScreen(FordActivity main, String vehicle) {
        JobsBUi.tap(openOptions(main, vehicle).findViewById(R.id.openclosecar_dialog_opencar));
        // The next started activity must be the PIN screen, otherwise the assertion fails the
        // test.
        Activity pin = JobsBUi.next(main);
        assertTrue(pin instanceof PinUnlockActivity);
        return pin;
    }

    static void confirmPin(Activity pinScreen, String pin) {
        typePin(pinScreen, pin);
        JobsBUi.tap(pinScreen.findViewById(R.id.pin_unlock_confirm));
    }

    @Test
    public void openingWithThePinAndEndingTheRental() {
        FordActivity main = BookingJobsTest.bookingList("100001", "anna-2026");
        Activity pin = pinScreen(main, "VW Polo");
        // This account accepts 2468 as its PIN, so the car opens.
        confirmPin(pin, "2468");
        String opened = main.getString(R.string.action_message_open);
        JobsBUi.waitUntil("the car to open", () -> JobsBUi.dialogText().contains(opened));

        // The same open options dialog, reached again, now offers the end of the booking.
        JobsBUi.tap(openOptions(main, "VW Polo").findViewById(R.id.openclosecar_dialog_endbooking));
        // The message resource holds HTML, so it is turned into plain text before it is compared
        // with the text the dialog shows.
        String ended = HtmlCompat.fromHtml(main.getString(R.string.action_message_stop), HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
        JobsBUi.waitUntil("the rental to end", () -> JobsBUi.dialogText().contains(ended));
        // the ended booking leaves the current bookings
        JobsBUi.waitUntil("the list without the Polo", () -> !JobsBUi.texts(currentBookings(main)).contains("VW Polo"));
        // The other booking stays listed, so the list has been refreshed rather than emptied.
        assertTrue(JobsBUi.texts(currentBookings(main)).contains("VW Passat Variant"));
    }

    /**
     * Walks every RecyclerView under the decor view and returns the first one whose adapter is a
     * CurrentBookingsAdapter. The AssertionError fails the calling test if there is none.
     */
    static android.view.View currentBookings(Activity main) {
        for (RecyclerView list : JobsBUi.views(main.getWindow().getDecorView(), RecyclerView.class)) {
            if (list.getAdapter() instanceof CurrentBookingsAdapter) return list;
        }
        throw new AssertionError("no current bookings list");
    }

    @Test
    public void pinRules_0000IsRefusedOnTheDeviceAndThreeWrongPinsLeadToTheWebsite() {
        FordActivity main = BookingJobsTest.bookingList("100001", "anna-2026");
        Activity pin = pinScreen(main, "VW Polo");
        confirmPin(pin, "0000");
        // 0000 is refused with its own message, and that dialog is closed before the wrong PINs
        // are tried.
        assertTrue(JobsBUi.dialogText().contains(pin.getString(R.string.unlock_password_not_accept)));
        JobsBUi.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        // These are the labels expected after the first and the second wrong PIN: the count format
        // filled with 2, then the singular label for the last try.
        String[] left = {String.format(pin.getString(R.string.enterpin_tries_label), 2), pin.getString(R.string.enterpin_try_label)};
        for (String label : left) {
            confirmPin(pin, "1111"); // broker: 12001 wrong PIN
            JobsBUi.waitUntil("the tries left", () -> JobsBUi.texts(pin).contains(label));
            assertTrue(JobsBUi.dialogText().contains(pin.getString(R.string.action_message_error)));
            // Cancelling closes the error dialog so that the next PIN can be entered on the same
            // screen.
            JobsBUi.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel));
        }
        // The third wrong PIN no longer shows a count but leads to the website dialog.
        confirmPin(pin, "1111");
        String website = pin.getString(R.string.unlock_popup_small_hint);
        JobsBUi.waitUntil("the website dialog", () -> JobsBUi.dialogText().startsWith("showing") && JobsBUi.dialogText().contains(website));
    }

    @Test
    public void pinRules_withoutAPinTheProgramSetsTheEnteredOneAndOpens() {
        // broker: 12000 no PIN set → HAL3 setVehicleAccessPin, then the action again
        FordActivity main = BookingJobsTest.bookingList("100002", "ben-2026");
        Activity pin = pinScreen(main, "Ford Transit");
        // The entered PIN is the one the program sets, and with it the car opens.
        confirmPin(pin, "1593");
        String opened = main.getString(R.string.action_message_open);
        JobsBUi.waitUntil("the car to open", () -> JobsBUi.dialogText().contains(opened));
    }

    @Test
    public void pinRules_pausingWithoutAPinSetOffersToCreateOne() {
        // broker: the Transit's pause needs a PIN, Ben has none (12000), and the pause dialog has none to set
        FordActivity main = BookingJobsTest.bookingList("100002", "ben-2026");
        // Pausing goes through the same open options dialog, without the PIN screen.
        JobsBUi.tap(openOptions(main, "Ford Transit").findViewById(R.id.openclosecar_dialog_pausecar));
        String create = main.getString(R.string.create_pin_text);
        JobsBUi.waitUntil("the offer to create a PIN", () -> JobsBUi.dialogText().contains(create));
    }

    @Test
    public void aRejectedActionOffersTheHotline() {
        FordActivity main = BookingJobsTest.bookingList("100001", "anna-2026");
        // pausing a rental that was never opened: the broker takes the action, then rejects it
        JobsBUi.tap(openOptions(main, "VW Polo").findViewById(R.id.openclosecar_dialog_pausecar));
        String failed = main.getString(R.string.action_message_error);
        JobsBUi.waitUntil("the rejection", () -> JobsBUi.dialogText().contains(failed));
        // Accepting the hotline offer starts a tel VIEW intent whose whole data string must equal
        // the hotline resource, so that resource has to hold the full tel URI.
        JobsBUi.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_callin));
        JobsBUi.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        android.content.Intent call = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        assertEquals(main.getString(R.string.car_remote_hotline), call.getDataString());
    }

    @Test
    public void aVehiclesDamagesAreListed() {
        FordActivity main = BookingJobsTest.bookingList("100001", "anna-2026");
        JobsBUi.tapInBookingRow(main, "VW Polo", R.id.button_booking_damages);
        AppLauncher.idle();
        // The positive answer says the car is safe, which leads to the damages list; the negative
        // one, as the last test shows, leads to the unsafe report.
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
    public void reportingADamageWithAPictureSendsIt() throws Exception {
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
        // The gallery pick was started for a result, and receiveResult hands back the file URI as
        // if the user had chosen it.
        android.content.Intent pick = org.robolectric.Shadows.shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals(android.content.Intent.ACTION_PICK, pick.getAction());
        org.robolectric.Shadows.shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(image)));
        AppLauncher.idle();

        JobsBUi.tap(report.findViewById(R.id.button_report_damage));
        String success = report.getString(R.string.report_damage_success);
        JobsBUi.waitUntil("the report to be sent", () -> JobsBUi.dialogText().contains(success));
    }

    @Test
    public void aCriticalCategoryLeadsToThePhoneReport() {
        // "Brakes / steering" counts as critical and goes to the phone report instead of the
        // in-app form.
        assertTrue(pickCategory(damagesOfPolo(), "Brakes / steering") instanceof DamageReportPhoneActivity);
    }

    @Test
    public void anUnsafeCarLeadsToTheUnsafeReport() {
        FordActivity main = BookingJobsTest.bookingList("100001", "anna-2026");
        JobsBUi.tapInBookingRow(main, "VW Polo", R.id.button_booking_damages);
        AppLauncher.idle();
        JobsBUi.tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(JobsBUi.next(main) instanceof DamageReportUnsafeActivity);
    }
}
