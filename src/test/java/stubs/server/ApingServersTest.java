/*
 * Starts StubServers once for the class and sets aping.endpoint and aping.token.endpoint to its
 * address, clearing both afterwards. Each test builds a Live DataProvider with a password grant:
 * one books and then reads the booking as confirmed, one expects 401 for a wrong password, and one
 * parses error code 12001 from a refused START.
 */
package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.google.gson.Gson;

import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.fenvonia.flinkster.error.ApingError;
import galrofen.de.broker.auth.AuthData;
import galrofen.de.broker.model.action.ActionRequest;
import galrofen.de.broker.model.action.Attributes;
import galrofen.de.broker.model.book.BookRequest;
import galrofen.de.broker.model.book.BookingInfo;
import galrofen.de.broker.model.bookingList.Booking;
import galrofen.de.broker.service.ApingMode;
import galrofen.de.broker.service.DataProvider;
import retrofit2.HttpException;

/** The app's broker client (DataProvider with its token validator) against the token and broker stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApingServersTest {

    @BeforeClass
    public static void startServers() throws Exception {
        String base = "http://localhost:" + StubServers.start(0);
        System.setProperty("aping.endpoint", base);
        System.setProperty("aping.token.endpoint", base);
    }

    @AfterClass
    public static void stopServers() {
        StubServers.stop();
        System.clearProperty("aping.endpoint");
        System.clearProperty("aping.token.endpoint");
    }

    private static DataProvider provider(String user, String password) {
        return new DataProvider(null, new AuthData("password", "app", "secret", user, password,
                AuthData.Scope.MEMBERSHIP_NUMBER), ApingMode.Live);
    }

    @Test
    public void bookingIsCreatedThenConfirmed() {
        DataProvider provider = provider("100001", "anna-2026");
        OffsetDateTime begin = OffsetDateTime.now().plusDays(3).truncatedTo(ChronoUnit.HOURS);
        BookingInfo costCenter = new BookingInfo();
        costCenter.setUid(12L);
        costCenter.setValue("A100");
        BookRequest request = new BookRequest();
        request.setAreaUid("area-4002");
        request.setRentalObjectUid("ro-30004");
        request.setBegin(begin.toString());
        request.setEnd(begin.plusHours(2).toString());
        request.setBookingInfos(new ArrayList<>(Collections.singletonList(costCenter)));

        Booking created = provider.book(request).toBlocking().single();
        assertEquals("CREATED", created.getStatus());
        assertEquals("CONFIRMED", provider.getBooking(created.getUid()).toBlocking().single().getStatus());
    }

    @Test
    public void signInWithAWrongPasswordIsRefusedWith401() {
        try {
            provider("100001", "wrong").refreshHALToken(new AuthData("password", "app", "secret", "100001", "wrong",
                    AuthData.Scope.MEMBERSHIP_NUMBER)).toBlocking().single();
            fail();
        } catch (HttpException e) {
            assertEquals(401, e.code());
        }
    }

    @Test
    public void startWithAWrongPinIsRefusedWith12001() throws Exception {
        DataProvider provider = provider("100001", "anna-2026");
        List<Booking> open = provider.getBookings(Collections.singletonMap("status", "CONFIRMED"))
                .toBlocking().single().getEmbedded().getBookingItems();
        Attributes pin = new Attributes();
        pin.setPIN("0001");
        ActionRequest start = new ActionRequest();
        start.setBookingUid(open.get(0).getUid());
        start.setType("START");
        start.setAttributes(pin);
        try {
            provider.performAction(start).toBlocking().single();
            fail();
        } catch (HttpException e) {
            ApingError error = new Gson().fromJson(e.response().errorBody().string(), ApingError.class);
            assertNotNull(error);
            assertEquals(12001, error.getCode());
        }
    }
}
