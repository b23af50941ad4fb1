/*
 * Drives the signed-in app through its drawer screens and checks the station list, the two web
 * pages and the settings screen against servers started once for the whole class. Each test signs
 * in with JobsA.login, and open() then picks a drawer item and returns the view of the fragment
 * that item shows. Settings changes land in shared preferences and the SearchSettings singleton.
 * The tests read them back only after JobsA.idle() has let queued work run. Server data is not
 * reset between tests, because the servers start and stop per class, not per test.
 */
package de.melbevan.carsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.fenvonia.flinkster.api.constants.PrefKeys;
import de.fenvonia.flinkster.auth.LoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

/** My station, info and tutorial pages (served), settings (usage-data opt-in). */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

    /**
     * Runs once per class, not per test, so every test sees the same server data.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        AppLauncher.startServers();
    }

    /**
     * Stopped only after the last test, which matches the single start.
     */
    @AfterClass
    public static void stopServers() {
        StubServers.stop();
    }

    /**
     * Opens a drawer item, then looks up the fragment it shows using the item's resource id as a
     * string, and returns that fragment's root view.
     */
    static View open(Activity main, int item) {
        AccountJobsTest.drawer(main, item);
        return AccountScreenJobsTest.fragment(main, String.valueOf(item)).getView();
    }

    @Test
    public void myStationListsTheVehiclesAtTheHomeStation() {
        Activity main = JobsA.login("100001", "anna-2026");
        View station = open(main, R.id.nav_item_station);
        RecyclerView list = station.findViewById(R.id.recycler_view);
        // The list fills asynchronously from the server answer, so the test waits for at least one
        // row before it reads the station's name and address.
        JobsA.waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("Hauptbahnhof Nord", AccountScreenJobsTest.text(station, R.id.station_name));
        assertTrue(AccountScreenJobsTest.text(station, R.id.station_address).contains("Europaplatz"));
    }

    @Test
    public void infoAndTutorialLoadTheirPages() throws Exception {
        Activity main = JobsA.login("100001", "anna-2026");
        WebView info = open(main, R.id.nav_item_info).findViewById(R.id.web_view);
        assertEquals(main.getString(R.string.info_url), shadowOf(info).getLastLoadedUrl());
        // The WebView shadow only records the last URL, so the page itself is also fetched to
        // prove the server answers it with HTTP 200.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(main.getString(R.string.info_url)).openConnection()).getResponseCode());
        WebView tutorial = open(main, R.id.nav_item_tutorial).findViewById(R.id.web_view);
        assertEquals(main.getString(R.string.tutorial_url), shadowOf(tutorial).getLastLoadedUrl());
    }

    @Test
    public void settingsKeepMapTypeAndTenTapsSwitchToTestServers() {
        Activity main = JobsA.login("100001", "anna-2026");
        View settings = open(main, R.id.nav_item_setting);
        ((Spinner) settings.findViewById(R.id.spinner_backdrop)).setSelection(1);
        // Position 1 of the map-type spinner and the opt-in switch are set first. idle() then lets
        // any queued writes and callbacks run before the test leaves the screen.
        settings.findViewById(R.id.check_usage_data).performClick();
        JobsA.idle();
        // The station map takes the stored type when it is ready; here: the settings screen shows it again.
        open(main, R.id.nav_item_map);
        // The assertions read the reopened screen's widgets. They pass only if both choices were
        // kept while the map screen was shown.
        settings = open(main, R.id.nav_item_setting);
        assertEquals(1, ((Spinner) settings.findViewById(R.id.spinner_backdrop)).getSelectedItemPosition());
        assertTrue(((android.widget.Switch) settings.findViewById(R.id.check_usage_data)).isChecked());

        View choices = settings.findViewById(R.id.api_choices);
        // The server choices start hidden. Any state other than VISIBLE, such as GONE or
        // INVISIBLE, passes.
        assertTrue(choices.getVisibility() != View.VISIBLE);
        View logo = settings.findViewById(R.id.ic_launcher_icon);
        // Ten taps on the launcher icon reveal the server choices.
        for (int i = 0; i < 10; i++) logo.performClick();
        assertEquals(View.VISIBLE, choices.getVisibility());
        ((RadioButton) settings.findViewById(R.id.api_test)).performClick();
        JobsA.idle();
        // Choosing the test server raises a confirmation. The latest dialog is cast to the
        // AndroidX AlertDialog so its positive button can be pressed.
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobsA.idle();
        // The choice is stored under PrefKeys.APP_MODE_CHOICE in the preference file named by
        // R.string.pref_main. The null default makes a missing value fail the assert.
        assertEquals("TEST_MODE", RuntimeEnvironment.getApplication()
                .getSharedPreferences(main.getString(R.string.pref_main), 0)
                .getString(PrefKeys.APP_MODE_CHOICE, null));
        // Confirming starts the login screen from main. JobsA.started fetches that intent and
        // JobsA.start launches it, so the test-mode title can be checked.
        Activity login = JobsA.start(JobsA.started(main, LoginActivity.class));
        assertTrue(JobsA.visible(login, R.id.test_mode_title));
    }

    @Test
    public void defaultDurationSetsTheNextSearchWindow() {
        Activity main = JobsA.login("100001", "anna-2026");
        View settings = open(main, R.id.nav_item_setting);
        // The label is found by its index in the labels array, so the test does not depend on
        // where the two-hour entry sits. If the label is missing, indexOf gives -1.
        java.util.List<String> labels = java.util.Arrays.asList(main.getResources().getStringArray(R.array.default_duration_labels));
        ((Spinner) settings.findViewById(R.id.spinner_duration)).setSelection(labels.indexOf("2 hours"));
        JobsA.idle();
        de.fenvonia.flinkster.search.SearchSettings search = de.fenvonia.flinkster.search.SearchSettings.INSTANCE;
        // The window length is end minus begin: 120 minutes × 60 s × 1000 ms = 7,200,000 ms, which
        // is two hours.
        assertEquals(120L * 60 * 1000, search.getEnd().getTimeInMillis() - search.getBegin().getTimeInMillis());
    }
}
