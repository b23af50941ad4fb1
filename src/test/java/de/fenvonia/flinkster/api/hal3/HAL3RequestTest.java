/*
 * Each test points a request object at a loopback HttpServer that records every request body as a
 * JSON tree and answers with the current status and answer fields. send fills in the technical
 * user, auth key and a result handler, then runs the post synchronously, so assertions can read
 * the recorded body and whichever of response or error the handler set. JUnit makes a fresh
 * instance per test, so these fields start clean in each test but carry over between two sends
 * inside one test.
 */
package de.fenvonia.flinkster.api.hal3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import de.fenvonia.flinkster.api.hal3.credit.PurchaseTravelCreditRequest;
import de.fenvonia.flinkster.api.hal3.credit.TravelCreditSubmission;
import de.fenvonia.flinkster.api.hal3.credit.TravelCreditsRequest;
import de.fenvonia.flinkster.api.hal3.credit.TravelCreditsResponse;
import de.fenvonia.flinkster.api.hal3.damage.CreateDamageRequest;
import de.fenvonia.flinkster.api.hal3.damage.ListDamageCategoriesRequest;
import de.fenvonia.flinkster.api.hal3.damage.ListDamageCategoriesResponse;
import de.fenvonia.flinkster.api.hal3.damage.model.Base64Image;
import de.fenvonia.flinkster.api.hal3.error.CustomFaultCode;
import de.fenvonia.flinkster.api.hal3.model.CustomerInfo;
import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.api.hal3.model.InvoiceItem;
import de.fenvonia.flinkster.api.hal3.model.TechnicalUser;
import de.fenvonia.flinkster.api.hal3.requests.GetCustomerRequest;
import de.fenvonia.flinkster.api.hal3.requests.GetInvoiceListRequest;
import de.fenvonia.flinkster.api.hal3.requests.HAL3RequestObject;
import de.fenvonia.flinkster.api.hal3.requests.ResetPasswordTwoFactorRequest;
import de.fenvonia.flinkster.api.hal3.requests.ResetPasswordVerifySMSCodeRequest;
import de.fenvonia.flinkster.api.hal3.responses.GetCustomerResponse;
import de.fenvonia.flinkster.api.hal3.responses.GetInvoiceListResponse;
import de.fenvonia.flinkster.api.hal3.responses.HAL3ResponseObject;
import de.fenvonia.flinkster.api.hal3.responses.ResetPasswordTwoFactorResponse;
import de.fenvonia.flinkster.api.hal3.responses.ResetPasswordVerifySMSCodeResponse;
import de.fenvonia.flinkster.api.utils.BaseUrlService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * HAL3 requests sent the way HAL3Client sends them (HALPostRequest run by AsyncRequestTask) to a
 * local HTTP server; only the base URL is pointed at that server.
 */
@RunWith(RobolectricTestRunner.class)
public class HAL3RequestTest {

    /**
     * Created fresh in startServer and stopped in stopServer, so each test gets its own server and
     * port.
     */
    private HttpServer server;
    /**
     * The server's root plus a hal3 path segment; send hands it to the request as its base URL.
     */
    private String base;
    /**
     * Synchronized because the server's handler adds to it on the server's own thread while the
     * test thread reads it.
     */
    private final List<JsonNode> sent = Collections.synchronizedList(new ArrayList<JsonNode>());
    private int status = 200;
    private String answer = "{}";

