/*
 * Checks the month cards of past bookings and the change and cancel dialogs against a FakeBroker
 * whose answers each test sets. setUp points the aping endpoints at the broker, stores and selects
 * a customer account, and starts Host so the dialogs have an activity. tearDown drops the
 * process-wide provider and the endpoint properties. Dialog tests show a fragment and tap it like
 * a user. They then poll with waitFor, which advances the main looper while the background
 * requests run. The month-card tests build bookings straight from JSON and send nothing to the
 * broker.
 */
package de.fenvonia.flinkster.bookinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;

import de.fenvonia.flinkster.BaseActivity;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.DatabaseManager;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.aping.DataProviderHolder;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.bookingModel.FlinksterBooking;
import de.fenvonia.flinkster.bookingModel.IBooking;
import de.fenvonia.flinkster.utils.DateUtils;
import de.melbevan.carsharing.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import galrofen.de.broker.model.bookingList.Booking;
import galrofen.de.broker.service.FakeBroker;

/**
 * Rules of the booking lists: month cards of past bookings, and the change and cancel dialogs
 * (cancel fee, cancelling only before begin, the outcomes of polling the server), hosted in a
 * plain screen of the program against a broker with fixed answers.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingListRulesTest {

    /** A plain screen of the program to show the dialogs in. */
    public static class Host extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate, so everything created afterwards, dialogs included, uses
            // AppTheme.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
        }

        @Override
        protected AnalyticManager getAnalyticManager() {
            return new AnalyticManager(getApplication());
        }
    }

    private FakeBroker broker;
    private Host host;

    @Before
    public void setUp() throws Exception {
        broker = new FakeBroker();
        System.setProperty("aping.endpoint", broker.base);
        System.setProperty("aping.token.endpoint", broker.base);
        Account customer = new Account("4711", null, true, "secret", "Work");
        new DatabaseManager(RuntimeEnvironment.getApplication()).insert(customer);
        // The customer is made current before Host starts, so the dialogs' requests run under this
        // account.
        new AccountManager().switchAccount(customer);
        host = Robolectric.setupActivity(Host.class);
    }

    @After
    public void tearDown() {
        DataProviderHolder.setDataProvider(null);
        broker.stop();
        System.clearProperty("aping.endpoint");
        System.clearProperty("aping.token.endpoint");
    }

    private static IBooking booking(String json) {
        // The JSON goes through Gson into the broker's Booking model and is wrapped as the app's
        // FlinksterBooking, without any request.
        return new FlinksterBooking(new Gson().fromJson(json, Booking.class));
    }

    private static IBooking finished(String begin, String prices) {
        // Begin and end are equal, because only the month of begin and the prices matter to the
        // cards.
        return booking("{\"status\":\"FINISHED\",\"begin\":\"" + begin + "\",\"end\":\"" + begin + "\",\"prices\":" + prices + "}");
    }

    /** A confirmed booking from hours to hours from now, as the broker answers it (read, changed, cancelled). */
    private IBooking confirmed(String uid, double fromHours, double toHours) {
        String json = "{\"uid\":\"" + uid + "\",\"status\":\"CONFIRMED\",\"begin\":\"" + hoursFromNow(fromHours)
                + "\",\"end\":\"" + hoursFromNow(toHours) + "\",\"_links\":{\"bookingChange\":{\"href\":\"" + broker.base + "changes/" + uid + "\"}}}";
        // The same JSON answers read, change and cancel, so the booking stays CONFIRMED whatever
        // the dialog sends.
        for (String method : new String[]{"GET", "PATCH", "DELETE"}) {
            broker.answers.put(method + " /aping/v2/bookings/" + uid, json);
        }
        return booking(json);
    }

    private static String hoursFromNow(double hours) {
        Calendar time = DateUtils.now();
        // Hours become whole minutes, truncated: 23.8 gives 1428 minutes and -1 gives -60.
        time.add(Calendar.MINUTE, (int) (hours * 60));
        return DateUtils.toISO8601(time);
    }

    private Dialog show(DialogFragment fragment) {
        // The hashCode tag keeps two shown fragments apart. Idling runs the pending transaction so
        // that getDialog returns the dialog.
        fragment.show(host.getSupportFragmentManager(), String.valueOf(fragment.hashCode()));
        ShadowLooper.idleMainLooper();
        return fragment.getDialog();
    }

    /** Taps as a user: the program takes one tap per 750 ms. */
    private static void tap(View view) {
        try {
            // 800 ms lies above the 750 ms gap between taps, so this tap is never ignored.
            Thread.sleep(800);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the looper, with real waits for the background work, until the condition holds (45 s at most). */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 45000;
        // Each round runs main-looper tasks for 100 ms of looper time and sleeps 20 ms of real
        // time for the worker threads. The assertion fails the test once 45 s have passed.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static int dialogsSaying(String message) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing are counted, and their text is read from the standard
            // message view.
            TextView text = dialog.isShowing() ? (TextView) dialog.findViewById(android.R.id.message) : null;
            count += text != null && message.equals(text.getText().toString()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aMonthCardSumsTheCountedPricesOfItsBookingsOnceTheLastPageIsIn() {
        PastMonthCardsAdapter adapter = new PastMonthCardsAdapter(host, Arrays.asList(
                finished("2026-12-05T10:00:00+01:00", "[{\"type\":\"TIME\",\"grossAmount\":2250,\"currency\":\"EUR\"}]"),
                finished("2026-11-20T10:00:00+01:00", "[{\"type\":\"time\",\"grossAmount\":1800,\"currency\":\"EUR\"},"
                        + "{\"type\":\"booking_fee\",\"grossAmount\":100,\"currency\":\"EUR\"},{\"type\":\"DEPOSIT\",\"grossAmount\":5000,\"currency\":\"EUR\"}]"),
                finished("2026-11-03T10:00:00+01:00", "[{\"type\":\"DISTANCE\",\"grossAmount\":550,\"currency\":\"\"},"
                        + "{\"type\":\"CHANGE_FEES\",\"grossAmount\":50,\"currency\":\"\"}]")));
        // One hint item comes first, then one card per month, newest first, so November is at
        // position 2.
        assertEquals(3, adapter.getItemCount()); // the hint, December, November

        MonthCardViewHolder november = (MonthCardViewHolder) adapter.createViewHolder(new FrameLayout(host), adapter.getItemViewType(2));
        adapter.bindViewHolder(november, 2);
        assertEquals("November", november.bookingsMonth.getText().toString());
        assertEquals("", november.bookingsSumCost.getText().toString()); // a further page may add to the last month
        // November's sum is time 1800 (the lowercase type counts), plus booking_fee 100, DISTANCE
        // 550 and CHANGE_FEES 50, giving 2500. It is shown as 25.00 €. The DEPOSIT of 5000 is left
        // out, and an empty currency still counts.
        adapter.finalizeData();
        adapter.bindViewHolder(november, 2);
        assertEquals("25.00 €", november.bookingsSumCost.getText().toString());
    }

    @Test
    public void theSameMonthOfTwoYearsGetsACardEach() {
        PastMonthCardsAdapter adapter = new PastMonthCardsAdapter(host, Arrays.asList(
                finished("2026-01-05T10:00:00+01:00", "[]"), finished("2025-01-10T10:00:00+01:00", "[]")));
        // Months are told apart by year as well, so each January gets its own card.
        assertEquals(3, adapter.getItemCount()); // the hint, January 2026, January 2025
    }

    @Test
    public void theCancelFeeIsShownWithin24HoursOfBegin() {
        // Begin 23.8 hours from now lies within 24 hours of begin, so the fee message appears once
        // the dialog's request returns.
        Dialog dialog = show(CancelBookingDialogFragment.newInstance(confirmed("b1", 23.8, 26)));
        TextView fee = dialog.findViewById(R.id.text);
        waitFor(() -> host.getString(R.string.cancel_cost_message).equals(fee.getText().toString()));
    }

    @Test
    public void onlyABookingThatHasNotBegunOffersCancelling() {
        // A begin one hour ago means the booking is running and hides the cancel button. A begin
        // 30 hours ahead shows it.
        View running = show(ChangeTimeDialogFragment.newInstance(confirmed("b2", -1, 2))).findViewById(R.id.button_cancel_booking);
        View future = show(ChangeTimeDialogFragment.newInstance(confirmed("b3", 30, 32))).findViewById(R.id.button_cancel_booking);
        assertEquals(View.GONE, running.getVisibility());
        assertEquals(View.VISIBLE, future.getVisibility());
    }

    @Test
    public void aRejectedChangeShowsTheServersReason() {
        // confirmed() builds the change link as broker.base plus "changes/b4", and the dialog
        // polls that path after the change.
        broker.answers.put("GET /changes/b4", "{\"status\":\"REJECTED\",\"statusInfo\":\"The vehicle is not available at this time.\"}");
        tap(show(ChangeTimeDialogFragment.newInstance(confirmed("b4", -1, 2))).findViewById(R.id.button_30min));
        // The snackbar joins the app's rejection message and the server's statusInfo with a
        // newline.
        String expected = host.getString(R.string.message_extension_rejected) + "\nThe vehicle is not available at this time.";
        waitFor(() -> {
            TextView snackbar = host.findViewById(R.id.snackbar_text);
            return snackbar != null && expected.equals(snackbar.getText().toString());
        });
    }

    @Test
    public void changeAndCancelGiveUpWaitingForAFinalStatusAfter30Seconds() {
        // CREATED is never a final status, so polling the change never ends on its own.
        broker.answers.put("GET /changes/b5", "{\"status\":\"CREATED\"}");
        tap(show(ChangeTimeDialogFragment.newInstance(confirmed("b5", -1, 2))).findViewById(R.id.button_30min));
        Dialog cancel = show(CancelBookingDialogFragment.newInstance(confirmed("b6", 30, 32)));
        // The cancel button is tapped only once the options are visible, which happens after the
        // dialog's first request returns.
        waitFor(() -> cancel.findViewById(R.id.layout_options).getVisibility() == View.VISIBLE);
        tap(cancel.findViewById(R.id.button_cancel_booking));
        long start = System.currentTimeMillis();

        String unknown = host.getString(R.string.confirm_booking_unknown);
        // One dialog for the change and one for the cancel each report the outcome as unknown.
        waitFor(() -> dialogsSaying(unknown) == 2);
        // Timed from just after the cancel tap. At least 25 s shows the dialogs did not give up
        // early, with slack below the 30 s of waiting.
        assertTrue(System.currentTimeMillis() - start >= 25000);
    }
}
