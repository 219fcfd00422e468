/*
 * Wraps one private preferences file holding the language, driver details and unsent payment
 * requests. Each call fetches the file again through getPreferences. Writes use apply, so a value
 * is visible to readers at once and reaches disk later.
 */
package ralleren.bsd.backseat.common;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import ralleren.bsd.backseat.classes.HeartBeatInfo;
import ralleren.bsd.backseat.common.StaticClasses.SharedPreferenceKeys;

import java.util.Map;

/**
 * The app's stored settings, under the SharedPreferenceKeys names.
 */
public class AppSharedPreferences
{
    /**
     * Name of the file every helper here reads and writes.
     */
    public static final String PREFERENCES_NAME = "UserInfo";

    public static SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getLanguage(Context context)
    {
        // Falls back to en when no language has been chosen.
        return getPreferences(context).getString(SharedPreferenceKeys.APP_LANGUAGE, "en");
    }

    public static void setLanguage(Context context, String language)
    {
        getPreferences(context).edit().putString(SharedPreferenceKeys.APP_LANGUAGE, language).apply();
    }

    // Null when no driver info is stored
    public static HeartBeatInfo getHeartBeatInfo(Context context)
    {
        SharedPreferences preferences = getPreferences(context);
        // Null only when both keys are missing; if just one is stored, the other comes back as an
        // empty string.
        if (!preferences.contains(SharedPreferenceKeys.DRIVER_NAME) && !preferences.contains(SharedPreferenceKeys.DRIVER_PICTURE))
            return null;
        return new HeartBeatInfo(preferences.getString(SharedPreferenceKeys.DRIVER_NAME, ""), preferences.getString(SharedPreferenceKeys.DRIVER_PICTURE, ""));
    }

    // Keeps a payment request that could not be sent, under its confirmation number, for a later resend
    public static void saveSDPerformPaymentRequest(Context context, Map<String, String> request, String confirmationNo) throws JSONException
    {
        SharedPreferences preferences = getPreferences(context);
        // All pending requests live in one JSON object under one key; stored text that is not
        // valid JSON makes this throw JSONException.
        JSONObject pending = new JSONObject(preferences.getString(SharedPreferenceKeys.SDPerformPayment, "{}"));
        // A second request with the same confirmation number replaces the first.
        pending.put(confirmationNo, new JSONObject(request));
        preferences.edit().putString(SharedPreferenceKeys.SDPerformPayment, pending.toString()).apply();
    }
}
