/*
 * Starts StubServers once for the class and sets hal3.url and both aping endpoints to it.
 * customerInfo sends a customer request through HAL3Client and idles the main looper for up to ten
 * seconds until the success or error result arrives.
 */
package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.fenvonia.flinkster.api.hal3.HAL3Client;
import de.fenvonia.flinkster.api.hal3.IHAL3ResultHandler;
import de.fenvonia.flinkster.api.hal3.requests.GetCustomerRequest;
import de.fenvonia.flinkster.api.hal3.responses.GetCustomerResponse;
import de.fenvonia.flinkster.api.hal3.responses.HAL3ResponseObject;
import galrofen.de.broker.auth.AuthData;
import galrofen.de.broker.service.ApingMode;
import galrofen.de.broker.service.DataProvider;

/** The app's HAL3 client (key from the sign-in token, then the customer) against the token and HAL3 stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class Hal3ServerTest {

    @BeforeClass
    public static void startServers() throws Exception {
        String base = "http://localhost:" + StubServers.start(0);
        System.setProperty("hal3.url", base + "/hal3/");
        System.setProperty("aping.endpoint", base);
        System.setProperty("aping.token.endpoint", base);
    }

    @AfterClass
    public static void stopServers() {
        StubServers.stop();
        System.clearProperty("hal3.url");
        System.clearProperty("aping.endpoint");
        System.clearProperty("aping.token.endpoint");
    }

    private static HAL3ResponseObject customerInfo(String authKey) throws InterruptedException {
        final HAL3ResponseObject[] answer = new HAL3ResponseObject[1];
        IHAL3ResultHandler handler = new IHAL3ResultHandler() {
            @Override
            public void handleResponse(HAL3ResponseObject result) {
                answer[0] = result;
            }

            @Override
            public void handleError(HAL3ResponseObject result) {
                answer[0] = result;
            }
        };
        new HAL3Client().requestCustomerInfo(new GetCustomerRequest(), handler, authKey);
        long until = System.currentTimeMillis() + 10000;
        while (answer[0] == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(answer[0]);
        return answer[0];
    }

    @Test
    public void keyFromSignInFetchesTheCustomer() throws Exception {
        AuthData authData = new AuthData("password", "app", "secret", "100001", "anna-2026", AuthData.Scope.MEMBERSHIP_NUMBER);
        String key = new DataProvider(null, authData, ApingMode.Live).refreshHALToken(authData).toBlocking().single();

        HAL3ResponseObject answer = customerInfo(key);
        assertTrue(answer.isSuccessful());
        assertTrue(((GetCustomerResponse) answer).getCustomerInfoJSon().contains("\"membershipNo\":\"100001\""));
    }

    @Test
    public void unknownKeyIsRefusedWithAFault() throws Exception {
        HAL3ResponseObject answer = customerInfo("no-such-key");
        assertFalse(answer.isSuccessful());
        assertEquals(Hal3Handler.AUTH_KEY_INVALID, answer.getError().getErrorCode());
    }
}
