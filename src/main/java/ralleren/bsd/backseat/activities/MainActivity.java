/*
 * Starts the app. onCreate loads the stored server address and device id into AppConstants and
 * fills the StaticDeclarations globals: context, audio, speech and card reader. It then applies
 * the stored language, puts TripDetailFragment in trip_detail_container and HomeFragment in
 * fragment_container. Other screens reach the running activity through getInstance and switch the
 * lower pane with showFragment. All five fragments are created once here and reused, so their
 * fields keep their state across switches. Server answers come back through
 * callbackResponseReceived, where any responseMessage becomes a long toast.
 */
package ralleren.bsd.backseat.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

import ralleren.bsd.backseat.R;
import ralleren.bsd.backseat.classes.IngenicoSdk;
import ralleren.bsd.backseat.common.AppConstants;
import ralleren.bsd.backseat.common.AppSharedPreferences;
import ralleren.bsd.backseat.common.StaticClasses;
import ralleren.bsd.backseat.common.StaticClasses.SharedPreferenceKeys;
import ralleren.bsd.backseat.common.StaticDeclarations;
import ralleren.bsd.backseat.fragments.CardTypeFragment;
import ralleren.bsd.backseat.fragments.DriverInfoFragment;
import ralleren.bsd.backseat.fragments.HomeFragment;
import ralleren.bsd.backseat.fragments.NavigationFragment;
import ralleren.bsd.backseat.fragments.TripDetailFragment;
import ralleren.bsd.backseat.fragments.TripPaymentFragment;
import ralleren.bsd.backseat.interfaces.CallbackResponseListener;
import ralleren.bsd.backseat.network.HttpVolleyRequests;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's start: the trip detail screen beside the container for the other screens.
 */
public class MainActivity extends FragmentActivity implements CallbackResponseListener {
    /**
     * Set in each onCreate, so it holds the latest created activity.
     */
    private static MainActivity instance;

    /**
     * Read by the trip screen; the tests set 2 and then resume that screen to make the paid and
     * balance due rows show.
     */
    public int isMeterON = 0;
    /**
     * When true, the card balance button opens the card type screen, as the tests show.
     */
    public boolean initialInquiryNeeded = false;
    /**
     * Built with this activity as listener, so the answers it delivers reach
     * callbackResponseReceived.
     */
    public HttpVolleyRequests mHttpRequest;

    /**
     * Created once in onCreate and reused by showFragment, so each keeps its fields between
     * visits.
     */
    public TripDetailFragment tripDetailFragment;
    public HomeFragment homeFragment;
    public DriverInfoFragment driverInfoFragment;
    public CardTypeFragment cardTypeFragment;
    public TripPaymentFragment tripPaymentFragment;

    /**
     * Overlay for the enlarged payment QR code; a tap anywhere on it hides it again.
     */
    public RelativeLayout qrcOverlay;
    public ImageView ivZoomedQRC;
    public View swipeOverlay;

