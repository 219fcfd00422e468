/*
 * Stand-in for the back office (the server at the SERVER_URL setting), which can't be had here.
 * A small HTTP server on 127.0.0.1 at a free port that answers the calls the app makes, each
 * answer computed from the request it received: 400 when the call's fields are missing, 404 for
 * a path it doesn't serve.
 */
package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class BackOfficeServer {
    private static final String PIM_STATUS_UPDATE = "/api/PIMAndBanner/PIMOrBannerStatusUpdate";
    private static final String TRIP_TRACKING_LINK = "/api/Common/sendTripTrackingLinkToCustomer";

    private final HttpServer server;

    public BackOfficeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    // The value for the app's SERVER_URL setting
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject answer = new JSONObject();
        int status = 200;
        try {
            if (!"POST".equals(exchange.getRequestMethod()) || !(path.equals(PIM_STATUS_UPDATE) || path.equals(TRIP_TRACKING_LINK))) {
                status = 404;
                answer.put("responseMessage", "No method at " + exchange.getRequestMethod() + " " + path);
            } else {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String email = request.optString("email");
                String phone = request.optString("phoneno");
                String missing = path.equals(PIM_STATUS_UPDATE)
                        ? missingFields(request, "DeviceId", "AffiliateId", "lang")
                        : missingFields(request, "confirmationno", "AffiliateId", "lang");
                if (path.equals(TRIP_TRACKING_LINK) && email.isEmpty() && phone.isEmpty())
                    missing += " email or phoneno";
                if (!missing.isEmpty()) {
                    status = 400;
                    answer.put("responseMessage", "Missing:" + missing);
                } else if (path.equals(PIM_STATUS_UPDATE)) {
                    answer.put("ResponseType", "PIMOrBannerStatusUpdateResponse");
                    answer.put("responseMessage", "Status updated for device " + request.getString("DeviceId")
                            + " of affiliate " + request.getString("AffiliateId") + " in language " + request.getString("lang"));
                } else {
                    answer.put("ResponseType", "sendTripTrackingLinkToCustomerResponse");
                    answer.put("responseMessage", "Tracking link for trip " + request.getString("confirmationno") + " sent to"
                            + (email.isEmpty() ? "" : " " + email) + (phone.isEmpty() ? "" : " " + phone)
                            + " (affiliate " + request.getString("AffiliateId") + ", language " + request.getString("lang") + ")");
                }
            }
        } catch (JSONException ex) {
            status = 400;
            answer = new JSONObject(Map.of("responseMessage", "The request is not JSON: " + ex.getMessage()));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String missingFields(JSONObject request, String... names) {
        StringBuilder missing = new StringBuilder();
        for (String name : names) {
            if (request.isNull(name))
                missing.append(' ').append(name);
        }
        return missing.toString();
    }
}
