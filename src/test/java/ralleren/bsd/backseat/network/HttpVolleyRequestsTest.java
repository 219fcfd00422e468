/*
 * Tests HttpVolleyRequests under Robolectric by pointing the static AppConstants.SERVER_URL either
 * at a small HTTP server started per test or at a BackOfficeServer. The local server replies with
 * whatever status and body the test sets in replyStatus and replyBody and records each request in
 * received. Requests are built against a freshly launched MainActivity with a listener that stores
 * the API code, response and status in fields; awaitAnswer waits until that listener has run. The
 * cases cover JSON posts, mapping of error statuses to messages, unreachable servers, an empty
 * server URL, payments made offline and GET query strings.
 */
package ralleren.bsd.backseat.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backoffice.BackOfficeServer;
import ralleren.bsd.backseat.AppTesting;
import ralleren.bsd.backseat.activities.MainActivity;
import ralleren.bsd.backseat.common.AppConstants;
import ralleren.bsd.backseat.common.AppSharedPreferences;
import ralleren.bsd.backseat.common.StaticClasses.APIs;
import ralleren.bsd.backseat.common.StaticClasses.SharedPreferenceKeys;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpVolleyRequestsTest {
    private MainActivity activity;
    private HttpVolleyRequests requests;
    /**
     * Stays null until the listener runs, which is what awaitAnswer waits on; tests that send
     * several requests reset it to null first.
     */
    private JSONObject answer;
    private int answerCode;
    private int answerStatus;

    // A server inside the test: answers every request with the status and body set for it
    private HttpServer server;
    /**
     * Defaults reply 200 with an empty JSON object; tests change these before sending.
     */
    private int replyStatus = 200;
    private String replyBody = "{}";
    /**
     * Method, URI and body joined by spaces, so a GET with no body ends in a trailing space.
     */
    private String received;

    @Before
    public void setUp() throws Exception {
        AppTesting.resetSharedState();
        activity = AppTesting.launch();
        requests = new HttpVolleyRequests(activity, (apiCode, response, status) -> {
            answerCode = apiCode;
            answer = response;
            answerStatus = status;
        });
        // Port 0 makes the system pick a free loopback port, read back below for SERVER_URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            received = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = replyBody.getBytes(StandardCharsets.UTF_8);
            // The content length is the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(replyStatus, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // SERVER_URL is a static shared by all code, so every test sets it before sending.
        AppConstants.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void awaitAnswer() throws InterruptedException {
        // Returns once an answer is stored; the assert reports a listener that never got an
        // answer.
        AppTesting.idleUntil(() -> answer != null);
        assertNotNull("no answer reached the listener", answer);
    }

    /**
     * Reads arguments as key, value pairs: params("A", "1", "B", "2") gives {A=1, B=2}; an odd
     * count fails on keyValues[i + 1].
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2)
            params.put(keyValues[i], keyValues[i + 1]);
        return params;
    }

    @Test
    public void postReachesTheBackOfficeAsJsonAndTheAnswerTheListener() throws Exception {
        BackOfficeServer backOffice = new BackOfficeServer();
        try {
            AppConstants.SERVER_URL = backOffice.getUrl();
            // The expected reply shows the back office receiving this language and an affiliate of
            // -1.
            AppSharedPreferences.setLanguage(activity, "es");
            requests.postHttp(APIs.PIMOrBannerStatusUpdate, params("DeviceId", "D1"), false, 0);
            awaitAnswer();
            assertEquals(APIs.PIMOrBannerStatusUpdate, answerCode);
            assertEquals(1, answerStatus);
            assertEquals("Status updated for device D1 of affiliate -1 in language es", answer.getString("responseMessage"));
        } finally {
            backOffice.stop();
        }
    }

    @Test
    public void errorStatusesBecomeAResponseMessage() throws Exception {
        // Each row holds the reply status, the reply body and the expected message: a 400 whose
        // JSON lacks "Message", or whose body is not JSON, gives "Unknown Reason", while a 500
        // carrying "Message" passes that text through.
        Object[][] cases = {
                {401, "{}", "Your request was not authorized by back Office"},
                {400, "{\"detail\":\"x\"}", "Unknown Reason"},
                {400, "Bad Request", "Unknown Reason"},
                {500, "{\"Message\":\"Database offline\"}", "Database offline"},
        };
        for (Object[] c : cases) {
            // Cleared so awaitAnswer waits for this row's answer rather than returning on the last
            // one.
            answer = null;
            replyStatus = (Integer) c[0];
            replyBody = (String) c[1];
            requests.postHttp(APIs.UpdateTripStatus, params("TripId", "1"), false, 0);
            awaitAnswer();
            // Every error status reaches the listener as status 0.
            assertEquals("status " + c[0], 0, answerStatus);
            assertEquals("status " + c[0], c[2], answer.getString("responseMessage"));
        }
    }

    @Test
    public void pathTheBackOfficeDoesNotServeIsNotImplemented() throws Exception {
        BackOfficeServer backOffice = new BackOfficeServer();
        try {
            AppConstants.SERVER_URL = backOffice.getUrl();
            // The back office has no handler for this API's path, and the listener is expected to
            // get its not-implemented message.
            requests.postHttp(APIs.UpdateTripStatus, params("TripId", "1"), false, 0);
            awaitAnswer();
            assertEquals("This method is not yet implemented in back Office.", answer.getString("responseMessage"));
        } finally {
            backOffice.stop();
        }
    }

    @Test
    public void serverNotListeningCannotBeReached() throws Exception {
        int closedPort;
        // Binding to port 0 and closing at once leaves a known port with nothing listening, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        AppConstants.SERVER_URL = "http://127.0.0.1:" + closedPort;
        requests.postHttp(APIs.sendTripTrackingLinkToCustomer, params("confirmationno", "C1"), false, 0);
        awaitAnswer();
        assertEquals(0, answerStatus);
        assertEquals("Connection Could not be Established.", answer.getString("responseMessage"));
    }

    @Test
    public void emptyServerUrlSendsNothing() {
        AppConstants.SERVER_URL = "";
        Map<String, String> request = params("DeviceId", "D1");
        requests.postHttp(APIs.PIMOrBannerStatusUpdate, request, false, 0);
        // Relies on postHttp adding AffiliateId to the map it is given when it does send; its
        // absence shows the request stopped before that.
        assertFalse(request.containsKey("AffiliateId"));
    }

    @Test
    public void paymentWithoutNetworkIsStoredAndStillSent() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, which makes postHttp store the payment locally.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        replyBody = "{\"ResponseType\":\"SDPerformPaymentResponse\"}";
        requests.postHttp(APIs.PERFORM_PAYMENT, params("ConfirmationNo", "C9", "Amount", "16.00"), false, 0);

        // Read before awaiting, so the payment is already stored under its ConfirmationNo when
        // postHttp returns.
        JSONObject stored = new JSONObject(AppSharedPreferences.getPreferences(activity).getString(SharedPreferenceKeys.SDPerformPayment, "{}"));
        assertEquals("16.00", stored.getJSONObject("C9").getString("Amount"));
        awaitAnswer();
        assertEquals(1, answerStatus);
        // Even with no network, the payment still reaches the server as a JSON POST.
        assertTrue(received, received.startsWith("POST /api/Trips/SDPerformPayment {"));
    }

    @Test
    public void getSendsTheParamsOnTheApiUrl() throws Exception {
        replyBody = "{\"ResponseType\":\"GetDriverInfoResponse\",\"DriverName\":\"Ana\"}";
        // The query string is appended to the API URL exactly as given.
        requests.getHttpResponse(APIs.GetDriverInfo, "?DeviceId=D1");
        awaitAnswer();
        assertEquals("GET /api/Common/GetDriverInfo?DeviceId=D1 ", received);
        assertEquals(1, answerStatus);
        assertEquals("Ana", answer.getString("DriverName"));
    }
}
