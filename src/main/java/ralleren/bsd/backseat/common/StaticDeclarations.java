/*
 * Holds the app's shared runtime state as public static fields that any class can read and
 * overwrite: fare and payment amounts and choices, device and display flags, date and number
 * formatters, and references to Android system services and helper objects. No field is guarded or
 * synchronized, so each reader sees whatever value was stored last. References to services and
 * helper objects start null until some code assigns them.
 */
package ralleren.bsd.backseat.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.WindowManager;

import com.roam.roamreaderunifiedapi.data.Device;

import ralleren.bsd.backseat.classes.CustomViewGroup;
import ralleren.bsd.backseat.classes.FileWriter_ITC;
import ralleren.bsd.backseat.classes.HeartBeatInfo;
import ralleren.bsd.backseat.classes.IcabbiData;
import ralleren.bsd.backseat.classes.IngenicoSdk;
import ralleren.bsd.backseat.classes.PclSwiper;
import ralleren.bsd.backseat.classes.TripData;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class StaticDeclarations
{
    /**
     * Starts as an empty ArrayList, so it can be iterated or added to before any device list has
     * been stored.
     */
    public static List<Device> allIngenicoDevices = new ArrayList<>();

    public static int SDPIMSleepTimer = 600000;

    public static String SDPIMPassword = "123456", DIM_IMEI ="", cellNumberVal ="", emailVal ="";

    public static String CURRENCY_SYMBOL = "$", DISTANCE_UNIT = "MI", DROP_OFF_ADDRESS = "";

    /**
     * These amounts are text with two decimal places, unlike the double amounts below, so they
     * have to be parsed before any arithmetic.
     */
    public static String EXTRA_UPDATE = "0.00", FARE_UPDATE = "0.00";

    public static String INQUIRY_RESPONSE = "", InLoadAPI_URL = "", PREPAID_CARD_SALE_ICON_LINK = "";

    public static String PIMMeterController = "PDA";

    public static String SDLogsPassword = "", SDUrlForTripPayment = "";

    public static String dimLanguage = "en", fragmentInView = "", passengerCount = "1";

    /**
     * Tip choices are text labels ending in a percent sign, such as "15%", so the number has to be
     * parsed out before a tip can be computed from them.
     */
    public static String tip1 = "15%", tip2 = "20%", tip3 = "25%";

    public static String vehicleAffiliate = "-1";

    public static String DRIVER_ID ="", selectedPaymentMethod = "Cash";

    public static String cardType = "Cash";

    public static String transactionID = "";

    public static String AvailableLanguages = "";

    /**
     * Amounts are binary doubles, so 0.1 + 0.2 sums to 0.30000000000000004; values need rounding
     * before display or equality checks.
     */
    public static double DUE_AMOUNT = 0, AMOUNT_TO_CHARGE = 0;

    public static double TIP = 0, TOTAL_FARE = 0, PAID_AMOUNT = 0, AMOUNT_PAID_WITH_CARD = 0, BALANCE_DUE_FOR_ICABBI = 0;

    public static String InquirySuccessCardType = "";

    /**
     * Formats a time as 24-hour fields separated by spaces, so 14:05:09 becomes "14 05 09".
     * Locale.US keeps the digits ASCII whatever the device locale is. A SimpleDateFormat keeps
     * internal state, so sharing this one across threads needs outside synchronization.
     */
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH mm ss", Locale.US);

    /**
     * Gives a two-digit year, then month, then day, each zero-padded and separated by spaces.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yy MM dd", Locale.US);

    // Product ids of the supported swipers
    public static final List<Integer> SupportedSwipers = Arrays.asList(9969, 11388);

    // Static Booleans

    public static boolean IS_APP_ON_PAUSE = false, IS_TRIP_DETAIL_FRAGMENT_VISIBLE = false, IS_DOWNLOAD_IN_PROGRESS = false;

    public static boolean IS_PREPAID_CARD_REQUEST = false, IS_CREDIT_CARD_REQUEST = false, IS_DROP_OFF_REQUIRED = false;

    public static boolean IS_DEVICE_TYPE_450 = false, IS_ACCESSIBILITY_MODE = false, IS_VIDEO_DOWNLOADING = false;

    public static boolean PUT_DEVICE_IN_LOCK_MODE = false, IS_METER_CONNECTED = false;

    /**
     * centrodyneMeterAvailable is the only one of these three availability flags that starts true.
     */
    public static boolean blueBambooAvailable = false, btMeterAvailable = false, centrodyneMeterAvailable = true;

    public static boolean SDAllowHotspotOverride = false;

    /**
     * SWIPER_CURRENT_STATUS starts true, while the connection and readiness flags beside it start
     * false.
     */
    public static boolean IS_INGENICO_CONNECTED = false, IS_SWIPER_READY = false, SWIPER_CURRENT_STATUS = true;

    public static boolean isDeviceSetupCall = false, isBatteryCheckCall = false, isSetupRoamSDKCalled = false;

    public static boolean isSessionRenewed = false, isSpecialCardRequest = false, IsLatestAppAvailableForDownload = false;

    public static boolean IS_FIXED_FARE = false, ALLOW_CHECK_BALANCE = true, IS_SWIPE_CALL_IN_PROGRESS = false;

    public static boolean IS_DRIVER_LOGIN = false, AllowDetailedException = false, IS_NETWORK_ACCESSIBLE = true;

    public static boolean CalculateTipByFareOnly = false, AllowBanner = false, PIMShowMediaFullScreen = false;

    public static boolean isMuteVolume = false, isUserSelectedTip = false;

    public static boolean bUSBMeter = false, isCompanyProperty = false, isAccountRemovalRequired = false;

    public static boolean AllowWebLinksBanner = true, CompanyAndVehicleInWelcomeMessage = true;

    public static boolean isAppOnFront = false;

    public static boolean IS_METER_FAILURE = false;

    public static boolean SDShowLanguageChangeOption = false;

    public static final int GREY = 0;
    public static final int GREEN = 1;

    // Handlers

    public static Handler powerOFFHandler;

    /**
     * Handler.removeCallbacks only cancels a pending post when it is given this same Runnable
     * instance, so the instance is kept in its own field.
     */
    public static Runnable powerOFFRunnable;

    public static SharedPreferences userInfoPrefs;

    public static Activity GLOBAL_CONTEXT = null;

    public static Context APP_LANGUAGE_CONTEXT = null;

    public static TextToSpeech textToSpeech = null;

    public static TripData tripData = null;

    public static ArrayList<String> mediaStatsArrayList = null;

    public static TripData oldTripData = null;

    public static IcabbiData icabbiData = null;

    public static HeartBeatInfo heartBeatInfo = null;

    public static Dialog customProgressDialog = null;

    public static FileWriter_ITC file_writer;

    public static IngenicoSdk ingenicoSdk = null;

    public static PclSwiper pclSwiper = null;

    public static boolean DEVICE_BOOTED = false;

    public static AudioManager audioManager = null;

    public static WindowManager windowManager = null;

    public static CustomViewGroup blockingViewTop = null;

    public static CustomViewGroup blockingViewBottom = null;

    public static DevicePolicyManager devicePolicyManager = null;

    public static ComponentName componentName = null;

    public static ConnectivityManager connectivityManager = null;

    public static WifiManager.WifiLock wifiLock = null;

    public static boolean IS_DIM_APP_RUNNING = false;

    /**
     * Neither formatter has an initializer, so both stay null until assigned, unlike timeFormat
     * and dateFormat.
     */
    public static NumberFormat currencyFormat;

    public static NumberFormat percentFormat;

    public static double DISCOUNT = 0.00;

    /**
     * Has no initializer, so it is null until assigned and is kept apart from allIngenicoDevices.
     */
    public static Device selectedIngenicoDevice;

}
