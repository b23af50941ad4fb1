/*
 * Starts StubServers once for the class and points geocoding.url at its geocode path.
 * reverseGeocode asks GeocodingAPI for an address and idles the main looper for up to ten seconds
 * until the result broadcast arrives.
 */
package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.seltetec.core.geocoder.GeocodingAPI;
import com.seltetec.core.geocoder.requests.ReverseGeocodingResponse;

/** The app's reverse geocoding (GeocodingAPI, falling back to the web service) against the geocoder stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeocoderServerTest {

    @BeforeClass
    public static void startServers() throws Exception {
        System.setProperty("geocoding.url", "http://localhost:" + StubServers.start(0) + "/maps/api/geocode/json");
    }

    @AfterClass
    public static void stopServers() {
        StubServers.stop();
        System.clearProperty("geocoding.url");
    }

    private static ReverseGeocodingResponse reverseGeocode(double lat, double lng) throws InterruptedException {
        final Intent[] answer = new Intent[1];
        GeocodingAPI.EnsureCurrent(ApplicationProvider.getApplicationContext());
        GeocodingAPI.Current().reverseGeocode(lat, lng, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answer[0] = intent;
            }
        });
        long until = System.currentTimeMillis() + 10000;
        while (answer[0] == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(answer[0]);
        assertTrue(answer[0].getBooleanExtra("RESULT_SUCCESS", false));
        Bundle result = answer[0].getBundleExtra(GeocodingAPI.RESULT);
        return (ReverseGeocodingResponse) result.getSerializable(GeocodingAPI.RESULT);
    }

    @Test
    public void knownPlaceGivesItsAddressWithoutTheCountry() throws Exception {
        assertEquals("Pariser Platz 1, 10117 Berlin", reverseGeocode(52.5164, 13.3776).getAddress().getAddressLine(0));
    }

    @Test
    public void placeFarFromAnyKnownAddressGivesNoAddress() throws Exception {
        assertNull(reverseGeocode(48.1372, 11.5756).getAddress());
    }
}
