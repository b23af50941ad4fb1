/*
 * Checks CarDeeplinkParser.parserQuery. carId is read from the query even when another parameter
 * comes first, and a URI without a query, or a null URI, yields null rather than a data object.
 */
package de.fenvonia.flinkster.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarDeeplinkParserTest {

    @Test
    public void readsCarIdFromQuery() {
        CarDeeplinkData data = new CarDeeplinkParser().parserQuery(Uri.parse("https://x.example/car?a=1&carId=42"));
        assertEquals("42", data.getCarId());
    }

    @Test
    public void noQueryGivesNoData() {
        assertNull(new CarDeeplinkParser().parserQuery(Uri.parse("https://x.example/car")));
        assertNull(new CarDeeplinkParser().parserQuery(null));
    }
}
