/*
 * Places a FrameLayout under a CoordinatorLayout that carries a BottomSheetBehaviorGoogleMapsLike,
 * lays the parent out at a fixed 1000 by 2000 pixels, and checks each numeric state the behavior
 * is set to against the sheet's resulting top edge. setUp builds and lays out the whole view tree
 * before from(sheet) looks the behavior up. The callback registered there records every reported
 * state into states. settle() advances the main looper after each setState so an animated move can
 * finish before the asserts read the state and position.
 */
package de.fenvonia.flinkster.bottomsheet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottomSheetBehaviorGoogleMapsLikeTest {

    private View sheet;
    private BottomSheetBehaviorGoogleMapsLike<View> behavior;
    /**
     * Filled only by onStateChanged, in call order; the last test compares its final entry with
     * the last state set.
     */
    private final List<Integer> states = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoordinatorLayout parent = new CoordinatorLayout(activity);
        sheet = new FrameLayout(activity);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
        params.setBehavior(new BottomSheetBehaviorGoogleMapsLike<>());
        parent.addView(sheet, params);
        activity.setContentView(parent);
        // Measuring and laying out by hand fixes the parent at 1000 x 2000, so the expected tops
        // below are plain numbers rather than depending on the emulated screen size.
        parent.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 1000, 2000);

        behavior = BottomSheetBehaviorGoogleMapsLike.from(sheet);
        behavior.addBottomSheetCallback(new BottomSheetBehaviorGoogleMapsLike.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                states.add(newState);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    private void settle() {
        // Idles the main looper in 20 ms steps while getState() returns 2, for at most 200 steps.
        // A move that never ends therefore stops after 4 seconds of looper time, and the following
        // assert fails instead of the test hanging.
        for (int i = 0; i < 200 && behavior.getState() == 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    @Test
    public void statesKeepTheirNumbersAndPositions() {
        // With the parent 2000 high, state 6 puts the top at the bottom edge (2000), 3 at half the
        // height (1000) and 4 at the top (0). State 5 gets no position check, only that the
        // callback reported it last.
        behavior.setState(6);
        settle();
        assertEquals(6, behavior.getState());
        assertEquals(2000, sheet.getTop());

        behavior.setState(3);
        settle();
        assertEquals(3, behavior.getState());
        assertEquals(1000, sheet.getTop());

        behavior.setState(4);
        settle();
        assertEquals(4, behavior.getState());
        assertEquals(0, sheet.getTop());

        behavior.setState(5);
        settle();
        assertEquals(5, behavior.getState());
        assertEquals(Integer.valueOf(5), states.get(states.size() - 1));
    }
}
