package ralleren.bsd.backseat.interfaces;

import org.json.JSONObject;

/**
 * Receives the back office's answers from HttpVolleyRequests: status 1 for a routed success,
 * 0 for an error turned into a responseMessage.
 */
public interface CallbackResponseListener
{
    /**
     * MainActivity toasts any responseMessage in response, whatever the status.
     */
    void callbackResponseReceived(int apiCode, JSONObject response, int status);
}
