/*
 * Robolectric tests of the map screen: below zoom 13 the search and the refresh leave the map
 * empty and show a zoom-in hint, and zoom 13 brings markers back. The marker tree keeps two points
 * on one longitude apart, and a granted location permission centres the camera on the device's
 * fix. The servers start once before all tests and stop after the last, so the three tests share
 * one server state.
 */
package de.melbevan.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import de.fenvonia.flinkster.map.genericlayer.MapMarkerTreeItem;
import de.fenvonia.flinkster.map.genericlayer.kdtree.TwoDTree;
import de.fenvonia.flinkster.search.SearchSettings;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServers;

/** The zoom check of the map search and my position on the map. */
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
    public void zoomedOutTheMapAsksToZoomInInsteadOfSearching() {
        FordActivity main = JobsBUi.signIn("100001", "anna-2026");
        GoogleMap map = JobsBUi.mapAt(main, JobsBUi.BERLIN);
        View progress = main.findViewById(R.id.progressBar);
        // Letting the first search finish first means that any later visible progress bar could
        // only come from the zoom change or the refresh.
        JobsBUi.waitUntil("the search's end", () -> progress.getVisibility() != View.VISIBLE);

        // At zoom 12.9, just below the 13 that the last step shows is enough, the search location
        // still follows the new centre, as the next lines check, but no search starts.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.5219, 13.4132), 12.9f));
        // Runs the queued camera callbacks so that the assertions see their effect.
        ShadowLooper.idleMainLooper();
        assertEquals(52.5219, SearchSettings.INSTANCE.getSearchLocation().latitude, 1e-6);
        assertNotEquals(View.VISIBLE, progress.getVisibility());
        // a refresh clears the map and searches not either
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_refresh));
        assertTrue(map.getMarkers().isEmpty());
        assertNotEquals(View.VISIBLE, progress.getVisibility());
        // The hint is polled for rather than asserted because it may appear only after later
        // queued work.
        JobsBUi.waitUntil("the zoom-in hint", () -> JobsBUi.texts(main).contains(main.getString(R.string.search_zoom_in)));

        // zoom 13 is near enough
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.5219, 13.4132), 13f));
        JobsBUi.waitUntil("markers at zoom 13", () -> !map.getMarkers().isEmpty());
    }

    @Test
    public void theMarkerTreeKeepsAPointSouthOfAnotherOnTheSameLongitudeApart() {
        // a later search's results go into the layer's tree (GenericMarkerMapLayer); a match would reuse the other marker
        MapMarkerTreeItem north = new MapMarkerTreeItem(null, new LatLng(52.5219, 13.4132), null);
        TwoDTree<MapMarkerTreeItem> tree = new TwoDTree<>(new MapMarkerTreeItem[] {north});
        MapMarkerTreeItem south = new MapMarkerTreeItem(null, new LatLng(52.5100, 13.4132), null);
        // A null result means the south point was added as its own item rather than matched to the
        // north one, although both have longitude 13.4132 and only the latitudes, 52.5219 and
        // 52.5100, differ.
        assertNull(tree.insertOrReturn(south));
        // Removing by the south point's position must leave exactly the north item, which the
        // iterator then yields first.
        tree.remove(south.getGeoPos());
        assertEquals(north, tree.iterator().next());
    }

    @Test
    public void withLocationPermissionTheMapCentresOnTheDevicesPosition() {
        // The permission and the location fix are set up before signing in, so the map screen
        // already finds them when it starts.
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
        // A tolerance of 1e-3 degrees is about 110 m of latitude, which is close enough to the fix
        // at 52.5219, 13.4132.
        JobsBUi.waitUntil("the camera on my position",
                () -> Math.abs(map.getCameraPosition().target.latitude - 52.5219) < 1e-3
                        && Math.abs(map.getCameraPosition().target.longitude - 13.4132) < 1e-3);
        assertTrue(map.isMyLocationEnabled());
    }

}