    /** What the result handler got. */
    private HAL3ResponseObject response;
    /**
     * Set only by handleError and never cleared by send, so a test that sends twice nulls it first
     * to tell the two results apart.
     */
    private HAL3ResponseObject error;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port and a backlog of 0 takes the system default;
        // binding to loopback keeps the server on this machine.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The body is recorded before the reply goes out, so once the client has the reply the
            // body is already in sent.
            sent.add(new ObjectMapper().readTree(read(exchange.getRequestBody())));
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count; for the default answer
            // it is 2.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/hal3/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Copies the stream in 4096-byte chunks until read reports end of stream, then decodes
     * everything at once as UTF-8, so a multibyte character split across chunks still decodes
     * whole.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** Runs one request to the end on this thread; returns the JSON body the server got. */
    private JsonNode send(HAL3RequestObject request, String authKey) {
        Context context = RuntimeEnvironment.getApplication();
        // The technical user built from the app context ends up in the body as technicalUser, as
        // the first test checks.
        request.setTechnicalUser(new TechnicalUser(context));
        // A null key is allowed; the password reset test expects the body then to lack authKey
        // altogether, not to carry it as null.
        request.setAuthKey(authKey);
        // The handler only overwrites response or error and never resets the other one.
        request.resultHandler(new IHAL3ResultHandler() {
            @Override
            public void handleResponse(HAL3ResponseObject responseObject) {
                response = responseObject;
            }

            @Override
            public void handleError(HAL3ResponseObject responseObject) {
                error = responseObject;
            }
        });
        HALPostRequest post = new HALPostRequest(request);
        // Ignores isTestMode and always returns base, whatever mode the request asks for.
        post.baseUrlService = new BaseUrlService(context.getResources()) {
            @Override
            public String getBaseUrl(boolean isTestMode) {
                return base;
            }
        };
        // Calling doInBackground directly, instead of executing the task, keeps the whole request
        // on the test thread; the assertions right after send rely on the handler having run by
        // then.
        new AsyncRequestTask().doInBackground(post);
        // The last recorded body, or null when the server received nothing.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    @Test
    public void customerInfoIsKeptAsJsonThatTheAccountCanParse() throws IOException {
        // One customer whose uid is the string "4711"; the test expects the kept JSON to parse
        // into conciergeUID 4711 as a number.
        answer = "{\"customer\":[{\"uid\":\"4711\",\"membershipNo\":\"100200\",\"profile\":{\"status\":\"active\"}}]}";

        JsonNode body = send(new GetCustomerRequest(), "KEY");

        assertEquals("Api.getCustomer", body.get("function").asText());
        assertEquals("KEY", body.get("request").get("authKey").asText());
        assertEquals("techuser", body.get("request").get("technicalUser").get("username").asText());
        CustomerInfo info = new CustomerInfo();
        info.parse(new JsonFactory().createParser(new StringReader(((GetCustomerResponse) response).getCustomerInfoJSon())));
        assertEquals(4711, info.getConciergeUID());
        assertEquals("100200", info.getMembershipNo());
    }

    @Test
    public void invoiceListKeepsServerOrder() {
        // Two invoices: the first carries an extra nested field, the second gives its amount as
        // the string "500", which must still come out as Integer 500, and the list must keep
        // server order.
        answer = "{\"invoice\":[{\"printDate\":\"2026-11-30T10:00:00+01:00\",\"amount\":{\"amount\":1999,\"currency\":\"EUR\"},\"pdfUrl\":\"http://pdf/1\",\"x\":{\"y\":[1]}},"
                + "{\"printDate\":\"2026-10-31T10:00:00+01:00\",\"amount\":{\"amount\":\"500\",\"currency\":\"EUR\"},\"pdfUrl\":\"http://pdf/2\"}]}";

        JsonNode body = send(new GetInvoiceListRequest(), "KEY");

        assertEquals("Api.getInvoiceList", body.get("function").asText());
        List<InvoiceItem> invoices = ((GetInvoiceListResponse) response).getInvoiceList();
        assertEquals(2, invoices.size());
        assertEquals("http://pdf/1", invoices.get(0).getPdfUrl());
        assertEquals(Integer.valueOf(500), invoices.get(1).getAmount().getAmount());
        assertNotNull(invoices.get(1).getPrintDate());
    }

    @Test
    public void passwordResetSendsNoAuthKeyAndHandsTheHashOn() {
        answer = "{\"smsSent\":true,\"hash\":\"H-1\"}";
        // First step of the reset, sent with a null auth key.
        JsonNode first = send(new ResetPasswordTwoFactorRequest("100200", "a@b.de"), null);

        assertFalse(first.get("request").has("authKey"));
        assertEquals("100200", first.get("request").get("membershipNo").asText());
        ResetPasswordTwoFactorResponse started = (ResetPasswordTwoFactorResponse) response;
        assertTrue(started.isSmsSent());

        answer = "{\"codeVerified\":true}";
        // The hash from the first reply is passed on: "H-1" in the answer comes back as the
        // request's hash field.
        JsonNode second = send(new ResetPasswordVerifySMSCodeRequest(started.getHash(), "123456"), null);

        assertEquals("Api.resetPasswordVerifySMSCode", second.get("function").asText());
        assertEquals("H-1", second.get("request").get("hash").asText());
        assertTrue(((ResetPasswordVerifySMSCodeResponse) response).isCodeVerified());
    }

    @Test
    public void travelCreditOffersAreListedAndOneIsBought() {
        answer = "{\"travelCreditSubmission\":[{\"uid\":\"7\",\"name\":\"50 EUR\",\"value\":{\"amount\":5000,\"currency\":\"EUR\"},\"cost\":{\"amount\":4500,\"currency\":\"EUR\"}},"
                + "{\"uid\":\"3\",\"name\":\"20 EUR\",\"value\":{\"amount\":2000,\"currency\":\"EUR\"},\"cost\":{\"amount\":1900,\"currency\":\"EUR\"}}]}";
        send(new TravelCreditsRequest(), "KEY");
        // Sorted as a copy, so the response's own list keeps server order; the test expects offer
        // "3" before offer "7", then buys the second one.
        List<TravelCreditSubmission> offers = new ArrayList<>(((TravelCreditsResponse) response).getSubmissionList());
        Collections.sort(offers);
        assertEquals("3", offers.get(0).getUid());
        assertEquals(Integer.valueOf(4500), offers.get(1).getCost().getAmount());

        answer = "{\"successful\":true}";
        // Cleared so the later assertNotNull proves the purchase reply itself reached
        // handleResponse.
        response = null;
        JsonNode body = send(new PurchaseTravelCreditRequest(offers.get(1).getUid()), "KEY");

        assertEquals("Api.purchaseTravelCredit", body.get("function").asText());
        // offers.get(1) is the offer with uid "7", so that uid must be what the request carries.
        assertEquals("7", body.get("request").get("travelCreditSubmissionUID").asText());
        assertNotNull(response);
        assertNull(error);
    }

    @Test
    public void damageCategoriesComeSortedAndAReportCarriesItsPhotos() {
        answer = "{\"damageCategories\":[{\"categoryID\":\"2310\",\"title\":\"Scratch\",\"isCritical\":\"N\"},{\"categoryID\":\"2309\",\"title\":\"Brakes\",\"isCritical\":\"J\"}]}";
        send(new ListDamageCategoriesRequest(), "KEY");
        // The reply lists 2310 before 2309, yet "Brakes" (2309) is expected first; sorting by id
        // or by title gives that same order.
        assertEquals("Brakes", ((ListDamageCategoriesResponse) response).getDamageCategories().getDamageCategories().get(0).getTitle());

        answer = "{\"successful\":true}";
        // One real attachment and one null entry; the body is expected to carry exactly one
        // attachment, so null entries are left out, and the base64 text passes through unchanged,
        // trailing newline included.
        JsonNode body = send(new CreateDamageRequest(77, 2310, "Scratch", "left door",
                Arrays.asList(new Base64Image("QUJD\n", "attachment0", "image/png"), null)), "KEY");

        JsonNode request = body.get("request");
        assertEquals("Api.createDamage", body.get("function").asText());
        assertEquals(77, request.get("rentalObjectID").asInt());
        assertEquals(2310, request.get("categoryID").asInt());
        assertEquals(1, request.get("attachments").size());
        assertEquals("QUJD\n", request.get("attachments").get(0).get("base64").asText());
    }

    @Test
    public void faultBodyGoesToTheErrorPathWithItsDetailCode() {
        // A fault sent with status 200; the test expects it on the error path, with the error code
        // 9003 taken from the first detail entry.
        answer = "{\"faultCode\":\"Server\",\"faultString\":\"no\",\"detail\":[{\"errorCode\":9003,\"errorText\":\"wrong code\"}]}";

        send(new ResetPasswordVerifySMSCodeRequest("H-1", "000000"), null);

        assertNull(response);
        assertEquals(9003, error.getError().getErrorCode());
    }

    @Test
    public void warningsBodyCountsAsFailure() {
        // A warnings list outweighs successful true: the call is expected to fail with fault code
        // "warning".
        answer = "{\"warnings\":[\"x\"],\"successful\":true}";

        send(new PurchaseTravelCreditRequest("7"), "KEY");

        assertNull(response);
        assertEquals("warning", error.getError().getFaultCode());
    }

    @Test
    public void unavailableServerIsReportedAsServerUnavailable() {
        status = 503;
        send(new GetInvoiceListRequest(), "KEY");
        // Kept before the second send, since that send overwrites error.
        HAL3Error first = error.getError();

        status = 500;
        // Reset so the next assertion sees only the result of the 500 reply.
        error = null;
        send(new GetInvoiceListRequest(), "KEY");

        // Both 503 and 500 are expected to map to the same SERVER_UNAVAILABLE code.
        assertEquals(CustomFaultCode.SERVER_UNAVAILABLE.getValue(), first.getFaultCode());
        assertEquals(CustomFaultCode.SERVER_UNAVAILABLE.getValue(), error.getError().getFaultCode());
        assertNull(response);
    }
}
