/*
 * Drives the whole app under Robolectric. launch starts the servers, runs the app, saves a picture
 * of the last screen and always stops the servers. run resolves the launcher intent for the
 * package, follows the started activities, and optionally signs in on LoginActivity. start,
 * follow, idle and print form the loop shared with the other job tests: each started activity is
 * built, settled, printed, then checked for the next intent. newProcess resets static state once
 * per application instance, before the first activity of a test starts.
 */
package de.melbevan.carsharing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.fenvonia.flinkster.search.SearchSettings;
import de.fenvonia.flinkster.utils.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServers;

/**
 * Starts the program as Android would (manifest application, launcher activity) under Robolectric,
 * against the server stand-ins, follows the activities it starts and prints each screen.
 * With -Dcustomer=... -Dpassword=... it signs in on the login screen like a user.
 * Run: mvn -q test-compile exec:java@run [-Dcustomer=1001 -Dpassword=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * JUnitCore runs this class under RobolectricTestRunner, so main gets the same Android
     * environment as a test run. Each failure's trace goes to stderr.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // Robolectric leaves non-daemon threads behind: exit explicitly.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        startServers();
        try {
            Activity screen = run(System.getProperty("customer"), System.getProperty("password"));
            // The picture is written only when run returns; the servers stop either way.
            saveScreen(screen, new File("target/last-screen.png"));
        } finally {
            StubServers.stop();
        }
    }

    /** The server stand-ins on the port the resource URLs name (or -Dstubs.port), and the settings that point the program at them. */
    public static void startServers() throws java.io.IOException {
        String base = "http://localhost:" + StubServers.start(Integer.getInteger("stubs.port", StubServers.DEFAULT_PORT));
        System.setProperty("aping.endpoint", base);
        System.setProperty("aping.token.endpoint", base);
        System.setProperty("hal3.url", base + "/hal3/");
        System.setProperty("geocoding.url", base + "/maps/api/geocode/json");
        System.setProperty("switch.url", base + "/web/wechsel.html");
    }

    /** Starts the launcher and follows the screens; signs in when customer and password are given. */
    public static Activity run(String customer, String password) {
        // setPackage limits resolution to this app's launcher activity.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("de.melbevan.carsharing");
        Activity screen = follow(start(launch));
        // Signs in only if a customer was given and the followed screen is LoginActivity;
        // otherwise the screen is returned as is.
        if (customer != null && screen instanceof de.fenvonia.flinkster.auth.LoginActivity) {
            ((TextView) screen.findViewById(R.id.text_customer_nr)).setText(customer);
            ((TextView) screen.findViewById(R.id.text_password)).setText(password);
            screen.findViewById(R.id.button_login).performClick();
            screen = follow(screen);
        }
        return screen;
    }

    /** Lets the looper and the background threads run, and moves on to each activity started. */
    static Activity follow(Activity screen) {
        // Up to 20 steps, each idling first and then taking the next started intent. With none
        // started, the loop stops unless the screen is finishing, in which case it keeps idling.
        // An implicit intent that resolves to no activity is printed and skipped. Since each
        // idle() sleeps at least 1 s, a run can last about 20 s of real time.
        for (int i = 0; i < 20; i++) {
            idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                if (!screen.isFinishing()) break;
                continue;
            }
            if (next.getComponent() == null && screen.getPackageManager().resolveActivity(next, 0) == null) {
                System.out.println("(leaves the app: " + next + ")");
                continue;
            }
            screen = start(next);
        }
        return screen;
    }

    static Activity start(Intent intent) {
        // The first start under a new application instance resets static state before anything is
        // built.
        if (process != RuntimeEnvironment.getApplication()) newProcess();
        if (intent.getComponent() == null) {
            // An implicit intent is given the class it resolves to, so a component is set before
            // the class is loaded.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and visible before it is
            // printed.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            print(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The application instance newProcess last reset for, compared by identity with the current
     * one.
     */
    private static android.app.Application process;

    /**
     * Each test's application is a new process on Android, whose statics start fresh. Robolectric keeps them, and
     * drops the main looper's messages between tests: the event bus that an old message was due to wake would
     * stay asleep, so the program gets a new one; and the search settings (filters, time window) as they start.
     */
    private static void newProcess() {
        process = RuntimeEnvironment.getApplication();
        try {
            // Clearing EventBus's defaultInstance makes the next EventBus.getDefault() build a new
            // bus.
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        SearchSettings search = SearchSettings.INSTANCE;
        // Empty filter sets, and the time window rebuilt from getStartTime with
        // defaultEndTime(begin, 60).
        search.setCategories(new HashSet<>());
        search.setMotorTypes(new HashSet<>());
        search.setTransmissionTypes(new HashSet<>());
        search.setEquipmentTypes(new HashSet<>());
        search.setBegin(DateUtils.getStartTime());
        search.setEnd(DateUtils.defaultEndTime(search.getBegin(), 60));
    }

    static void idle() {
        // 50 rounds of 100 ms of looper time, each followed by 20 ms of real sleep so background
        // threads can post. That is at least 1 s of real time per call, and an interrupt returns
        // early.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    static void print(Activity activity) {
        // Idles first, so the texts come from the settled screen.
        idle();
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("SCREEN " + activity.getClass().getName() + " title='" + activity.getTitle() + "'");
        for (String t : texts) System.out.println("    " + t);
    }

    static void collect(View view, List<String> texts) {
        // Views that are not VISIBLE are skipped along with their children. Non-empty TextView
        // texts are gathered depth first, in child order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    static void saveScreen(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // At least 1 x 1, because createBitmap rejects a zero size for a view that was never laid
        // out. Drawing real pixels relies on the NATIVE graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the parent directory, such as target, if it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
