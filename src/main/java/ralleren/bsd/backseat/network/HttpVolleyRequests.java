/*
 * Sends JSON requests to back-office APIs through one shared Volley queue and turns every reply
 * into a call on the listener given to the constructor. GET requests append a caller-built string
 * to the URI looked up for an API code. POST requests add affiliate and language fields to the
 * caller's map, log the body, and set caching and retries. Successful replies pass through
 * successResponse and reach the listener with status 1. Failures pass through errorResponse, which
 * builds an object carrying a responseMessage and sends it with status 0.
 */
package ralleren.bsd.backseat.network;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import ralleren.bsd.backseat.common.AppConstants;
import ralleren.bsd.backseat.common.AppSharedPreferences;
import ralleren.bsd.backseat.common.StaticClasses;
import ralleren.bsd.backseat.common.StaticDeclarations;
import ralleren.bsd.backseat.common.StaticFunctions;
import ralleren.bsd.backseat.interfaces.CallbackResponseListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpVolleyRequests {

    /**
     * Receives every forwarded reply. The POST callbacks check it for null before dispatching.
     */
    private final CallbackResponseListener currentCallBackListener;
    private final Context context;
    /**
     * Static, so all instances share one queue. It is built from the context of the first instance
     * whose constructor succeeds.
     */
    private static RequestQueue mRequestQueue; // Single static instance.
    /**
     * Stores the listener and context for this instance. The queue is created only if no earlier
     * instance has created it.
     */
    public HttpVolleyRequests(Context context, CallbackResponseListener currentCallBackListener) {
        this.currentCallBackListener = currentCallBackListener;
        this.context = context;
        try {
            // Later instances skip creation, so their context is used only for preferences and
            // network checks, never for the queue.
            if (mRequestQueue == null)
                mRequestQueue = Volley.newRequestQueue(context);
        } catch (Exception ex) {
            // If queue creation fails, mRequestQueue stays null. The add calls in the request
            // methods then throw, and their own catch blocks log the failure.
            String exception = "[Exception in HttpVolleyRequests:HttpVolleyRequests] \n[" + ex.toString() + "]";
            StaticFunctions.WriteinLogFile("HttpVolleyRequests", exception + "\n");
            StaticFunctions.showToast(exception, Toast.LENGTH_LONG);
        }
    }

    /**
     * params is appended as is, so the caller must supply any separator and encoding the URI
     * needs. The reply arrives later through successResponse or errorResponse.
     */
    public void getHttpResponse(final int apicode, String params) {
        String url;
        try {
            url = StaticClasses.APIs.GetURIFor(apicode) + params;
            // A null body makes Volley choose GET. Unlike the POST path, this path neither logs
            // the reply nor updates the network flag.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    successResponse(jsonObject, apicode);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    errorResponse(error, apicode);
                }
            });
            // add only enqueues the request and returns at once. The callbacks run later, on the
            // main thread by Volley's default delivery.
            mRequestQueue.add(jsonObjReq);
        } catch (Exception ex) {
            // Failures here are logged but not toasted, unlike the other request methods.
            ex.printStackTrace();
            String exception = "[Exception in HttpVolleyRequests:getHttpResponse] \n[" + ex.toString() + "]";
            StaticFunctions.WriteinLogFile("HttpVolleyRequests", exception + "\n");
        }
    }

    /**
     * Nothing is sent while SERVER_URL is empty, and the listener is never called in that case.
     * retry is the number of extra attempts Volley makes after the first.
     */
    public void postHttp(final int apicode, Map<String, String> keyValue, boolean isCachingEnabled, int retry) {
        try {
            String url;
            if (!AppConstants.SERVER_URL.isEmpty()) {
                // The payload is stored locally only for PERFORM_PAYMENT when there is no network.
                // The request is still queued below, so a later success and the stored copy can
                // both exist for the same ConfirmationNo.
                if (apicode == StaticClasses.APIs.PERFORM_PAYMENT && !StaticFunctions.isNetworkConnected(context)) {
                    // Saved under the map's ConfirmationNo value. The saved map does not yet hold
                    // the AffiliateId and lang entries, because createRequestForPost adds them
                    // later.
                    AppSharedPreferences.saveSDPerformPaymentRequest(context, keyValue, keyValue.get("ConfirmationNo"));
                }
                url = StaticClasses.APIs.GetURIFor(apicode);
                createRequestForPost(url, apicode, keyValue, isCachingEnabled, retry);
            }
        } catch (Exception ex) {
            String exception = "[Exception in HttpVolleyRequests:postHttp] \n[" + ex.toString() + "]";
            StaticFunctions.WriteinLogFile("HttpVolleyRequests", exception + "\n");
            StaticFunctions.showToast(exception, Toast.LENGTH_LONG);
        }
    }

    /**
     * Public, so a direct call skips the SERVER_URL check and the offline payment save in
     * postHttp. It changes the caller's map: AffiliateId and lang are put on every call and
     * overwrite any values the caller already set.
     */
    public void createRequestForPost(String url, final int apicode, final Map<String, String> keyValue, boolean isCachingEnabled, int retry) {

        keyValue.put("AffiliateId", StaticDeclarations.vehicleAffiliate);
        keyValue.put("lang", AppSharedPreferences.getLanguage(context));
        try {
            // The body is built after those two puts, so it always carries AffiliateId and lang
            // along with the caller's fields.
            JSONObject jsonObject = new JSONObject(keyValue);
            Log.d("Volley", "Calling: " + StaticClasses.APIs.getApiName(apicode) + "Request:\n" + jsonObject);
            StaticFunctions.WriteinLogFile(StaticClasses.APIs.getApiName(apicode), "Request:\n" + jsonObject);

            // A non-null body makes Volley send POST with the JSON as the request body.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, jsonObject, (response) -> {
                try {
                    // Any successful reply on this path sets the shared flag to true. Nothing in
                    // this class sets it back to false.
                    StaticDeclarations.IS_NETWORK_ACCESSIBLE = true;
                    Log.d("Volley", "JSON Success: " + StaticClasses.APIs.getApiName(apicode) + "Response:\n" + response.toString());
                    StaticFunctions.WriteinLogFile(StaticClasses.APIs.getApiName(apicode), "Response:\n" + response);
                    // With no listener, the reply is only logged.
                    if (currentCallBackListener != null) {
                        successResponse(response, apicode);
                    }
                } catch (Exception ex) {
                    String exception = "[Exception in HttpVolleyRequests:onResponse] \n[" + ex + "]";
                    StaticFunctions.WriteinLogFile("HttpVolleyRequests", exception + "\n");
                }
            }, error -> {
                // The error is logged before it is mapped, so the raw Volley error text stays in
                // the log file even though the listener only sees the mapped message.
                try {
                    StaticFunctions.WriteinLogFile(StaticClasses.APIs.getApiName(apicode), "Error Response:\n" + error.toString());
                    if (currentCallBackListener != null) {
                        errorResponse(error, apicode);
                    }
                } catch (Exception ex) {
                    String exception = "[Exception in HttpVolleyRequests:onErrorResponse] \n[" + ex.toString() + "]";
                    StaticFunctions.WriteinLogFile("HttpVolleyRequests", exception + "\n");
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return keyValue;
                }
            };
            // When caching is disabled, Volley neither reads nor stores a cached reply for this
            // request.
            jsonObjReq.setShouldCache(isCachingEnabled);
            // The first attempt waits 30000 ms. DefaultRetryPolicy grows the timeout by the
            // multiplier (1.0) on each retry. With retry = 2, the attempts wait 30 s, 60 s and
            // then 120 s before the error listener fires.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, retry, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            mRequestQueue.add(jsonObjReq);
        } catch (Exception ex) {
            String exception = "[Exception in HttpVolleyRequests:createRequestForPost] \n[" + ex.toString() + "]";
            StaticFunctions.WriteinLogFile("HttpVolleyRequests", exception + "\n");
            StaticFunctions.showToast(exception, Toast.LENGTH_LONG);
        }
    }

    /**
     * Always reports status 0. When the server sent a body, the reply is mapped by HTTP status
     * code. Otherwise it is mapped by the kind of Volley error.
     */
    private void errorResponse(VolleyError error, int apicode) {
        try {
            Log.d("Volley", "JSON Fault: " + StaticClasses.APIs.getApiName(apicode) + "Error Response:\n" + error.toString());

            JSONObject jsonObject = null;
            String json;
            if (error.networkResponse != null && error.networkResponse.data != null) {
                // Decoded with the platform default charset, which is UTF-8 on Android.
                json = new String(error.networkResponse.data);

                switch (error.networkResponse.statusCode) {
                    case 401:
                    case 403:
                    case 405:
                    case 406:
                    case 407:
                        // For these codes the server's body is ignored and a fixed message is
                        // used.
                        jsonObject = new JSONObject();
                        jsonObject.put("responseMessage", "Your request was not authorized by back Office");
                        break;

                    case 400:

                        // A 400 whose body is the literal text "null" yields an empty object with
                        // no responseMessage. Any other body that is not JSON, such as a plain
                        // text or HTML page, gets the same fallback message as JSON without one.
                        if (!json.equalsIgnoreCase("null")) {
                            try {
                                // The server's JSON passes through whole. For example,
                                // {"responseMessage":"Card declined","code":7} reaches the
                                // listener unchanged, while {"error":"x"} gains responseMessage
                                // "Unknown Reason".
                                jsonObject = new JSONObject(json);
                            } catch (JSONException ex) {
                                jsonObject = new JSONObject();
                            }
                            if (!jsonObject.has("responseMessage")) {
                                jsonObject.put("responseMessage", "Unknown Reason");
                            }
                        } else {
                            jsonObject = new JSONObject();
                        }
                        break;
                    case 404:
                    case 501:
                        // Fixed message for these codes, with the body ignored.
                        jsonObject = new JSONObject();
                        jsonObject.put("responseMessage", "This method is not yet implemented in back Office.");
                        break;

                    case 500: //developer msg - internal server error
                    case 503: //developer msg - service unavailable
                    case 502: //developer msg - bad gateway error
                    case 504: //developer msg - gateway timeout error
                    case 505: //developer msg - http version not supported
                        jsonObject = new JSONObject();
                        // trimMessage gives null when the body is not JSON or lacks the key, and
                        // then the fallback text is used. An empty body gives "", which becomes an
                        // empty responseMessage. For example, {"Message":"Server busy"} yields
                        // "Server busy".
                        String msg = trimMessage(json, "Message");
                        if (msg != null)
                            jsonObject.put("responseMessage", msg);
                        else
                            jsonObject.put("responseMessage", "This method is not yet implemented in back Office.");
                        break;

                    default:
                        jsonObject = new JSONObject();
                        // Every status not listed above, such as 409, looks for MessageDetail
                        // instead of Message, with the same fallback.
                        msg = trimMessage(json, "MessageDetail");
                        if (msg != null)
                            jsonObject.put("responseMessage", msg);
                        else
                            jsonObject.put("responseMessage", "This method is not yet implemented in back Office.");
                        break;
                }
                // Every case assigns jsonObject, so the listener is called for any status that
                // came with a body.
                if (jsonObject != null) {
                    currentCallBackListener.callbackResponseReceived(apicode, jsonObject, 0);
                }
            } else {
                // Reached when there is no HTTP body at all, as with timeouts and connection
                // failures.
                jsonObject = new JSONObject();
                // The check matches the exact class, so a subclass of either error type gets
                // "Unknown Error!!!".
                if (error.getClass().equals(TimeoutError.class)) {
                    jsonObject.put("responseMessage", "Connection Timeout!!!");
                } else if (error.getClass().equals(NoConnectionError.class)) {
                    jsonObject.put("responseMessage", "Connection Could not be Established.");
                } else {
                    jsonObject.put("responseMessage", "Unknown Error!!!");
                }
                if (jsonObject.has("responseMessage"))
                    currentCallBackListener.callbackResponseReceived(apicode, jsonObject, 0);
            }
        } catch (JSONException ex) {
            // Only JSON errors are caught here. A listener exception from either branch propagates
            // to Volley.
            String exception = "[Exception in HttpVolleyRequests:errorResponse] \n[" + ex.toString() + "]";
            StaticFunctions.WriteinLogFile("HttpVolleyRequests", exception + "\n");
            StaticFunctions.showToast(exception, Toast.LENGTH_LONG);
        }
    }

    /**
     * Forwards with status 1 when the case-insensitive ResponseType matches a listed name, or
     * otherwise when apicode matches a listed code. A reply that matches neither is dropped and
     * the listener is not called. The has check guards each getString, so a missing ResponseType
     * does not throw.
     */
    private void successResponse(JSONObject response, int apicode) {
        try {
            if (response.has("ResponseType") && response.getString("ResponseType").equalsIgnoreCase("PIMHandShakeResponse")) {
                currentCallBackListener.callbackResponseReceived(apicode, response, 1);
            } else if (response.has("ResponseType") && response.getString("ResponseType").equalsIgnoreCase("PIMRegisterResponse")) {
                currentCallBackListener.callbackResponseReceived(apicode, response, 1);
            } else if (response.has("ResponseType") && response.getString("ResponseType").equalsIgnoreCase("PIMOrBannerStatusUpdateResponse")) {
                currentCallBackListener.callbackResponseReceived(apicode, response, 1);
            } else if (response.has("ResponseType") && response.getString("ResponseType").equalsIgnoreCase("GetBackSeatDeviceMediaLinksResponse")) {
                currentCallBackListener.callbackResponseReceived(apicode, response, 1);
            } else if (response.has("ResponseType") && response.getString("ResponseType").equalsIgnoreCase("GetPaymentTypeIconLinksResponse")) {
                currentCallBackListener.callbackResponseReceived(apicode, response, 1);
            } else if (response.has("ResponseType") && response.getString("ResponseType").equalsIgnoreCase("GetDriverInfoResponse")) {
                currentCallBackListener.callbackResponseReceived(apicode, response, 1);
            } else if (response.has("ResponseType") && response.getString("ResponseType").equalsIgnoreCase("AddEmergencyMsgFromDeviceResponce")) {
                currentCallBackListener.callbackResponseReceived(apicode, response, 1);
            } else if (response.has("ResponseType") && response.getString("ResponseType").equalsIgnoreCase("SDFetchGeneralSettingsResponse")) {
                currentCallBackListener.callbackResponseReceived(apicode, response, 1);
            } else if (response.has("ResponseType") && response.getString("ResponseType").equalsIgnoreCase("SDUploadSignature")) {
                currentCallBackListener.callbackResponseReceived(apicode, response, 1);
            } else if (response.has("ResponseType") && response.getString("ResponseType").equalsIgnoreCase("SDGetCreditCardProcessingCompanyResponse")) {
                currentCallBackListener.callbackResponseReceived(apicode, response, 1);
            } else if (response.has("ResponseType") && response.getString("ResponseType").equalsIgnoreCase("SDPerformPaymentResponse")) {
                currentCallBackListener.callbackResponseReceived(apicode, response, 1);
            } else if (response.has("ResponseType") && response.getString("ResponseType").equalsIgnoreCase("UpdateTripStatusResponse")) {
                currentCallBackListener.callbackResponseReceived(apicode, response, 1);
            } else if (response.has("ResponseType") && response.getString("ResponseType").equalsIgnoreCase("SDFetchGeneralSettingsResponse")) {
                currentCallBackListener.callbackResponseReceived(apicode, response, 1);
            } else if (apicode == StaticClasses.APIs.PLACES_AUTO_COMPLETE) {
                currentCallBackListener.callbackResponseReceived(apicode, response, 1);
            } else if (apicode == StaticClasses.APIs.PLACES_DETAIL) {
                currentCallBackListener.callbackResponseReceived(apicode, response, 1);
            } else if (apicode == StaticClasses.APIs.SDGetHardwareAddresses) {
                currentCallBackListener.callbackResponseReceived(apicode, response, 1);
            } else if (apicode == StaticClasses.APIs.SDUpdateHardwareAddress) {
                currentCallBackListener.callbackResponseReceived(apicode, response, 1);
            } else if (apicode == StaticClasses.APIs.SEND_TRIP_EMAIL_TO_CUSTOMER) {
                currentCallBackListener.callbackResponseReceived(apicode, response, 1);
            } else if (apicode == StaticClasses.APIs.sendTripTrackingLinkToCustomer) {
                currentCallBackListener.callbackResponseReceived(apicode, response, 1);
            } else if (apicode == StaticClasses.APIs.SDUpdateDriverRating) {
                currentCallBackListener.callbackResponseReceived(apicode, response, 1);
            } else if (apicode == StaticClasses.APIs.GetServiceProviders) {
                currentCallBackListener.callbackResponseReceived(apicode, response, 1);
            } else if (apicode == StaticClasses.APIs.SDGetAppStoreVersion) {
                // An exception thrown by the listener for these two codes is logged here and not
                // rethrown. For other codes, only JSONException is caught below, so listener
                // runtime errors propagate to Volley's delivery.
                try {
                    currentCallBackListener.callbackResponseReceived(apicode, response, 1);
                } catch (Exception ex) {
                    String exception = "[Exception in HttpVolleyRequests:SDGetAppStoreVersion] \n[" + ex.toString() + "]";
                    StaticFunctions.WriteinLogFile("HttpVolleyRequests", exception + "\n");
                }
            } else if (apicode == StaticClasses.APIs.INGENICO_LOGIN_REQ) {
                try {
                    currentCallBackListener.callbackResponseReceived(apicode, response, 1);
                } catch (Exception ex) {
                    String exception = "[Exception in HttpVolleyRequests:INGENICO_LOGIN_REQ] \n[" + ex.toString() + "]";
                    StaticFunctions.WriteinLogFile("HttpVolleyRequests", exception + "\n");
                }
            } else if (apicode == StaticClasses.APIs.PROCESS_MJM_INQUIRY) {
                currentCallBackListener.callbackResponseReceived(apicode, response, 1);
            } else if (apicode == StaticClasses.APIs.PROCESS_MJM_SALE) {
                currentCallBackListener.callbackResponseReceived(apicode, response, 1);
            } else if (apicode == StaticClasses.APIs.SDCreateFlagger) {
                currentCallBackListener.callbackResponseReceived(apicode, response, 1);
            } else if (apicode == StaticClasses.APIs.UpdateBackSeatMediaViewedStats) {
                currentCallBackListener.callbackResponseReceived(apicode, response, 1);
            } else if (apicode == StaticClasses.APIs.GET_AFFILIATES) {
                currentCallBackListener.callbackResponseReceived(apicode, response, 1);
            }
        } catch (JSONException ex) {
            // Catches JSON errors from reading ResponseType. The listener is then not called for
            // that reply.
            String exception = "[Exception in HttpVolleyRequests:successResponse] \n[" + ex.toString() + "]";
            StaticFunctions.WriteinLogFile("HttpVolleyRequests", exception + "\n");
            StaticFunctions.showToast(exception, Toast.LENGTH_LONG);
        }
    }

    /**
     * Returns the value under key as a string. getString also turns numbers into text, so
     * {"Message":42} gives "42". Returns "" for an empty body, and null when the body cannot be
     * parsed or lacks the key.
     */
    private String trimMessage(String json, String key) {
        String trimmedString = "";

        try {
            if (!json.isEmpty()) {
                JSONObject jsonObject = new JSONObject(json);
                trimmedString = jsonObject.getString(key);
            }
        } catch (JSONException e) {
            String exception = "[Exception in HttpVolleyRequests:trimMessage] \n[" + e.toString() + "]";
            StaticFunctions.WriteinLogFile("HttpVolleyRequests", exception + "\n");
            // null, unlike "", tells errorResponse to use its fallback message.
            return null;
        }
        return trimmedString;
    }
}
