package de.melbevan.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.fenvonia.flinkster.availability.AvailabilityActivity;
import de.fenvonia.flinkster.booking.ConfirmBookingActivity;
import de.fenvonia.flinkster.bottomsheet.RentalObjectLayout;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServers;

/** Issue 11: searching the map, a rental point's sheet, route and free times (jobs 8, 12, 13, 14). */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppLauncher.startServers();
    }

    @AfterClass
    public static void stopServers() {
        StubServers.stop();
    }

    static Marker markerAt(GoogleMap map, double lat, double lng) {
        for (Marker m : map.getMarkers()) {
            if (Math.abs(m.getPosition().latitude - lat) < 1e-3 && Math.abs(m.getPosition().longitude - lng) < 1e-3) return m;
        }
        throw new AssertionError("no marker at " + lat + "," + lng + " in " + map.getMarkers());
    }

    /** Taps the marker and opens the first vehicle row of the sheet (its actions show). */
    static RentalObjectLayout openFirstVehicle(FordActivity main, GoogleMap map, Marker marker) {
        map.clickMarker(marker);
        RentalObjectLayout[] row = new RentalObjectLayout[1];
        JobsBUi.waitUntil("the sheet's first vehicle", () -> {
            List<RentalObjectLayout> rows = JobsBUi.views(main.getWindow().getDecorView(), RentalObjectLayout.class);
            if (rows.isEmpty()) return false;
            if (rows.get(0).findViewById(R.id.button_route) != null) {
                row[0] = rows.get(0);
                return true;
            }
            JobsBUi.tap(rows.get(0).findViewById(R.id.layout_body));
            return false;
        });
        return row[0];
    }

    @Test
    public void job8_mapSearchAroundTheCameraShowsAMarkerPerRentalPoint() {
        FordActivity main = JobsBUi.signIn("100001", "anna-2026");
        GoogleMap map = JobsBUi.mapAt(main, JobsBUi.BERLIN);
        // two stations, the parking zone and the free-floating car in the operation area
        assertEquals(4, map.getMarkers().size());
        markerAt(map, 52.5256, 13.3696);
        markerAt(map, 52.517, 13.401);
    }

    @Test
    public void job12and13_tappingAMarkerShowsThePointsVehiclesAndRoutesThere() {
        FordActivity main = JobsBUi.signIn("100001", "anna-2026");
        GoogleMap map = JobsBUi.mapAt(main, JobsBUi.BERLIN);
        RentalObjectLayout row = openFirstVehicle(main, map, markerAt(map, 52.5219, 13.4132));
        String sheet = JobsBUi.texts(main);
        assertTrue(sheet, sheet.contains("Alexanderplatz"));
        assertTrue(sheet, sheet.contains("VW Passat Variant") || sheet.contains("Ford Transit"));
        // a station has no zone outline
        assertTrue(map.getPolygons().isEmpty());

        JobsBUi.tap(row.findViewById(R.id.button_route));
        Intent route = shadowOf(main).getNextStartedActivity();
        assertEquals("geo", route.getData().getScheme());
        assertTrue(route.getDataString(), route.getDataString().contains("52.52"));
    }

    @Test
    public void job12_aParkingZonesMarkerShowsItsOutline() {
        FordActivity main = JobsBUi.signIn("100001", "anna-2026");
        GoogleMap map = JobsBUi.mapAt(main, JobsBUi.BERLIN);
        map.clickMarker(markerAt(map, 52.535, 13.414));
        JobsBUi.waitUntil("the zone outline", () -> !map.getPolygons().isEmpty());
    }

    @Test
    public void job14_theVehiclesFreeTimesLeadToTheBookingScreen() {
        FordActivity main = JobsBUi.signIn("100001", "anna-2026");
        GoogleMap map = JobsBUi.mapAt(main, JobsBUi.BERLIN);
        RentalObjectLayout row = openFirstVehicle(main, map, markerAt(map, 52.5256, 13.3696));
        JobsBUi.tap(row.findViewById(R.id.button_availability));
        Activity availability = JobsBUi.next(main);
        assertTrue(availability instanceof AvailabilityActivity);
        String shown = JobsBUi.texts(availability);
        assertTrue(shown, shown.contains("Renault Zoe") || shown.contains(availability.getString(R.string.availability_begin)));

        JobsBUi.tap(availability.findViewById(R.id.button_book));
        assertTrue(JobsBUi.next(availability) instanceof ConfirmBookingActivity);
    }
}
