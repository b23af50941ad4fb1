/*
 * Runs the map search of CarDataService.getRentables against the stub servers that the app
 * launcher starts once for the whole class. search() makes the try-out account current and asks
 * for a 5 km circle around BERLIN, from the default start time over a 60-minute window. It then
 * indexes the returned points by name. vehicles() turns a point into its sorted vehicle names. The
 * tests check the radius bounds, which subclass each area type yields, and how motor and equipment
 * filters thin out each point's vehicles.
 */
package de.fenvonia.flinkster.aping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalPoint;
import de.fenvonia.flinkster.rentalModel.FreeFloatFlinksterRentalPoint;
import de.fenvonia.flinkster.rentalModel.ParkingAreaFlinksterRentalPoint;
import de.fenvonia.flinkster.rentalModel.StationBasedFlinksterRentalPoint;
import de.fenvonia.flinkster.search.EquipmentType;
import de.fenvonia.flinkster.search.MotorType;
import de.fenvonia.flinkster.utils.DateUtils;
import de.melbevan.carsharing.AppLauncher;
import de.melbevan.carsharing.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServers;

/** The map search's rules in CarDataService.getRentables: radius bounds, the kind of each rental point, the vehicle filters. */
@RunWith(RobolectricTestRunner.class)
public class RentalPointSearchTest {

    /**
     * LatLng takes latitude first.
     */
    private static final LatLng BERLIN = new LatLng(52.52, 13.39);

    @BeforeClass
    public static void servers() throws Exception {
        // Started once per class, so every test reads the same stub data.
        AppLauncher.startServers();
    }

    @AfterClass
    public static void stopServers() {
        StubServers.stop();
    }

    @After
    public void dropProvider() {
        // The holder is process-wide: drop the provider bound to this test's account.
        DataProviderHolder.setDataProvider(null);
    }

    /** The rental points around Berlin by name, each with the names of its vehicles. */
    private static Map<String, FlinksterRentalPoint> search(Set<MotorType> motors, Set<EquipmentType> equipment) {
        // Each search makes the try-out account current again, and the @After hook drops the
        // provider bound to it.
        new AccountManager().switchToTryOutAccount();
        Calendar begin = DateUtils.getStartTime();
        // Keyed by name, so of two points with the same name only the last one returned is kept.
        Map<String, FlinksterRentalPoint> points = new HashMap<>();
        for (FlinksterRentalPoint p : new CarDataService().getRentables(5000, BERLIN, begin, DateUtils.defaultEndTime(begin, 60),
                null, motors, null, equipment).toBlocking().single()) {
            points.put(p.getName(), p);
        }
        return points;
    }

    private static List<String> vehicles(FlinksterRentalPoint point) {
        List<String> names = new ArrayList<>();
        for (FlinksterRentalObject o : point.getRentalObjects()) names.add(o.getName());
        // Sorted so that list comparisons don't depend on the order the server returns.
        Collections.sort(names);
        return names;
    }

    @Test
    public void radiusMustLieFrom100mTo100km() {
        CarDataService service = new CarDataService();
        Calendar begin = DateUtils.getStartTime();
        // The bad radius throws from the call itself. No observable is ever subscribed in this
        // test.
        assertThrows(IllegalArgumentException.class, () -> service.getRentables(99, BERLIN, begin, begin, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> service.getRentables(100001, BERLIN, begin, begin, null, null, null, null));
        // the bounds themselves are searched
        service.getRentables(100, BERLIN, begin, begin, null, null, null, null);
        service.getRentables(100000, BERLIN, begin, begin, null, null, null, null);
    }

    @Test
    public void eachAreaTypeGivesItsKindOfRentalPoint() {
        Map<String, FlinksterRentalPoint> points = search(null, null);
        assertTrue(points.keySet().toString(), points.get("Hauptbahnhof Nord") instanceof StationBasedFlinksterRentalPoint);
        assertTrue(points.keySet().toString(), points.get("Parkzone Prenzlauer Berg") instanceof ParkingAreaFlinksterRentalPoint);
        assertTrue(points.keySet().toString(), points.get("Fiat 500e") instanceof FreeFloatFlinksterRentalPoint);
    }

    @Test
    public void motorFiltersKeepMatchingFuelsAndEquipmentFiltersNeedAllItems() {
        // combustion covers petrol and diesel
        Map<String, FlinksterRentalPoint> combustion = search(Collections.singleton(MotorType.THERMIC), null);
        // THERMIC keeps only combustion vehicles, so the parking zone's list shrinks to one.
        assertEquals(List.of("Kompaktklasse"), vehicles(combustion.get("Parkzone Prenzlauer Berg")));
        assertTrue(vehicles(combustion.get("Alexanderplatz")).contains("VW Passat Variant"));
        // The point stays in the result with an empty list rather than being dropped. If it were
        // dropped, get() would return null and vehicles() would throw.
        assertEquals(List.of(), vehicles(combustion.get("Fiat 500e")));

        Set<EquipmentType> navigationAndTowBar = new HashSet<>();
        // The equipment types come from the app flavor. They are picked by key, so their order
        // does not matter.
        for (EquipmentType e : EquipmentType.Companion.getFlavorEquipmentTypes(RuntimeEnvironment.getApplication())) {
            if (e.getKey().equals("navigation") || e.getKey().equals("towbar")) navigationAndTowBar.add(e);
        }
        // Guards that the flavor offers both keys. With only one, the search below would not test
        // the rule that every chosen item is needed.
        assertEquals(2, navigationAndTowBar.size());
        Map<String, FlinksterRentalPoint> equipped = search(null, navigationAndTowBar);
        // Only the Passat has both navigation and tow bar. A vehicle with just one of them is
        // filtered out.
        assertEquals(List.of("VW Passat Variant"), vehicles(equipped.get("Alexanderplatz")));
        // the Zoe has navigation only; a point left without vehicles shows so on its marker
        assertEquals(List.of(), vehicles(equipped.get("Hauptbahnhof Nord")));
        // The marker icon depends on whether the point keeps any vehicle after filtering.
        assertEquals(R.drawable.marker_car_not_matched, equipped.get("Hauptbahnhof Nord").getLayerIconRes());
        assertEquals(R.drawable.marker_car_matched, equipped.get("Alexanderplatz").getLayerIconRes());
    }
}
