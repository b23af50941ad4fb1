/*
 * Click listener that counts quick successive clicks against uptime and fires a callback when the
 * threshold is reached.
 */
package de.fenvonia.flinkster.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Calls onMultipleFastClick once a run of clicks, each following the one before within the
 * window, reaches the given count. A slower click starts a new run.
 */
public abstract class OnMultipleFastClicksListener implements View.OnClickListener {

    private final int clicks;
    private final long windowMillis;
    private int count;
    private long lastClick;

    public OnMultipleFastClicksListener(int clicks, long windowMillis) {
        this.clicks = clicks;
        this.windowMillis = windowMillis;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        // A run continues only if one is open and the gap fits the window; e.g. with a 500 ms
        // window, clicks at 0, 400 and 1000 ms give counts 1, 2, 1.
        count = count > 0 && now - lastClick <= windowMillis ? count + 1 : 1;
        lastClick = now;
        if (count >= clicks) {
            // Resetting to 0 makes the next click start a fresh run, so another full count is
            // needed to fire again.
            count = 0;
            onMultipleFastClick();
        }
    }

    public abstract void onMultipleFastClick();
}
