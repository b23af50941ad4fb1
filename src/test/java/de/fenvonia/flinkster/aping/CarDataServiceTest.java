/*
 * Builds CarDataService against a FakeBroker, then checks both the requests it sends and the
 * models it returns. setUp points the two aping system properties at the broker. tearDown clears
 * the process-wide DataProviderHolder before stopping the broker, so the next test's service binds
 * to its own server. Each test first picks an account through AccountManager and then blocks on
 * the service's observable. It then reads the broker's recorded requests, token form bodies
 * included.
 */
package de.fenvonia.flinkster.aping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.fenvonia.flinkster.api.DatabaseManager;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.booking.BookingStatus;
import de.fenvonia.flinkster.bookingModel.BookingList;
import de.fenvonia.flinkster.bookingModel.BookingSort;
import de.fenvonia.flinkster.bookingModel.IBooking;
import de.fenvonia.flinkster.rentalModel.FlinksterCategory;
import de.melbevan.carsharing.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import galrofen.de.broker.service.FakeBroker;

/**
 * CarDataService as the app builds it (app component, AccountManager, DataProviderHolder,
 * AuthDataFactory), with the broker URLs of ApingMode pointed at FakeBroker.
 */
@RunWith(RobolectricTestRunner.class)
public class CarDataServiceTest {

    /**
     * Answers come from its answers map, keyed "METHOD path". requestsTo(path) returns the
     * requests recorded for one path, in order.
     */
    private FakeBroker broker;
    private Context context;
    private AccountManager accountManager;

    @Before
    public void setUp() throws Exception {
        broker = new FakeBroker();
        // Both the data endpoint and the token endpoint resolve to the same broker, so token
        // requests are recorded under FakeBroker.TOKEN_PATH.
        System.setProperty("aping.endpoint", broker.base);
        System.setProperty("aping.token.endpoint", broker.base);
        context = RuntimeEnvironment.getApplication();
        accountManager = new AccountManager();
    }

    @After
    public void tearDown() {
        // The holder is process-wide: drop the provider bound to this test's server.
        DataProviderHolder.setDataProvider(null);
        broker.stop();
        System.clearProperty("aping.endpoint");
        System.clearProperty("aping.token.endpoint");
    }

    @Test
    public void tryOutUserGetsCategoriesWithClientCredentials() {
        // The answer key holds only method and path, so the profileUid query the service adds does
        // not change which answer is returned.
        broker.answers.put("GET /aping/v2/categories",
                "{\"_embedded\":{\"categories\":[{\"uid\":\"c1\",\"name\":\"Kompakt\"},{\"uid\":\"c2\",\"name\":\"Transporter\"}]}}");
        accountManager.switchToTryOutAccount();

        // toBlocking().single() waits for the one emission and fails if the observable emits none
        // or more than one.
        List<FlinksterCategory> categories = new CarDataService().getCategories().toBlocking().single();

        assertEquals(2, categories.size());
        assertEquals("Transporter", categories.get(1).getName());
        assertEquals("c2", categories.get(1).getUid());
        // The second request recorded for the categories path carries the query. Index 1 means the
        // service sent that path at least twice.
        assertEquals("profileUid=" + context.getString(R.string.aping_profile_uid),
                broker.requestsTo("/aping/v2/categories").get(1).query);
        String form = broker.requestsTo(FakeBroker.TOKEN_PATH).get(0).body;
        // The regex demands a scope key with an empty value: "a&scope=&b" and "a&scope=" match,
        // "scope=x" does not. The try-out account uses client credentials but still sends the
        // try-out username.
        assertTrue(form, form.contains("grant_type=client_credentials")
                && form.contains("client_id=" + context.getString(R.string.aping_client_id_try_out))
                && form.contains("username=" + context.getString(R.string.aping_user_try_out))
                && form.matches("(.*&)?scope=(&.*)?"));
    }

