/*
 * Builds user-level steps on top of JobsA for the screen tests. They sign in until the main screen
 * shows, get the map and move its camera, walk the view tree for views and texts, and find list
 * rows by scrolling through every adapter position. Every lookup is a wait through waitUntil,
 * which retries while the looper and background threads run. On time-out it reports what was
 * awaited together with the latest dialog's text. Rows are looked up afresh each time, because a
 * RecyclerView rebinds its children as it scrolls and loads.
 */
package de.melbevan.carsharing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** What the job tests do as a user: sign in, wait for the background work, find and tap views, follow screens. */
final class JobsBUi {

    /**
     * mapAt zooms here at level 14, which MapSearchJobsTest shows to be close enough for the
     * search to run.
     */
    static final LatLng BERLIN = new LatLng(52.52, 13.39);

    private JobsBUi() {
    }

    /** Runs the looper and lets background threads work until the condition holds (JobsA.waitFor). */
    static void waitUntil(String what, BooleanSupplier condition) {
        // The failure text is built only on time-out, so dialogText reports the dialog state at
        // that moment.
        JobsA.waitFor(() -> "timed out waiting for " + what + "; last dialog: " + dialogText(), condition);
    }

    /** The latest dialog's title and message (with the texts of its views), for failure messages. */
    static String dialogText() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d == null) return "none";
        // Only a framework AlertDialog's message is read through its shadow; other dialogs, such
        // as androidx's AlertDialog, add an empty message and rely on their window's texts.
        String message = d instanceof android.app.AlertDialog ? String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage()) : "";
        return (d.isShowing() ? "showing " : "closed ") + message + " " + (d.getWindow() == null ? "" : texts(d.getWindow().getDecorView()));
    }

    /** Starts the program and signs in on its login screen; returns the main screen. */
    static FordActivity signIn(String customer, String password) {
        Activity[] screen = {AppLauncher.run(customer, password)};
        // Each pass replaces the screen with what follow returns for it, until that is the main
        // screen; a wrong password never gets there and fails on time-out.
        waitUntil("the main screen", () -> (screen[0] = AppLauncher.follow(screen[0])) instanceof FordActivity);
        return (FordActivity) screen[0];
    }

    /** The main screen's map, with the camera moved to the place (as the user pans there) and the search done. */
    static GoogleMap mapAt(Activity main, LatLng place) {
        GoogleMap map = map(main);
        // Zoom 14 is past the zoom-in limit, so this camera move triggers a search whose markers
        // are then waited for.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 14f));
        waitUntil("markers", () -> !map.getMarkers().isEmpty());
        return map;
    }

    static GoogleMap map(Activity main) {
        GoogleMap[] map = new GoogleMap[1];
        waitUntil("the map", () -> {
            // Hidden MapViews are skipped; the map callback is posted, so the idle below delivers
            // it into map[0] within the same pass.
            for (MapView view : views(main.getWindow().getDecorView(), MapView.class)) {
                if (view.isShown()) {
                    view.getMapAsync(m -> map[0] = m);
                    ShadowLooper.idleMainLooper();
                }
            }
            return map[0] != null;
        });
        return map[0];
    }

    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // Depth-first with the root first, so the views come in tree order and the root itself can
        // match.
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /** The texts shown under the view. */
    static String texts(View root) {
        StringBuilder all = new StringBuilder();
        for (TextView t : views(root, TextView.class)) {
            // Only shown, non-empty texts count, each followed by a newline, so a hidden view's
            // text never makes a contains check true.
            if (t.isShown() && t.getText().length() > 0) all.append(t.getText()).append('\n');
        }
        return all.toString();
    }

    static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The booking list row (shown on screen) of the vehicle; scrolls the list to it. */
    static View bookingRow(Activity main, String vehicle) {
        return row(main, R.id.button_open_close, vehicle);
    }

    /** Taps the button in the booking row of the vehicle, right after finding it (rows are rebound as the list loads). */
    static void tapInBookingRow(Activity main, String vehicle, int button) {
        // The dialog present before the tap is remembered so that it is not taken for the result
        // of this tap.
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        waitUntil("the tap in the row of " + vehicle + " to open a dialog or screen", () -> {
            // The pause keeps each retry outside the 750 ms click window, or the program would
            // drop the repeated click.
            JobsA.pause();
            // The row is looked up again on every retry, as the one found earlier may have been
            // rebound to another booking.
            bookingRow(main, vehicle).findViewById(button).performClick();
            ShadowLooper.idleMainLooper();
            android.app.Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // peekNextStartedActivity leaves the intent queued, so a later next(main) still
            // receives it.
            return (latest != before && latest != null && latest.isShowing()) || shadowOf(main).peekNextStartedActivity() != null;
        });
    }

    /** The list row that holds a view with the id and shows the text; scrolls the list to it. */
    static View row(Activity main, int id, String text) {
        View[] row = new View[1];
        waitUntil("the row of " + text, () -> {
            for (androidx.recyclerview.widget.RecyclerView list : views(main.getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class)) {
                // Hidden lists and lists without an adapter are skipped.
                if (!list.isShown() || list.getAdapter() == null) continue;
                for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
                    // A RecyclerView only has children for the positions on screen, so each
                    // position is scrolled to and laid out by the idle before searching; with 5
                    // items it scrolls 0 to 4 until a match.
                    list.scrollToPosition(p);
                    ShadowLooper.idleMainLooper();
                    for (int c = 0; c < list.getChildCount(); c++) {
                        View child = list.getChildAt(c);
                        // A child matches only if it holds the id and its shown texts contain the
                        // text, so rows of other layouts showing the same text are passed over.
                        if (child.findViewById(id) != null && texts(child).contains(text)) {
                            row[0] = child;
                            return true;
                        }
                    }
                }
            }
            return false;
        });
        return row[0];
    }

    /** Taps the view as a user (JobsA.tap). */
    static void tap(View view) {
        JobsA.tap(view);
    }

    /** The next activity the screen started for a result, of the given class (skips permission requests). */
    static org.robolectric.shadows.ShadowActivity.IntentForResult nextForResult(Activity screen, Class<?> type) {
        org.robolectric.shadows.ShadowActivity.IntentForResult[] next = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        waitUntil("the next " + type.getSimpleName(), () -> {
            // Each poll consumes one started-for-result intent, so permission requests and other
            // classes are dropped on the way.
            next[0] = shadowOf(screen).getNextStartedActivityForResult();
            return next[0] != null && next[0].intent.getComponent() != null
                    && next[0].intent.getComponent().getClassName().equals(type.getName());
        });
        return next[0];
    }

    /** Taps the showing dialog's button (DialogInterface.BUTTON_POSITIVE / NEGATIVE). */
    static void tapDialogButton(int which) {
        tap(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(which));
    }

    /** Waits for the activity the screen starts next and opens it. */
    static Activity next(Activity screen) {
        Intent[] next = new Intent[1];
        waitUntil("the next screen", () -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        // The intent is consumed and started through AppLauncher, so the caller now drives the new
        // screen.
        return AppLauncher.start(next[0]);
    }
}
