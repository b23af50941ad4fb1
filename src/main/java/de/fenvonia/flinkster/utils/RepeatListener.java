/*
 * Touch listener that turns holding a view into repeated clicks. It uses a main-looper Handler and
 * one Runnable that posts itself again. touchedView holds the pressed view from touch down until
 * up or cancel.
 */
package de.fenvonia.flinkster.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Press and hold: clicks once on touch down, again after the initial interval, and then every
 * normal interval until the finger is lifted or the touch is cancelled.
 */
public class RepeatListener implements View.OnTouchListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int initialInterval;
    private final int normalInterval;
    private final View.OnClickListener clickListener;
    private View touchedView;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            // The next run is posted before the click, so the chain keeps going at normalInterval.
            // Removing the callback on up or cancel is what stops it.
            handler.postDelayed(this, normalInterval);
            clickListener.onClick(touchedView);
        }
    };

    public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clears any pending repeat from an earlier press, so two chains never run at
                // once.
                handler.removeCallbacks(repeat);
                touchedView = view;
                touchedView.setPressed(true);
                // The first repeat waits initialInterval; later repeats wait normalInterval.
                handler.postDelayed(repeat, initialInterval);
                clickListener.onClick(view);
                // Consuming the down event is what makes the view receive the later up and cancel
                // events.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeat);
                if (touchedView != null) {
                    touchedView.setPressed(false);
                }
                // The repeat callback was already removed, so nothing uses the dropped reference
                // afterwards.
                touchedView = null;
                return true;
            default:
                // Moves and other actions are not consumed, so a finger dragged off the view keeps
                // repeating until up or cancel.
                return false;
        }
    }
}
