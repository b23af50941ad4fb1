package de.melbevan.carsharing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServers;

/** Issue 11: my position on the map (job 10). */
@RunWith(RobolectricTestRunner.class)
public class MapSearchJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppLauncher.startServers();
    }

    @AfterClass
    public static void stopServers() {
        StubServers.stop();
    }

    @Test
    public void job10_withLocationPermissionTheMapCentresOnTheDevicesPosition() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5219);
        here.setLongitude(13.4132);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);

        FordActivity main = JobsBUi.signIn("100001", "anna-2026");
        GoogleMap map = JobsBUi.map(main);
        JobsBUi.waitUntil("the camera on my position",
                () -> Math.abs(map.getCameraPosition().target.latitude - 52.5219) < 1e-3
                        && Math.abs(map.getCameraPosition().target.longitude - 13.4132) < 1e-3);
        assertTrue(map.isMyLocationEnabled());
    }

}
