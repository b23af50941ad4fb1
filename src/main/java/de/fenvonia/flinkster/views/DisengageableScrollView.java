/*
 * Scroll view with one flag that is checked in both touch hooks. When the flag is false, the view
 * neither takes touches away from its children nor scrolls on the touches it receives.
 */
package de.fenvonia.flinkster.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling can be switched off, so that a scrolling child takes every touch.
 */
public class DisengageableScrollView extends ScrollView {

    private boolean scrollingEnabled = true;

    public DisengageableScrollView(Context context) {
        super(context);
    }

    public DisengageableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisengageableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits before the superclass call, so with scrolling off this view never
        // intercepts a drag and the child keeps the whole gesture.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With scrolling off, returning false leaves the event unhandled here, so the view does
        // not scroll.
        return scrollingEnabled && super.onTouchEvent(ev);
    }
}
