/*
 * Checks SearchSettings.validateStartTime on the shared INSTANCE. A two-hour window that begins a
 * day in the past is moved to the earliest begin that DateUtils.getStartTime gives, and keeps its
 * length. A window that begins a day after that begin is left as it was. window() always sets both
 * ends before validating, so the rule sees a complete window.
 */
package de.fenvonia.flinkster.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fenvonia.flinkster.utils.DateUtils;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The search time window's rule (SearchSettings.validateStartTime): no begin in the past, the length kept. */
@RunWith(RobolectricTestRunner.class)
public class SearchSettingsTest {

    /**
     * Two hours in milliseconds: 2 x 60 x 60 x 1000 = 7,200,000.
     */
    private static final long TWO_HOURS = 2 * 60 * 60 * 1000L;

    @After
    public void freshWindow() {
        // SearchSettings lives as long as the process; the next test's program starts with a fresh window.
        SearchSettings.INSTANCE.setBegin(DateUtils.getStartTime());
        SearchSettings.INSTANCE.setEnd(DateUtils.defaultEndTime(SearchSettings.INSTANCE.getBegin(), 60));
    }

    private static void window(Calendar begin) {
        SearchSettings.INSTANCE.setBegin(begin);
        // The end is cloned from the begin so it keeps the same calendar settings, then set
        // exactly TWO_HOURS later. Only then does validateStartTime run.
        Calendar end = (Calendar) begin.clone();
        end.setTimeInMillis(begin.getTimeInMillis() + TWO_HOURS);
        SearchSettings.INSTANCE.setEnd(end);
        SearchSettings.INSTANCE.validateStartTime();
    }

    @Test
    public void aWindowInThePastMovesToTheEarliestBeginAndOneAheadStays() {
        // The earliest begin is read before and after the call, and the moved begin may equal
        // either, in case that value moves on between the two reads.
        long before = DateUtils.getStartTime().getTimeInMillis();
        window(DateUtils.daysFrom(DateUtils.now(), -1));
        long after = DateUtils.getStartTime().getTimeInMillis();
        long begin = SearchSettings.INSTANCE.getBegin().getTimeInMillis();
        assertTrue(begin == before || begin == after);
        assertEquals(TWO_HOURS, SearchSettings.INSTANCE.getEnd().getTimeInMillis() - begin);

        Calendar tomorrow = DateUtils.daysFrom(DateUtils.getStartTime(), 1);
        window(tomorrow);
        assertEquals(tomorrow.getTimeInMillis(), SearchSettings.INSTANCE.getBegin().getTimeInMillis());
        assertEquals(tomorrow.getTimeInMillis() + TWO_HOURS, SearchSettings.INSTANCE.getEnd().getTimeInMillis());
    }
}
