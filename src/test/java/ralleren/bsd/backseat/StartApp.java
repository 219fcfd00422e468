/*
 * Runs as a single Robolectric test that launches MainActivity with the server address stored,
 * prints every shown text view, then stops the server. It asserts nothing; its output is the
 * printed tree plus the app's log lines.
 */
package ralleren.bsd.backseat;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import backoffice.BackOfficeServer;
import ralleren.bsd.backseat.activities.MainActivity;
import ralleren.bsd.backseat.common.AppSharedPreferences;
import ralleren.bsd.backseat.common.StaticClasses.SharedPreferenceKeys;

/**
 * The README's start: opens the launcher activity under Robolectric, with the back office
 * stand-in as the SERVER_URL setting, and prints the texts the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Sends Robolectric's Logcat output to standard output, so the app's Log lines appear next
        // to the printout.
        ShadowLog.stream = System.out;
        BackOfficeServer backOffice = new BackOfficeServer();
        // commit, not apply, so the address is stored before onCreate reads it.
        AppSharedPreferences.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(SharedPreferenceKeys.SERVER_URL, backOffice.getUrl()).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        System.out.println("=== " + activity.getClass().getSimpleName() + " is showing:");
        // Starts from the window's decor view, so both the trip pane and the lower pane print.
        print(activity.getWindow().getDecorView(), "");
        backOffice.stop();
    }

    private static void print(View view, String indent) {
        // A view that is not shown cuts off its whole subtree, since isShown also checks its
        // ancestors.
        if (!view.isShown())
            return;
        if (view instanceof TextView)
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