    /**
     * Null until the first onCreate runs.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so code running during the fragment transactions below can already reach the
        // activity through getInstance.
        instance = this;

        // What the trip screen reads, set before it shows
        SharedPreferences preferences = AppSharedPreferences.getPreferences(this);
        // A stored value wins; without one the current constant stays, so a test can point the app
        // at a local server by storing SERVER_URL before launch.
        AppConstants.SERVER_URL = preferences.getString(SharedPreferenceKeys.SERVER_URL, AppConstants.SERVER_URL);
        AppConstants.DEVICE_ID = preferences.getString(SharedPreferenceKeys.DEVICE_ID, AppConstants.DEVICE_ID);
        // Set before any logging or toast helper can run, since the toast helper does nothing and
        // the file log writes only to Logcat while it is null.
        StaticDeclarations.GLOBAL_CONTEXT = this;
        StaticDeclarations.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The engine starts asynchronously; the language is set only once it reports SUCCESS, so a
        // failed start leaves the engine's default language.
        StaticDeclarations.textToSpeech = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS)
                StaticDeclarations.textToSpeech.setLanguage(new Locale(AppSharedPreferences.getLanguage(this)));
        });
        StaticDeclarations.ingenicoSdk = new IngenicoSdk();
        // Runs before setContentView so the layouts below inflate in the stored language; the
        // tests relaunch with Spanish stored and read the Spanish button label.
        changeAppLanguage();
        mHttpRequest = new HttpVolleyRequests(this, this);

        setContentView(R.layout.activity_main);
        qrcOverlay = findViewById(R.id.qrcOverlay);
        ivZoomedQRC = findViewById(R.id.ivZoomedQRC);
        swipeOverlay = findViewById(R.id.swipeOverlay);
        qrcOverlay.setOnClickListener(v -> qrcOverlay.setVisibility(View.GONE));

        tripDetailFragment = new TripDetailFragment();
        homeFragment = new HomeFragment();
        driverInfoFragment = new DriverInfoFragment();
        cardTypeFragment = new CardTypeFragment();
        tripPaymentFragment = new TripPaymentFragment();
        NavigationFragment.navigationFragment = new NavigationFragment();
        // commitNow, not commit, so the trip screen's views exist when showFragment and later
        // calls touch them.
        getSupportFragmentManager().beginTransaction().replace(R.id.trip_detail_container, tripDetailFragment, TripDetailFragment.TAG).commitNow();
        // Also records HomeFragment.TAG in fragmentInView as the starting screen.
        showFragment(HomeFragment.TAG);
    }

    // Sets APP_LANGUAGE_CONTEXT to a context in the stored language, and the activity's resources,
    // which every layout is inflated from, to that language
    public void changeAppLanguage() {
        // Works on a copy, so the live configuration changes only through updateConfiguration
        // below.
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.setLocale(new Locale(AppSharedPreferences.getLanguage(this)));
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        // Labels set later through APP_LANGUAGE_CONTEXT.getResources() read from this context, so
        // screens already on display can be relabelled without being inflated again.
        StaticDeclarations.APP_LANGUAGE_CONTEXT = createConfigurationContext(configuration);
    }

    // Hides the trip screen's language choices and puts the summary back below the driver panel
    public void hideChangeLanguageDialog() {
        // Null before the trip screen's view is created, in which case nothing changes.
        if (tripDetailFragment.rlChangeLanguage != null) {
            tripDetailFragment.rlChangeLanguage.setVisibility(View.GONE);
            // The new params carry only the BELOW rule; any other rule the summary had from its
            // layout is dropped.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.rlTripDetailDriverLayout);
            tripDetailFragment.rlTripSummary.setLayoutParams(params);
        }
    }

    /**
     * Posts this device's id to the PIMOrBannerStatusUpdate API; any responseMessage in the answer
     * shows as a toast through callbackResponseReceived. After choosing Spanish, the tests see a
     * status message naming device TAB-7.
     */
    public void pimStatusUpdate() {
        Map<String, String> params = new HashMap<>();
        params.put("DeviceId", AppConstants.DEVICE_ID);
        mHttpRequest.postHttp(StaticClasses.APIs.PIMOrBannerStatusUpdate, params, false, 1);
    }

    // Puts the screen with that tag in the content container
    public void showFragment(String tag) {
        // Any tag not matched below, HomeFragment.TAG included, shows the home screen.
        Fragment fragment = homeFragment;
        if (tag.equals(DriverInfoFragment.TAG))
            fragment = driverInfoFragment;
        else if (tag.equals(CardTypeFragment.TAG))
            fragment = cardTypeFragment;
        else if (tag.equals(TripPaymentFragment.TAG))
            fragment = tripPaymentFragment;
        else if (tag.equals(NavigationFragment.TAG))
            fragment = NavigationFragment.navigationFragment;
        // Set before the transaction, so code run while the new screen is created already sees its
        // tag.
        StaticDeclarations.fragmentInView = tag;
        // replace drops the current screen's view; commitNow runs at once, so the new fragment's
        // view exists when this returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, tag).commitNow();
    }

    // gravity -1 keeps the toast's default position
    public void showCustomToast(String text, int gravity, boolean isLong) {
        Toast toast = Toast.makeText(this, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (gravity != -1)
            toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    @Override
    public void callbackResponseReceived(int apiCode, JSONObject response, int status) {
        // Only responseMessage is used; apiCode and status are not read here, so an error and a
        // success that carry a message both show as a long toast.
        if (response.has("responseMessage")) {
            showCustomToast(response.optString("responseMessage"), -1, true);
        }
    }
}
