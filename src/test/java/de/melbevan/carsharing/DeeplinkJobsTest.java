/*
 * Checks how the program's deep links are routed. Each link is started as a view intent on the
 * link activity, and the intent that activity goes on to start is checked for its target class and
 * extras. A map link without a signed-in account leads to the main screen in try-out mode, with
 * the place passed along. Book and car links after sign-in lead to the booking confirmation,
 * carrying the chosen rental object.
 */
package de.melbevan.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.booking.ConfirmBookingActivity;
import de.fenvonia.flinkster.constants.IntentKeys;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServers;

/** Links to the map at a place, to book a given vehicle, to a car id. */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkJobsTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AppLauncher.startServers();
    }

    @AfterClass
    public static void stopServers() {
        StubServers.stop();
    }

    static Activity open(String link) {
        // The link string is parsed as given; the intent's data carries the link activity's whole
        // input.
        return JobsA.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /** The screen the link activity goes on to, once its background work is done. */
    static Intent next(Activity link) {
        // A one-element array lets the waiting lambda hand back the intent it polled; each poll
        // takes one started intent off the queue.
        Intent[] next = new Intent[1];
        JobsA.waitFor(() -> (next[0] = JobsA.nextStarted(link)) != null);
        return next[0];
    }

    @Test
    public void mapLinkWithoutAccountOpensTheMapAtThePlaceInTryOut() {
        Intent main = next(open("carsharing://map?lat=52.52&lon=13.405"));
        assertEquals(FordActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(new LatLng(52.52, 13.405), main.getParcelableExtra(IntentKeys.DEEP_LINK_LOCATION.name()));
        assertTrue(new AccountManager().getCurrent().isTryOutAccount());
    }

    @Test
    public void bookAndCarLinksOpenTheBookingScreen() {
        JobsA.login("100001", "anna-2026");
        // rentalobjectid 30002 comes back as the provider id "30002", while below the carId
        // ro-30001 comes back as "30001", without its prefix.
        Intent book = JobsA.started(open("carsharing://book?lat=52.5256&lon=13.3696&rentalobjectid=30002"), ConfirmBookingActivity.class);
        assertEquals("30002", ((FlinksterRentalObject) book.getParcelableExtra("rentalObject")).getProviderRentalObjectId());
        Intent car = JobsA.started(open("carsharing://car?carId=ro-30001"), ConfirmBookingActivity.class);
        assertEquals("30001", ((FlinksterRentalObject) car.getParcelableExtra("rentalObject")).getProviderRentalObjectId());
    }
}