    @Test
    public void customerSeesCurrentBookingsWithTheirAccess() {
        broker.answers.put("GET /aping/v2/bookings", "{\"_embedded\":{\"bookingItems\":[{\"uid\":\"b1\",\"status\":\"CONFIRMED\","
                + "\"begin\":\"2026-12-15T10:00:00+01:00\",\"end\":\"2026-12-15T12:00:00+01:00\",\"membershipCardUID\":4711,"
                + "\"areaUid\":\"a1\",\"area\":{\"name\":\"Alex\"},\"rentalObjectUid\":\"r1\","
                + "\"rentalObject\":{\"name\":\"Golf\",\"attributes\":{\"licenseplate\":{\"value\":\"B-XY 1\"}},"
                + "\"currentPosition\":{\"type\":\"Point\",\"coordinates\":[13.4,52.5]},"
                + "\"access\":{\"start\":{\"accessMedia\":[{\"type\":\"app\",\"customerPinRequired\":true}]},"
                + "\"stop\":{\"accessMedia\":[{\"type\":\"card\"}]},"
                + "\"pause\":{\"accessMedia\":[{\"type\":\"app\",\"customerPinRequired\":false}]}},"
                + "\"fuelCards\":[{\"fuelStationOrganization\":\"Aral\",\"number\":\"99\",\"pin\":\"1234\"}]},"
                + "\"prices\":[{\"type\":\"TIME\",\"grossAmount\":1250,\"currency\":\"EUR\"}],"
                + "\"_links\":{\"bookingChange\":{\"href\":\"" + broker.base + "changes/1\"}}}]},"
                + "\"page\":{\"number\":0,\"totalPages\":2}}");
        // The account is stored and then made current. Its customer number and password become the
        // password grant's username and password.
        Account customer = new Account("4711", null, true, "secret", "Work");
        new DatabaseManager(context).insert(customer);
        accountManager.switchAccount(customer);

        BookingList list = new CarDataService()
                .getBookings(new BookingStatus[]{BookingStatus.CONFIRMED, BookingStatus.CREATED}, 0, BookingSort.ASC)
                .toBlocking().single();

        // The status values are joined with a comma in the order given, and the sort is the field
        // "begin" plus the direction.
        String query = broker.requestsTo("/aping/v2/bookings").get(1).query;
        assertTrue(query, query.contains("status=CONFIRMED,CREATED") && query.contains("page=0")
                && query.contains("sort=begin,ASC"));
        String form = broker.requestsTo(FakeBroker.TOKEN_PATH).get(0).body;
        assertTrue(form, form.contains("grant_type=password") && form.contains("username=4711")
                && form.contains("password=secret") && form.contains("scope=membership_number"));
        assertEquals(2, list.getPage().getTotalPages());
        IBooking booking = list.getBookings().get(0);
        assertEquals("b1", booking.getUid());
        assertEquals(4711L, booking.getMembershipCardUID());
        assertEquals("B-XY 1", booking.getLicensePlate());
        assertEquals("Alex", booking.getAreaName());
        // GeoJSON coordinates [13.4, 52.5] put longitude first, so the latitude comes out as 52.5.
        assertEquals(52.5, booking.getRentalObjectLocation().latitude, 0);
        assertEquals(broker.base + "changes/1", booking.getChangeUrl());
        // Start has an app medium with customerPinRequired true, so starting works by smartphone
        // and needs a PIN. Stop offers only a card, so closing is not smartphone-capable. Pause
        // has an app medium without a PIN.
        assertTrue(booking.isStartSmartphoneCapable() && booking.isOpenPinRequired());
        assertFalse(booking.isCloseSmartphoneCapable());
        assertTrue(booking.isPauseSmartphoneCapable());
        assertFalse(booking.isPausePinRequired());
        // grossAmount 1250 is compared as a number with zero tolerance, so it reaches the model
        // unchanged.
        assertEquals(1250, booking.getPrices().get(0).getGrossAmount(), 0);
        assertEquals("Aral", booking.getFuelCards().get(0).getFuelStationOrganization());
    }
}
