package de.melbevan.carsharing;

import static org.junit.Assert.assertTrue;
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
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** What the job tests do as a user: sign in, wait for the background work, find and tap views, follow screens. */
final class JobsBUi {

    static final LatLng BERLIN = new LatLng(52.52, 13.39);

    private JobsBUi() {
    }

    /** Runs the looper and lets background threads work until the condition holds (fails after 20 s). */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Starts the program and signs in on its login screen; returns the main screen. */
    static FordActivity signIn(String customer, String password) {
        Activity[] screen = {AppLauncher.run(customer, password)};
        waitUntil("the main screen", () -> (screen[0] = AppLauncher.follow(screen[0])) instanceof FordActivity);
        return (FordActivity) screen[0];
    }

    /** The main screen's map, with the camera moved to the place (as the user pans there) and the search done. */
    static GoogleMap mapAt(Activity main, LatLng place) {
        GoogleMap map = map(main);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 14f));
        waitUntil("markers", () -> !map.getMarkers().isEmpty());
        return map;
    }

    static GoogleMap map(Activity main) {
        GoogleMap[] map = new GoogleMap[1];
        waitUntil("the map", () -> {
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
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /** The texts shown under the view. */
    static String texts(View root) {
        StringBuilder all = new StringBuilder();
        for (TextView t : views(root, TextView.class)) {
            if (t.isShown() && t.getText().length() > 0) all.append(t.getText()).append('\n');
        }
        return all.toString();
    }

    static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Waits for the activity the screen starts next and opens it. */
    static Activity next(Activity screen) {
        Intent[] next = new Intent[1];
        waitUntil("the next screen", () -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return AppLauncher.start(next[0]);
    }
}
