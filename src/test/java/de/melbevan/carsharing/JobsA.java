/*
 * Holds the low-level steps shared by the job tests. They start the program through AppLauncher,
 * wait on conditions while the Robolectric main looper is driven by hand, click with the program's
 * click spacing, and read started intents and dialogs. waitFor is the core, and every wait
 * elsewhere goes through it. A condition that never holds therefore fails the test after 45 s
 * instead of hanging.
 */
package de.melbevan.carsharing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the jobsA tests: run the looper and background work, follow screens, read dialogs. */
final class JobsA {

    private JobsA() {
    }

    /** The launcher intent, as the home screen starts the program. */
    static Activity launch() {
        // Setting the package limits the launcher intent to this program.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("de.melbevan.carsharing");
        return AppLauncher.follow(AppLauncher.start(launch));
    }

    /** Starts the program and signs in on the login screen like a user. */
    static Activity login(String customer, String password) {
        return AppLauncher.run(customer, password);
    }

    static Activity follow(Activity screen) {
        return AppLauncher.follow(screen);
    }

    static Activity start(Intent intent) {
        return AppLauncher.start(intent);
    }

    /** Idles the main looper, with real waits for background threads, until the condition holds (45 s at most, the program's own request timeout). */
    static void waitFor(BooleanSupplier condition) {
        waitFor(() -> "timed out", condition);
    }

    /** As {@link #waitFor(BooleanSupplier)}; a time-out fails with the given description. */
    static void waitFor(Supplier<String> failure, BooleanSupplier condition) {
        // The deadline is measured in real time, not looper time, because background threads run
        // on the wall clock.
        long end = System.currentTimeMillis() + 45000;
        while (!condition.getAsBoolean()) {
            // fail throws an AssertionError, so on time-out the loop ends here with the caller's
            // description.
            if (System.currentTimeMillis() >= end) fail(failure.get());
            // Advances the paused main looper by 100 ms of its clock, running posted and delayed
            // work, then sleeps 20 ms of real time so other threads can deliver results.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One more idle after success runs whatever the last check posted, so callers see a
        // settled screen.
        ShadowLooper.idleMainLooper();
    }

    static void idle() {
        AppLauncher.idle();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    /** Clicks like a user: the program takes one click per 750 ms (SynchronizedOnClickListener). */
    static void tap(View view) {
        pause();
        view.performClick();
        // Runs the work the click posted, such as showing a dialog or starting an activity.
        ShadowLooper.idleMainLooper();
    }

    /** Waits past the program's 750 ms click window. */
    static void pause() {
        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether a dialog with this message text is showing. */
    static boolean dialogShowing(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs that were shown once but have since closed are skipped, and the message must
            // match exactly.
            TextView text = dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
            if (text != null && message.equals(text.getText().toString())) return true;
        }
        return false;
    }

    static boolean visible(Activity screen, int id) {
        View v = screen.findViewById(id);
        return v != null && v.isShown();
    }

    /** The first activity started since the last look whose class is the given one (waits for background work), skipping others. */
    static Intent started(Activity screen, Class<?> type) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each nextStarted call takes an intent off the queue, so intents of other classes are
            // consumed and lost, and intents without a component never match.
            for (Intent i = nextStarted(screen); i != null; i = nextStarted(screen)) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static Intent nextStarted(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }
}
