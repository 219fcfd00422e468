/*
 * Static helpers built on the StaticDeclarations globals: a file log, toasts, speaker and speech
 * output, input checks and a network test. The toast, speaker and speech helpers do nothing while
 * their global is null, so calls made before MainActivity.onCreate fills them are dropped without
 * error.
 */
package ralleren.bsd.backseat.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

public class StaticFunctions
{
    public static final String LOG_FILE_NAME = "BackSeatLog.txt";

    // Appends the text with its time and tag to the app's log file
    public static synchronized void WriteinLogFile(String tag, String text)
    {
        Log.d(tag, text);
        // Without a context only the Logcat line is written.
        if (StaticDeclarations.GLOBAL_CONTEXT == null)
            return;
        File logFile = new File(StaticDeclarations.GLOBAL_CONTEXT.getFilesDir(), LOG_FILE_NAME);
        Date now = new Date();
        // Opened in append mode and closed by try-with-resources after each line, so the file
        // grows across runs.
        try (FileWriter writer = new FileWriter(logFile, true))
        {
            writer.write(StaticDeclarations.dateFormat.format(now) + " " + StaticDeclarations.timeFormat.format(now) + " [" + tag + "] " + text + "\n");
        }
        catch (Exception ex)
        {
            // A failed write is logged and swallowed, so logging never throws to the caller.
            Log.e("StaticFunctions", "WriteinLogFile: " + ex);
        }
    }

    public static void showToast(final String text, final int duration)
    {
        if (StaticDeclarations.GLOBAL_CONTEXT != null)
        {
            // Posted to the UI thread, so this can be called from any thread.
            StaticDeclarations.GLOBAL_CONTEXT.runOnUiThread(() -> Toast.makeText(StaticDeclarations.GLOBAL_CONTEXT, text, duration).show());
        }
    }

    public static void setLoudSpeaker(boolean on)
    {
        if (StaticDeclarations.audioManager != null)
        {
            StaticDeclarations.audioManager.setSpeakerphoneOn(on);
        }
    }

    // Queued after whatever is being spoken
    public static void normalTextToSpeech(String text)
    {
        if (StaticDeclarations.textToSpeech != null)
        {
            // The text doubles as the utterance id.
            StaticDeclarations.textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, text);
        }
    }

    // Spoken at once, cutting off whatever is being spoken, as the answer to a touch
    public static void accessibilityTextToSpeech(String text)
    {
        if (StaticDeclarations.textToSpeech != null)
        {
            StaticDeclarations.textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
        }
    }

    public static boolean isEmailValid(String email)
    {
        // Uses the platform's email pattern; a null email throws NullPointerException.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // Ten digits, as the Email/Text dialog formats them: 202-555-0143 (dashes optional)
    public static boolean isCellNumberValid(String cellNumber)
    {
        // For example, 12345 fails; a null number throws NullPointerException.
        return cellNumber.matches("\\d{3}-?\\d{3}-?\\d{4}");
    }

    public static boolean isNetworkConnected(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network gives false.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
