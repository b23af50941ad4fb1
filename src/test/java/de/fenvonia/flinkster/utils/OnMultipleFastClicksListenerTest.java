/*
 * Tests OnMultipleFastClicksListener built with 10 and 500 ms, using ShadowSystemClock so the gaps
 * between clicks are exact. Ten clicks 100 ms apart fire once and the count starts over. A 600 ms
 * gap starts the count again.
 */
package de.fenvonia.flinkster.utils;

import static org.junit.Assert.assertEquals;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class OnMultipleFastClicksListenerTest {

    private int fired;

    private final OnMultipleFastClicksListener listener = new OnMultipleFastClicksListener(10, 500L) {
        @Override
        public void onMultipleFastClick() {
            fired++;
        }
    };

    /**
     * Advances the clock by the gap before every click, including the first; the view passed to
     * onClick is null.
     */
    private void clicks(int count, long gapMillis) {
        for (int i = 0; i < count; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(gapMillis));
            listener.onClick(null);
        }
    }

    @Test
    public void tenFastClicksFireOnceAndStartOver() {
        clicks(10, 100);
        assertEquals(1, fired);
        // After firing, nine more fast clicks are not enough; the tenth fires the second time.
        clicks(9, 100);
        assertEquals(1, fired);
        clicks(1, 100);
        assertEquals(2, fired);
    }

    @Test
    public void aSlowClickStartsTheCountAgain() {
        clicks(9, 100);
        // The slow click resets the count but counts as the first of a new run, so nine more fast
        // clicks make ten and fire once.
        clicks(1, 600);
        assertEquals(0, fired);
        clicks(9, 100);
        assertEquals(1, fired);
    }
}
