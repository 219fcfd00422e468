/*
 * Helpers shared by the Robolectric tests. They put the app's static globals back to start values,
 * store settings before launch, start MainActivity through its launcher intent, and pump the main
 * looper while waiting for network answers. The globals are static fields that outlast a single
 * test in the same JVM, so tests call resetSharedState first.
 */
package ralleren.bsd.backseat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ralleren.bsd.backseat.activities.MainActivity;
import ralleren.bsd.backseat.common.AppConstants;
import ralleren.bsd.backseat.common.AppSharedPreferences;
import ralleren.bsd.backseat.common.StaticClasses.SharedPreferenceKeys;
import ralleren.bsd.backseat.common.StaticDeclarations;

import java.util.function.BooleanSupplier;

/**
 * Starts the app as its launcher does, and puts back the shared state that tests change.
 */
public final class AppTesting {

    /**
     * Puts back the globals tests change; a field not listed here keeps whatever the previous test
     * left.
     */
    public static void resetSharedState() {
        StaticDeclarations.tripData = null;
        StaticDeclarations.oldTripData = null;
        StaticDeclarations.FARE_UPDATE = "0.00";
        StaticDeclarations.EXTRA_UPDATE = "0.00";
        StaticDeclarations.TIP = 0;
        StaticDeclarations.PAID_AMOUNT = 0;
        StaticDeclarations.TOTAL_FARE = 0;
        StaticDeclarations.INQUIRY_RESPONSE = "";
        StaticDeclarations.SDUrlForTripPayment = "";
        StaticDeclarations.SDShowLanguageChangeOption = false;
        StaticDeclarations.IS_ACCESSIBILITY_MODE = false;
        StaticDeclarations.CalculateTipByFareOnly = false;
        StaticDeclarations.emailVal = "";
        StaticDeclarations.cellNumberVal = "";
        StaticDeclarations.customProgressDialog = null;
        AppConstants.SERVER_URL = "";
    }

    // The stored settings the app reads at its start
    public static void storeSetting(String key, String value) {
        // commit writes at once, so the value is in place when the next launch reads it.
        AppSharedPreferences.getPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    public static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup drives the activity through create, start and resume, so onCreate's fragments and
        // views exist on return.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /**
     * Stores the server address before launch, since onCreate reads it only then.
     */
    public static MainActivity launchWithBackOffice(String serverUrl) {
        storeSetting(SharedPreferenceKeys.SERVER_URL, serverUrl);
        return launch();
    }

    // Runs the main looper, where Volley delivers, until done or about ten seconds have passed
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so one already true returns without idling;
        // on timeout this returns quietly and the caller's assertion reports the failure.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            // idle runs the tasks queued on the main looper, where network answers are posted.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
