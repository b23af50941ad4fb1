/*
 * Checks MapDeeplinkParser.parserQuery. lat and lon from the query become the location exactly,
 * with a delta of 0.0. A missing lon, or a lat that is not a number, makes the parser return null
 * instead of throwing.
 */
package de.fenvonia.flinkster.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapDeeplinkParserTest {

    @Test
    public void readsLocationFromQuery() {
        MapDeeplinkData data = new MapDeeplinkParser().parserQuery(Uri.parse("carsharing://map?lat=52.52&lon=13.405"));
        assertEquals(52.52, data.getLocation().latitude, 0.0);
        assertEquals(13.405, data.getLocation().longitude, 0.0);
    }

    @Test
    public void missingOrMalformedCoordinateGivesNoData() {
        assertNull(new MapDeeplinkParser().parserQuery(Uri.parse("carsharing://map?lat=52.52")));
        assertNull(new MapDeeplinkParser().parserQuery(Uri.parse("carsharing://map?lat=north&lon=13.4")));
    }
}
