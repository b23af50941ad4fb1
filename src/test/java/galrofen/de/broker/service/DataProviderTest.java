/*
 * Drives DataProvider over real HTTP against a FakeBroker that is started before and stopped after
 * each test, so every test gets its own port, answer map and request log. A test puts canned JSON
 * under "METHOD /path" in answers, builds a provider on the server's base URL, blocks on the
 * returned observable, and then checks both the parsed model and the requests the server recorded.
 * The server refuses any API call without a bearer, so a provider's first API call is logged
 * twice: first unauthorised, then with the token. That is why request index 1 holds the body the
 * assertions care about.
 */
package galrofen.de.broker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.HttpException;

import galrofen.de.broker.auth.AuthData;
import galrofen.de.broker.model.area.Area;
import galrofen.de.broker.model.book.BookRequest;
import galrofen.de.broker.model.book.BookingInfo;
import galrofen.de.broker.model.bookingList.Booking;
import galrofen.de.broker.model.proposal.RentalObject;
import galrofen.de.broker.model.proposal.RentalPoint;
import galrofen.de.broker.model.proposal.RentalPointsResult;

/**
 * DataProvider against FakeBroker, which plays both the token endpoint and the broker API (the URL
 * constructor uses one base for both).
 */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

    /**
     * Same constant the server dispatches on, so the token request is looked up by exactly the
     * path it was served under.
     */
    private static final String TOKEN_PATH = FakeBroker.TOKEN_PATH;

    private FakeBroker server;
    private String base;
    /**
     * The server's own map, not a copy: entries put here after startup are what the handler
     * answers with.
     */
    private Map<String, String> answers;

    @Before
    public void startServer() throws IOException {
        server = new FakeBroker();
        base = server.base;
        answers = server.answers;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Filters by exact path with the query left out, and returns a fresh list, so a result taken
     * before a later call does not grow.
     */
    private List<FakeBroker.Seen> requestsTo(String path) {
        return server.requestsTo(path);
    }

    /**
     * Only the password varies between tests, and the server answers the token request with 401
     * when the form carries password=wrong. As the first test asserts, the token form sends the
     * first argument as grant_type, the second as client_id and the fourth, 123456, as username.
     */
    private static AuthData customer(String password) {
        return new AuthData("password", "app-client", "secret", "123456", password,
                AuthData.Scope.MEMBERSHIP_NUMBER);
    }

    /**
     * Traces the token flow. The first search goes out without a bearer and gets 401. The provider
     * then posts the password grant to the token path and repeats the search with the bearer,
     * whose value starts with ey because the Base64 of a JSON header beginning with {" does.
     */
    @Test
    public void searchGetsTokenAfter401AndReadsRentalPoints() {
        answers.put("GET /aping/v2/rentalPoints", "{\"page\":{\"number\":0,\"totalPages\":1},\"_embedded\":{\"rentalPoints\":[{"
                + "\"location\":{\"position\":{\"type\":\"Point\",\"coordinates\":[13.4,52.5]},\"locationName\":\"Alex\","
                + "\"locationType\":\"area\",\"provider\":{\"uid\":\"p1\",\"name\":\"Prov\"}},"
                + "\"area\":{\"uid\":\"a1\",\"areaType\":\"station\"},"
                + "\"rentalObjects\":[{\"uid\":\"r1\",\"name\":\"Golf\",\"attributes\":{\"fuel\":{\"value\":\"diesel\",\"description\":\"Diesel\"},"
                + "\"seats\":{\"value\":5}},\"equipment\":{\"navi\":{\"description\":\"navigation\"}},"
                + "\"access\":{\"start\":{\"accessMedia\":[{\"type\":\"app\",\"customerPinRequired\":true}]}},"
                + "\"prices\":[{\"priceType\":\"time\",\"interval\":60,\"grossAmount\":2.5,\"currency\":\"EUR\",\"taxRate\":19,\"preferredPrice\":true}]}]}]}}");
        DataProvider provider = new DataProvider(base, null, customer("pw"));
        Map<String, String> params = new HashMap<>();
        params.put("radius", "5000");

        // toBlocking().single() waits for the observable and rethrows its error, so a failed call
        // ends the test here.
        RentalPointsResult result = provider.getRentalPoints(params).toBlocking().single();

        List<FakeBroker.Seen> api = requestsTo("/aping/v2/rentalPoints");
        assertEquals(2, api.size());
        // The first try carries an empty Authorization header rather than none; the server treats
        // any value not starting with Bearer as unauthorised.
        assertEquals("", api.get(0).auth);
        assertTrue(api.get(1).auth.startsWith("Bearer ey"));
        // The params entry becomes the query string, which the server records decoded.
        assertEquals("radius=5000", api.get(1).query);
        String form = requestsTo(TOKEN_PATH).get(0).body;
        assertTrue(form, form.contains("grant_type=password") && form.contains("username=123456")
                && form.contains("client_id=app-client") && form.contains("scope=membership_number"));

        RentalPoint point = result.getEmbedded().getRentalPoints().get(0);
        assertEquals(13.4, point.getLocation().getPosition().getCoordinates().get(0), 0);
        assertEquals(52.5, point.getLocation().getPosition().getCoordinates().get(1), 0);
        assertEquals("Alex", point.getLocation().getLocationName());
        assertEquals("area", point.getLocation().getLocationType());
        assertEquals("Prov", point.getLocation().getProvider().getName());
        RentalObject ro = point.getRentalObjects().get(0);
        assertEquals("diesel", ro.getAttributes().getAttributes().get("fuel").getValue());
        // The JSON number 5 comes back as the string 5.
        assertEquals("5", ro.getAttributes().getAttributes().get("seats").getValue());
        // The JSON has the description in lower case; the model hands it back with its first
        // letter upper-cased.
        assertEquals("Navigation", ro.getEquipment().getEquipments().get("navi"));
        assertTrue(ro.getAccess().getStart().getAccessMedia().get(0).isCustomerPinRequired());
        assertEquals(2.5, ro.getPrices().get(0).getGrossAmount(), 0);
        assertEquals(60, ro.getPrices().get(0).getInterval());
        assertTrue(ro.getPrices().get(0).isPreferredPrice());

        // A second call reuses the token: one request, sent with the bearer at once.
        provider.getRentalPoints(params).toBlocking().single();
        // Two requests from the first search plus one from this one.
        assertEquals(3, requestsTo("/aping/v2/rentalPoints").size());
        assertEquals(1, requestsTo(TOKEN_PATH).size());
    }

    @Test
    public void loginReturnsHalAuthKeyOfToken() {
        // Built with an empty password, so the password=pw seen in the token form below can only
        // come from the AuthData given to refreshHALToken.
        DataProvider provider = new DataProvider(base, null, customer(""));

        String key = provider.refreshHALToken(customer("pw")).toBlocking().single();

        // KEY-1 is the halauthkey claim in the payload of the token FakeBroker issues, so the key
        // is read out of the token itself.
        assertEquals("KEY-1", key);
        assertTrue(requestsTo(TOKEN_PATH).get(0).body.contains("password=pw"));
    }

    /**
     * The refused password makes the token endpoint answer 401. That 401 reaches the caller as an
     * HttpException, and the API call is not repeated with a bearer.
     */
    @Test
    public void apiCallFailsWith401WhenTheTokenIsRefused() {
        DataProvider provider = new DataProvider(base, null, customer("wrong"));
        try {
            provider.getBooking("b1").toBlocking().single();
            // Reached only if no error came back.
            fail();
        } catch (HttpException e) {
            assertEquals(401, e.code());
        }
        // One unauthorised try, one token request, no retry with a bearer.
        assertEquals(1, requestsTo("/aping/v2/bookings/b1").size());
        assertEquals(1, requestsTo(TOKEN_PATH).size());
    }

    @Test
    public void extendingSendsJsonPatchForTheEndOnly() {
        answers.put("PATCH /aping/v2/bookings/b1", "{\"uid\":\"b1\",\"status\":\"CONFIRMED\"}");
        DataProvider provider = new DataProvider(base, null, customer("pw"));

        // A null begin leaves the start untouched, so the patch below holds a single replace
        // operation, for /end only.
        Booking booking = provider.changeBooking("b1", null, "2026-12-15T13:00:00+01:00").toBlocking().single();

        assertEquals("b1", booking.getUid());
        // Index 1 is the retry with the bearer; index 0 was the unauthorised first try.
        FakeBroker.Seen patch = requestsTo("/aping/v2/bookings/b1").get(1);
        // startsWith allows a charset parameter after the media type.
        assertTrue(patch.contentType.startsWith("application/json-patch+json"));
        assertEquals("[{\"op\":\"replace\",\"path\":\"/end\",\"value\":\"2026-12-15T13:00:00+01:00\"}]", patch.body);
    }

    /**
     * Writes a BookRequest to a Parcel, reads it back and books with the copy. A field lost in the
     * Parcel round trip therefore shows up as a missing or wrong key in the JSON body.
     */
    @Test
    public void bookRequestSurvivesParcelAndIsSentWithAllFields() {
        answers.put("POST /aping/v2/bookings", "{\"uid\":\"b9\",\"status\":\"CREATED\"}");
        BookRequest request = new BookRequest();
        request.setAreaUid("a1");
        request.setRentalObjectUid("r1");
        request.setBegin("2026-12-15T10:00:00+01:00");
        request.setEnd("2026-12-15T12:00:00+01:00");
        request.setMembershipCardUID("4711");
        BookingInfo info = new BookingInfo();
        info.setUid(61L);
        info.setType("text");
        info.setValue("Hauptstr. 1");
        request.setBookingInfos(new ArrayList<>(Collections.singletonList(info)));
        request.setBookingUserMessage("hi");
        // The request travels between screens in a Parcel before it is sent.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(request, 0);
        // Reading must start where writing began; without this rewind, readParcelable would start
        // at the end of the written data.
        parcel.setDataPosition(0);
        BookRequest restored = parcel.readParcelable(BookRequest.class.getClassLoader());
        parcel.recycle();
        DataProvider provider = new DataProvider(base, null, customer("pw"));

        Booking booking = provider.book(restored).toBlocking().single();

        assertEquals("CREATED", booking.getStatus());
        // The body is compared as exact text, so the field order and the numeric uid 61 both
        // matter: reordering model fields or sending the uid as a string fails here.
        assertEquals("{\"areaUid\":\"a1\",\"rentalObjectUid\":\"r1\",\"begin\":\"2026-12-15T10:00:00+01:00\","
                + "\"end\":\"2026-12-15T12:00:00+01:00\",\"membershipCardUID\":\"4711\","
                + "\"bookingInfos\":[{\"uid\":61,\"type\":\"text\",\"value\":\"Hauptstr. 1\"}],\"bookingUserMessage\":\"hi\"}",
                requestsTo("/aping/v2/bookings").get(1).body);
    }

    /**
     * getAreaByUrl takes an absolute URL, here base plus areas/a1 (base already ends in '/'), so
     * the area is fetched from /areas/a1 rather than from under /aping/v2.
     */
    @Test
    public void areaByUrlReadsPolygonAddressAndNotes() {
        answers.put("GET /areas/a1", "{\"uid\":\"a1\",\"name\":\"Alex\",\"areaType\":\"parkingarea\","
                + "\"address\":{\"street\":\"Hauptstr.\",\"number\":\"1\",\"zip\":\"10115\",\"city\":\"Berlin\"},"
                + "\"attributes\":{\"parking\":{\"description\":\"Level 2\"}},"
                + "\"geometry\":{\"position\":{\"type\":\"Polygon\",\"coordinates\":[[[13.4,52.5],[13.5,52.5],[13.5,52.6],[13.4,52.5]]]}}}");
        DataProvider provider = new DataProvider(base, null, customer("pw"));

        Area area = provider.getAreaByUrl(base + "areas/a1").toBlocking().single();

        // One ring of four points, closing on its first point.
        assertEquals(4, area.getGeometry().getPosition().getCoordinates().get(0).size());
        // The first JSON number of the first point, 13.4, is held in the pair's second field.
        assertEquals(13.4, area.getGeometry().getPosition().getCoordinates().get(0).get(0).second, 0);
        assertEquals("Berlin", area.getAddress().getCity());
        assertEquals("Level 2", area.getAttributes().getParking().getDescription());
        // The JSON has no locationnote key, which gives null.
        assertNull(area.getAttributes().getLocationnote());
    }
}
