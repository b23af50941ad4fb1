/*
 * Checks the map search end to end: which rental points the server's answer puts on the map, the
 * panel's address and place picking, the search window's end date, the filters, and the bottom
 * sheet of a tapped point. Each test signs in and moves the camera with JobsBUi.mapAt. It then
 * reads markers, polygons and SearchSettings.INSTANCE, the singleton that holds the search place
 * and begin and end times. Screens started for a result, namely the place picker and the filters,
 * are launched from their intent by the test. Their result code and intent are then handed back to
 * main by hand. Asynchronous answers are awaited with JobsBUi.waitUntil on a condition, never on a
 * fixed delay.
 */
package de.melbevan.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import de.fenvonia.flinkster.availability.AvailabilityActivity;
import de.fenvonia.flinkster.booking.ConfirmBookingActivity;
import de.fenvonia.flinkster.bottomsheet.RentalObjectLayout;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalPoint;
import de.fenvonia.flinkster.search.FiltersActivity;
import de.fenvonia.flinkster.search.SearchSettings;
import de.fenvonia.flinkster.utils.ExtensionUtilsKt;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.StubServers;

/** Searching the map, by address, with filters; a rental point's sheet, route and free times. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Servers start once for the class, so all tests search the same data.
        AppLauncher.startServers();
    }

    @AfterClass
    public static void stopServers() {
        StubServers.stop();
    }

    /**
     * Finds a marker within 0.001 degrees of the given latitude and longitude on both axes, so
     * small rounding of server coordinates still matches. If two points are closer than that, the
     * first in map order wins. If none matches, it fails and lists all markers.
     */
    static Marker markerAt(GoogleMap map, double lat, double lng) {
        for (Marker m : map.getMarkers()) {
            if (Math.abs(m.getPosition().latitude - lat) < 1e-3 && Math.abs(m.getPosition().longitude - lng) < 1e-3) return m;
        }
        throw new AssertionError("no marker at " + lat + "," + lng + " in " + map.getMarkers());
    }

    /** Taps the marker and opens the first vehicle row of the sheet (its actions show). */
    static RentalObjectLayout openFirstVehicle(FordActivity main, GoogleMap map, Marker marker) {
        map.clickMarker(marker);
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand the found row out.
        RentalObjectLayout[] row = new RentalObjectLayout[1];
        JobsBUi.waitUntil("the sheet's first vehicle", () -> {
            List<RentalObjectLayout> rows = JobsBUi.views(main.getWindow().getDecorView(), RentalObjectLayout.class);
            // Right after the click the sheet may not exist yet, so the poll keeps waiting.
            if (rows.isEmpty()) return false;
            // The route button exists only once the row is expanded. At that point this row is the
            // result.
            if (rows.get(0).findViewById(R.id.button_route) != null) {
                row[0] = rows.get(0);
                return true;
            }
            // Otherwise the poll taps the row's body to expand it and checks again next time. The
            // tap repeats on each poll until the button appears.
            JobsBUi.tap(rows.get(0).findViewById(R.id.layout_body));
            return false;
        });
        return row[0];
    }

    @Test
    public void mapSearchAroundTheCameraShowsAMarkerPerRentalPoint() {
        FordActivity main = JobsBUi.signIn("100001", "anna-2026");
        GoogleMap map = JobsBUi.mapAt(main, JobsBUi.BERLIN);
        // two stations, the parking zone and the free-floating car in the operation area
        assertEquals(4, map.getMarkers().size());
        // markerAt throws if a point is missing, so these calls act as asserts.
        markerAt(map, 52.5256, 13.3696);
        markerAt(map, 52.517, 13.401);
    }

    @Test
    public void thePanelShowsTheAddressAndAPickedPlaceBecomesTheSearchPlace() {
        // location allowed before, so no permission question is left open (its answer would take the place's)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FordActivity main = JobsBUi.signIn("100001", "anna-2026");
        JobsBUi.mapAt(main, new LatLng(52.5163, 13.3777));
        // clickMenuItem returns whether the item was handled, so the assert also checks that the
        // search menu is present.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_search));
        TextView field = main.findViewById(R.id.panel_search_field);
        // The field is filled asynchronously with the address for the camera target set above.
        JobsBUi.waitUntil("the camera's address in the panel", () -> field.getText().toString().equals("Pariser Platz 1, 10117 Berlin"));

        JobsBUi.tap(field);
        // Tapping the field starts the places autocomplete for a result. The test launches that
        // intent itself, types the query, taps the first button and clicks the first hit.
        ShadowActivity.IntentForResult pick = JobsBUi.nextForResult(main, AutocompleteActivity.class);
        Activity places = AppLauncher.start(pick.intent);
        JobsBUi.views(places.getWindow().getDecorView(), EditText.class).get(0).setText("Alexanderplatz");
        JobsBUi.tap(JobsBUi.views(places.getWindow().getDecorView(), Button.class).get(0));
        ListView list = JobsBUi.views(places.getWindow().getDecorView(), ListView.class).get(0);
        JobsBUi.waitUntil("the places found", () -> list.getCount() > 0);
        shadowOf(list).performItemClick(0);
        // Hands the autocomplete's result code and intent back to main, as onActivityResult would
        // receive them.
        shadowOf(main).receiveResult(pick.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        // Both coordinates must match within 0.0001 degrees before the field and the camera are
        // checked.
        JobsBUi.waitUntil("the search at the place", () -> Math.abs(SearchSettings.INSTANCE.getSearchLocation().latitude - 52.5219) < 1e-4
                && Math.abs(SearchSettings.INSTANCE.getSearchLocation().longitude - 13.4132) < 1e-4);
        // The field then shows the full address of the picked place, not the typed query.
        assertEquals("Alexanderstraße 7, 10178 Berlin, Deutschland", field.getText().toString());
        JobsBUi.waitUntil("the camera at the place", () -> Math.abs(JobsBUi.map(main).getCameraPosition().target.latitude - 52.5219) < 1e-4);
    }

    @Test
    public void aDayPickedInThePanelEndsTheSearchWindow() {
        FordActivity main = JobsBUi.signIn("100001", "anna-2026");
        JobsBUi.mapAt(main, JobsBUi.BERLIN);
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_search));
        // The target end is the current end moved two days later, at the same clock time.
        java.util.Calendar end = SearchSettings.INSTANCE.cloneEnd();
        end.add(java.util.Calendar.DAY_OF_MONTH, 2);
        JobsBUi.tap(main.findViewById(R.id.button_end_date));
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog picker =
                (com.wdullaer.materialdatetimepicker.date.DatePickerDialog) main.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // the day the user taps in the month view, then OK
        picker.onDayOfMonthSelected(end.get(java.util.Calendar.YEAR), end.get(java.util.Calendar.MONTH), end.get(java.util.Calendar.DAY_OF_MONTH));
        JobsBUi.tap(picker.getDialog().findViewById(R.id.mdtp_ok));
        // the time picker opens on the end time, which OK keeps
        JobsBUi.tap(main.findViewById(R.id.button_end_time));
        android.app.DialogFragment clock = (android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("Timepickerdialog");
        JobsBUi.tap(clock.getDialog().findViewById(R.id.mdtp_ok));
        // Only day of year and hour are compared, so minutes may differ. At a year's end, 31
        // December plus two days gives day 2. Both sides use the moved calendar, so the comparison
        // still holds.
        JobsBUi.waitUntil("the new end of the search window", () ->
                SearchSettings.INSTANCE.getEnd().get(java.util.Calendar.DAY_OF_YEAR) == end.get(java.util.Calendar.DAY_OF_YEAR)
                && SearchSettings.INSTANCE.getEnd().get(java.util.Calendar.HOUR_OF_DAY) == end.get(java.util.Calendar.HOUR_OF_DAY));
    }

    @Test
    public void theChosenFiltersAreSentAndAppliedInTheNextSearch() {
        FordActivity main = JobsBUi.signIn("100001", "anna-2026");
        GoogleMap map = JobsBUi.mapAt(main, JobsBUi.BERLIN);
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_layer));
        ShadowActivity.IntentForResult open = JobsBUi.nextForResult(main, FiltersActivity.class);
        Activity filters = AppLauncher.start(open.intent);
        // pill returns null until the categories are drawn, so the wait polls on it.
        JobsBUi.waitUntil("the categories", () -> pill(filters, "Transporter") != null);
        // small cars, electric, with air conditioning
        JobsBUi.tap(pill(filters, "Kleinwagen"));
        JobsBUi.tap(pill(filters, filters.getString(R.string.label_electric_vehicle)));
        JobsBUi.tap(pill(filters, "Air conditioning"));
        JobsBUi.tap(filters.findViewById(R.id.apply_button));
        // The filters screen returns its choice as a result, which is handed to main by hand.
        shadowOf(main).receiveResult(open.intent, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());

        // the server sends the small cars' points only; the station's Zoe has no air conditioning
        JobsBUi.waitUntil("the filtered search", () -> map.getMarkers().size() == 2);
        // ExtensionUtilsKt.getData reads the rental point attached to a marker. The station stays
        // on the map but has no rental objects after filtering.
        FlinksterRentalPoint station = ExtensionUtilsKt.getData(markerAt(map, 52.5256, 13.3696));
        assertTrue(station.getRentalObjects().isEmpty());
        FlinksterRentalPoint fiat = ExtensionUtilsKt.getData(markerAt(map, 52.517, 13.401));
        assertEquals("Fiat 500e", fiat.getRentalObjects().get(0).getName());
    }

    /**
     * Returns the first CheckBox in the filters window whose text equals the label exactly, or
     * null if there is none.
     */
    private static CheckBox pill(Activity filters, String text) {
        for (CheckBox pill : JobsBUi.views(filters.getWindow().getDecorView(), CheckBox.class)) {
            if (pill.getText().toString().equals(text)) return pill;
        }
        return null;
    }

    @Test
    public void job12and13_tappingAMarkerShowsThePointsVehiclesAndRoutesThere() {
        FordActivity main = JobsBUi.signIn("100001", "anna-2026");
        GoogleMap map = JobsBUi.mapAt(main, JobsBUi.BERLIN);
        RentalObjectLayout row = openFirstVehicle(main, map, markerAt(map, 52.5219, 13.4132));
        // texts joins the window's visible text. Each assert prints it on failure.
        String sheet = JobsBUi.texts(main);
        assertTrue(sheet, sheet.contains("Alexanderplatz"));
        // Either of the two vehicles is accepted in the sheet.
        assertTrue(sheet, sheet.contains("VW Passat Variant") || sheet.contains("Ford Transit"));
        // a station has no zone outline
        assertTrue(map.getPolygons().isEmpty());

        // The route button starts a geo intent. Only the latitude prefix is checked, not the exact
        // formatting.
        JobsBUi.tap(row.findViewById(R.id.button_route));
        Intent route = shadowOf(main).getNextStartedActivity();
        assertEquals("geo", route.getData().getScheme());
        assertTrue(route.getDataString(), route.getDataString().contains("52.52"));
    }

    @Test
    public void theSheetListsTheVehiclesFreeInTheSearchWindow() {
        FordActivity main = JobsBUi.signIn("100001", "anna-2026");
        // tomorrow 10:00-13:00: the station's Polo, booked now, is free then
        java.util.Calendar begin = SearchSettings.INSTANCE.cloneBegin();
        begin.add(java.util.Calendar.DAY_OF_MONTH, 1);
        begin.set(java.util.Calendar.HOUR_OF_DAY, 10);
        begin.set(java.util.Calendar.MINUTE, 0);
        java.util.Calendar end = (java.util.Calendar) begin.clone();
        end.add(java.util.Calendar.HOUR_OF_DAY, 3);
        // The window is set before mapAt, so the first search already uses it.
        SearchSettings.INSTANCE.setBegin(begin);
        SearchSettings.INSTANCE.setEnd(end);
        GoogleMap map = JobsBUi.mapAt(main, JobsBUi.BERLIN);
        // An array slot lets the lambda keep the last marker it found for the click below.
        Marker[] station = new Marker[1];
        // the search in that window lists both of the station's vehicles
        JobsBUi.waitUntil("the search in the window", () ->
                ((FlinksterRentalPoint) ExtensionUtilsKt.getData(station[0] = markerAt(map, 52.5256, 13.3696))).getRentalObjects().size() == 2);
        map.clickMarker(station[0]);
        // The test relies on the sheet's list being the first RecyclerView in the window.
        androidx.recyclerview.widget.RecyclerView list = JobsBUi.views(main.getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class).get(0);
        // until the availability answer the list ends in the loading separator of the unavailable ones
        JobsBUi.waitUntil("the station's availability", () -> list.getAdapter().getItemCount() != 3);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, ((FlinksterRentalPoint) ExtensionUtilsKt.getData(station[0])).getRentalObjects().size());
    }

    @Test
    public void aParkingZonesMarkerShowsItsOutline() {
        FordActivity main = JobsBUi.signIn("100001", "anna-2026");
        GoogleMap map = JobsBUi.mapAt(main, JobsBUi.BERLIN);
        // This marker is the parking zone. Unlike a station, tapping it draws its outline as a
        // polygon.
        map.clickMarker(markerAt(map, 52.535, 13.414));
        JobsBUi.waitUntil("the zone outline", () -> !map.getPolygons().isEmpty());
    }

    @Test
    public void theVehiclesFreeTimesLeadToTheBookingScreen() {
        FordActivity main = JobsBUi.signIn("100001", "anna-2026");
        GoogleMap map = JobsBUi.mapAt(main, JobsBUi.BERLIN);
        // Opens the station's first vehicle, whose expanded row carries the availability button.
        RentalObjectLayout row = openFirstVehicle(main, map, markerAt(map, 52.5256, 13.3696));
        JobsBUi.tap(row.findViewById(R.id.button_availability));
        Activity availability = JobsBUi.next(main);
        assertTrue(availability instanceof AvailabilityActivity);
        String shown = JobsBUi.texts(availability);
        // Either the vehicle's name or the begin label is enough to show that the free-times
        // screen rendered.
        assertTrue(shown, shown.contains("Renault Zoe") || shown.contains(availability.getString(R.string.availability_begin)));

        JobsBUi.tap(availability.findViewById(R.id.button_book));
        // The book button leads to the booking confirmation screen.
        assertTrue(JobsBUi.next(availability) instanceof ConfirmBookingActivity);
    }
}
