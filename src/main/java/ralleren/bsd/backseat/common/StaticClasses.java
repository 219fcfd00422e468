/*
 * Maps numeric API codes to endpoint URLs and to names, and gathers the key strings grouped under
 * SharedPreferenceKeys. GetURIFor builds a URL from AppConstants.SERVER_URL for most codes,
 * GetApiCalled turns a name into a code, and getApiName turns a code back into a name. The base
 * URLs are read from mutable static fields on every call, so a change to them shows up in the next
 * URL built. Several keys in SharedPreferenceKeys are not final and can be reassigned.
 */
package ralleren.bsd.backseat.common;

public class StaticClasses
{

    /**
     * Numeric codes for each server call; ERROR (-1) is what GetApiCalled returns for a name it
     * does not recognize. GetURIFor and getApiName use these constants as switch case labels, so
     * the values must stay distinct, since a repeated case value fails to compile.
     */
    public static class APIs
    {
        public static final int ERROR = -1;
        public static final int GetBackSeatDeviceMediaLinks = 11;
        public static final int GetDriverInfo = 12;
        public static final int AddEmergencyMsgFromDevice = 13;
        public static final int SEND_TRIP_EMAIL_TO_CUSTOMER = 14;
        /**
         * PLACES_AUTO_COMPLETE and PLACES_DETAIL have no case in any method here: GetURIFor
         * returns the bare base for them, getApiName gives Unknown, and no string passed to
         * GetApiCalled yields them.
         */
        public static final int PLACES_AUTO_COMPLETE = 15;
        public static final int PLACES_DETAIL = 16;
        public static final int SDGetCreditCardProcessingCompany = 17;
        public static final int SDUpdateDriverRating = 18;
        public static final int SDGetHardwareAddresses = 19;
        public static final int SDUpdateHardwareAddress = 20;
        public static final int SDGetAppStoreVersion = 21;
        public static final int INGENICO_LOGIN_REQ = 22;
        public static final int PROCESS_MJM_INQUIRY = 23;
        public static final int PROCESS_MJM_SALE = 24;
        public static final int GET_FETCH_GENERAL_SETTINGS = 25;
        public static final int SDCreateFlagger = 26;
        public static final int PERFORM_PAYMENT = 27;
        public static final int PIMHandShake = 28;
        public static final int PIMRegister = 29;
        public static final int PIMOrBannerStatusUpdate = 30;
        public static final int UpdateTripStatus = 31;
        public static final int SDUploadSignature = 32;
        public static final int GetPaymentTypeIconLinks = 33;
        public static final int UpdateBackSeatMediaViewedStats = 34;
        public static final int sendTripTrackingLinkToCustomer = 35;
        public static final int GetServiceProviders = 36;
        public static final int GET_AFFILIATES = 38;

        /**
         * Builds the full address for a code. Most codes append a fixed path to SERVER_URL after
         * making sure it ends in /api; for example, a SERVER_URL of x gives
         * x/api/Common/GetDriverInfo for GetDriverInfo, while a SERVER_URL of x/api is used
         * unchanged. The two prepaid card codes use StaticDeclarations.InLoadAPI_URL,
         * GetServiceProviders uses OUTLOAD_API_URL, and INGENICO_LOGIN_REQ returns a fixed
         * absolute address.
         */
        public static String GetURIFor(int API)
        {
            String url, uri;
            // url is a local copy, so appending /api leaves AppConstants.SERVER_URL itself
            // unchanged. SERVER_URL must be non-null, because endsWith is called on it. The check
            // is exact and case-sensitive, so a base ending in a slash, such as x/, becomes
            // x//api.
            url = AppConstants.SERVER_URL;

            // make sure both base urls end with /api
            if(!AppConstants.SERVER_URL.endsWith("/api"))
                url += "/api";

            // Unlike SERVER_URL, InLoadAPI_URL is changed in place on the shared static field, on
            // every call and whatever code was asked for. Once the field ends in /api the check is
            // false, so repeated calls do not add the suffix twice.
            if(!StaticDeclarations.InLoadAPI_URL.endsWith("/api"))
            {
                StaticDeclarations.InLoadAPI_URL += "/api";
            }

            // handle company apis
            switch (API)
            {
                case GetBackSeatDeviceMediaLinks:
                    uri = "/Common/GetBackSeatDeviceMediaLinks";
                    return url + uri;

                case GetDriverInfo:
                    uri = "/Common/GetDriverInfo";
                    return url + uri;

                case AddEmergencyMsgFromDevice:
                    uri = "/Common/AddEmergencyMsgFromDevice";
                    return url + uri;

                case SEND_TRIP_EMAIL_TO_CUSTOMER:
                    uri = "/Common/SendTripEmailToCustomer";
                    return url + uri;

                case SDGetCreditCardProcessingCompany:
                    uri = "/Common/SDGetCreditCardProcessingCompany";
                    return url + uri;

                case SDUpdateDriverRating:
                    uri = "/Common/SDUpdateDriverRating";
                    return url + uri;

                case SDGetHardwareAddresses:
                    uri = "/Common/SDGetHardwareAddresses";
                    return url + uri;

                case SDUpdateHardwareAddress:
                    uri = "/Common/SDUpdateHardwareAddress";

                    return url + uri;

                case SDGetAppStoreVersion:
                    uri = "/Common/SDGetAppstoreVersion";

                    return url + uri;

                case INGENICO_LOGIN_REQ:
                    // The address is a complete literal, so neither SERVER_URL nor InLoadAPI_URL
                    // affects it; it already ends in a question mark, ready for a query string.
                    uri = "https://uatdws.roamdata.com/apiws/service/user/login?";

                    return  uri;

                case PROCESS_MJM_INQUIRY:
                    // Relies on the suffix added to InLoadAPI_URL above; for example, a base of y
                    // becomes y/api/PrepaidCard/Process_Inquiry.
                    return StaticDeclarations.InLoadAPI_URL + "/PrepaidCard/Process_Inquiry" ;

                case PROCESS_MJM_SALE:
                    return StaticDeclarations.InLoadAPI_URL + "/PrepaidCard/Process_Sale";


                case GET_FETCH_GENERAL_SETTINGS:
                        uri = "/Common/SDFetchGeneralSettings";

                    return url + uri;


                case SDCreateFlagger:
                    // Trips paths use the same normalized SERVER_URL base as the Common ones; only
                    // the middle segment differs.
                    uri = "/Trips/SDCreateFlagger";

                    return url + uri;

                case PERFORM_PAYMENT:
                    uri = "/Trips/SDPerformPayment";

                    return url + uri;

                case PIMHandShake:
                    uri = "/PIMAndBanner/PIMHandShake";

                    return url + uri;
                case PIMRegister:
                    uri = "/PIMAndBanner/PIMRegister";

                    return url + uri;
                case PIMOrBannerStatusUpdate:
                    uri = "/PIMAndBanner/PIMOrBannerStatusUpdate";

                    return url + uri;

                case UpdateTripStatus:
                    uri = "/Trips/UpdateTripStatus";

                    return url + uri;

                case SDUploadSignature:
                    uri = "/Common/SDUploadSignature";

                    return url + uri;

                case GetPaymentTypeIconLinks:
                    uri = "/Common/GetPaymentTypeIconLinks";

                    return url + uri;

                case UpdateBackSeatMediaViewedStats:
                    uri = "/Common/UpdateBackSeatMediaViewedStats";

                    return url + uri;

                case GET_AFFILIATES:
                    // The path segment SDGetAllFamilies differs from the constant name
                    // GET_AFFILIATES and from the GetAllFamilies name that getApiName gives.
                    uri = "/Common/SDGetAllFamilies";

                    return url + uri;

                case sendTripTrackingLinkToCustomer:
                    uri = "/Common/sendTripTrackingLinkToCustomer";

                    return url + uri;

                case GetServiceProviders:
                    uri = "/Reservation/GetServiceProviders";

                    // OUTLOAD_API_URL is used as it stands, with no /api check, so the path is
                    // appended directly to whatever that field holds.
                    return AppConstants.OUTLOAD_API_URL + uri;

            }

            // Reached for ERROR, PLACES_AUTO_COMPLETE, PLACES_DETAIL and any other value without a
            // case, so the caller gets the normalized base with no endpoint path.
            return url;

        }

        // Takes the api call string and returns equivalent number
        public static int GetApiCalled(String api)
        {
            // Compares with equalsIgnoreCase in the order written and returns on the first match,
            // so getdriverinfo also gives GetDriverInfo. A null api throws NullPointerException on
            // this first call. Several entries expect a name ending in Response; for example,
            // SDPerformPaymentResponse gives PERFORM_PAYMENT.
            if(api.equalsIgnoreCase("GetBackSeatDeviceMediaLinks"))
                return GetBackSeatDeviceMediaLinks;

            if(api.equalsIgnoreCase("GetDriverInfo"))
                return GetDriverInfo;

            if(api.equalsIgnoreCase("AddEmergencyMsgFromDevice"))
                return AddEmergencyMsgFromDevice;

            if(api.equalsIgnoreCase("SendTripEmailToCustomer"))
                return SEND_TRIP_EMAIL_TO_CUSTOMER;

            if(api.equalsIgnoreCase("SDGetHardwareAddresses"))
                return SDGetHardwareAddresses;

            if(api.equalsIgnoreCase("SDUpdateHardwareAddress"))
                return SDUpdateHardwareAddress;

            if(api.equalsIgnoreCase("SDGetCreditCardProcessingCompany"))
                return SDGetCreditCardProcessingCompany;

            if(api.equalsIgnoreCase("SDUpdateDriverRating"))
                return SDUpdateDriverRating;

            if(api.equalsIgnoreCase("SDGetAppStoreVersion"))
                return SDGetAppStoreVersion;

            // The accepted name here is SDFetchGeneralSettingsResponse, not the
            // SDFetchGeneralSettings that getApiName returns for the same code.
            if(api.equalsIgnoreCase("SDFetchGeneralSettingsResponse"))
                return GET_FETCH_GENERAL_SETTINGS;


            if(api.equalsIgnoreCase("SDUploadSignature"))
                return SDUploadSignature;

            if(api.equalsIgnoreCase("SDCreateFlagger"))
                return SDCreateFlagger;

            if(api.equalsIgnoreCase("SDPerformPaymentResponse"))
                return PERFORM_PAYMENT;

            if(api.equalsIgnoreCase("UpdateTripStatusResponse"))
                return UpdateTripStatus;

            // Ingenico APIs

            if(api.equalsIgnoreCase("INGENICO_LOGIN_REQ"))
                return INGENICO_LOGIN_REQ;

            // These two match the last path segment of the prepaid card URLs and the exact names
            // getApiName returns, so both map back to their codes.
            if(api.equalsIgnoreCase("Process_Inquiry"))
                return PROCESS_MJM_INQUIRY;

            if(api.equalsIgnoreCase("Process_Sale"))
                return PROCESS_MJM_SALE;

            if(api.equalsIgnoreCase("PIMHandShake"))
                return PIMHandShake;

            if(api.equalsIgnoreCase("PIMRegister"))
                return PIMRegister;

            if(api.equalsIgnoreCase("PIMOrBannerStatusUpdate"))
                return PIMOrBannerStatusUpdate;

            if (api.equalsIgnoreCase("GetPaymentTypeIconLinks"))
                return GetPaymentTypeIconLinks;

            if (api.equalsIgnoreCase("UpdateBackSeatMediaViewedStats"))
                return UpdateBackSeatMediaViewedStats;

            // GET_AFFILIATES is matched only from GetAllFamiliesResponse; neither GetAllFamilies
            // nor SDGetAllFamilies is accepted.
            if(api.equalsIgnoreCase("GetAllFamiliesResponse"))
                return GET_AFFILIATES;

            if(api.equalsIgnoreCase("sendTripTrackingLinkToCustomer"))
                return sendTripTrackingLinkToCustomer;

            if(api.equalsIgnoreCase("GetServiceProvidersResponse"))
                return GetServiceProviders;

            // Any unmatched name yields ERROR. Passed to GetURIFor, ERROR produces the bare base
            // URL, and passed to getApiName it produces Unknown.
            return ERROR;

        }

        // Takes an int and returns string representation
        public  static String getApiName(int api)
        {
            // Most names returned here map back to the same code through GetApiCalled, and
            // SDGetAppstoreVersion still matches there because that comparison ignores case. Five
            // do not: GET_FETCH_GENERAL_SETTINGS, PERFORM_PAYMENT, UpdateTripStatus and
            // GetServiceProviders are matched there only with Response appended, and
            // GET_AFFILIATES only as GetAllFamiliesResponse, so passing these five names back
            // yields ERROR.
            switch (api)
            {
                case GetBackSeatDeviceMediaLinks:
                    return "GetBackSeatDeviceMediaLinks";
                case GetDriverInfo:
                    return "GetDriverInfo";
                case AddEmergencyMsgFromDevice:
                    return "AddEmergencyMsgFromDevice";
                case SEND_TRIP_EMAIL_TO_CUSTOMER:
                    return "SendTripEmailToCustomer";
                case SDGetCreditCardProcessingCompany:
                    return "SDGetCreditCardProcessingCompany";
                case SDUpdateDriverRating:
                    return "SDUpdateDriverRating";
                case SDGetHardwareAddresses:
                    return "SDGetHardwareAddresses";
                case SDUpdateHardwareAddress:
                    return "SDUpdateHardwareAddress";
                case SDGetAppStoreVersion:
                    return "SDGetAppstoreVersion";
                case INGENICO_LOGIN_REQ:
                    return "INGENICO_LOGIN_REQ";
                case PROCESS_MJM_INQUIRY:
                    return "Process_Inquiry";
                    case PROCESS_MJM_SALE:
                    return "Process_Sale";
                case GET_FETCH_GENERAL_SETTINGS:
                    return "SDFetchGeneralSettings";
                case SDCreateFlagger:
                    return "SDCreateFlagger";
                case PERFORM_PAYMENT:
                    return "SDPerformPayment";
                case PIMHandShake:
                    return "PIMHandShake";
                case PIMRegister:
                    return "PIMRegister";
                case PIMOrBannerStatusUpdate:
                    return "PIMOrBannerStatusUpdate";
                case UpdateTripStatus:
                    return "UpdateTripStatus";
                case SDUploadSignature:
                    return "SDUploadSignature";
                case GetPaymentTypeIconLinks:
                    return "GetPaymentTypeIconLinks";
                case UpdateBackSeatMediaViewedStats:
                    return "UpdateBackSeatMediaViewedStats";
                case GET_AFFILIATES:
                    return "GetAllFamilies";
                case sendTripTrackingLinkToCustomer:
                    return "sendTripTrackingLinkToCustomer";
                case GetServiceProviders:
                    return "GetServiceProviders";

            }
            // Returned for ERROR, PLACES_AUTO_COMPLETE, PLACES_DETAIL and any other number without
            // a case.
            return "Unknown";

        }
    }

    /**
     * Key strings, each equal to its field name except four: TUNNEL_CONNECTION_ID is DIM,
     * INGENICO_BLUETOOTH is ingenico_bluetooth_device, SERVER_ADDRESS is ITC_DIM_ADDRESS and
     * IS_VIDEO_DOWNLOAD_COMPLETE is VideoDownloaded. Searching stored data by field name therefore
     * misses those four.
     */
    public static class SharedPreferenceKeys
    {
        public static final String WIFI_NAME = "WIFI_NAME";
        public static final String WIFI_PASS = "WIFI_PASS";
        public static final String TUNNEL_CONNECTION_ID = "DIM";
        public static final String INGENICO_BLUETOOTH = "ingenico_bluetooth_device";
        /**
         * Holds only the key text; the base URL that GetURIFor reads is AppConstants.SERVER_URL, a
         * separate field that happens to share this name.
         */
        public static  final String SERVER_URL = "SERVER_URL";
        public static  final String SDHS_API_URL = "SDHS_API_URL";
        public static  final String SDHS_IP = "SDHS_IP";

        public static  final String SERVER_POT = "SERVER_POT";

        /**
         * The key text matches the name of AppConstants.ITC_DIM_ADDRESS, not this field's own
         * name.
         */
        public static  final String SERVER_ADDRESS = "ITC_DIM_ADDRESS";

        public static final String SERVICE_PROVIDER = "SERVICE_PROVIDER";
        public static final String INGENICO_NAME = "INGENICO_NAME";
        public static final String INGENICO_ADDR = "INGENICO_ADDR";

        public static final String DOME_LIGHT_ADDRESS = "DOME_LIGHT_ADDRESS";
        public static final String DOME_LIGHT_NAME = "DOME_LIGHT_NAME";
        public static final String DIM_BLUETOOTH_ADDRESS = "DIM_BLUETOOTH_ADDRESS";

        public static final String SDPIMPassword = "SDPIMPassword";

        public static final String SDPerformPayment = "SDPerformPayment";

        public static  final String IS_DATA_ALREADY_CLEARED = "IS_DATA_ALREADY_CLEARED";
        public static  final String IS_DATA_LIMIT_REACHED = "IS_DATA_LIMIT_REACHED";
        public static final String CURRENT_BACKGROUND_DATA_USAGE = "CURRENT_BACKGROUND_DATA_USAGE";
        public static final String CURRENT_FOREGROUND_DATA_USAGE = "CURRENT_FOREGROUND_DATA_USAGE";
        public static final String CURRENT_TOTAL_USAGE = "CURRENT_TOTAL_USAGE";
        public static final String LAST_BACKGROUND_DATA_USAGE = "LAST_BACKGROUND_DATA_USAGE";
        public static final String LAST_FOREGROUND_DATA_USAGE = "LAST_FOREGROUND_DATA_USAGE";
        public static final String LAST_SAVED_APP_VERSION = "LAST_SAVED_APP_VERSION";


        /**
         * From here on many keys are not final, so any code can reassign them; after that, reads
         * and writes use the new key and no longer see values stored under the old one.
         */
        public static  String CLIENT_CURRENCY = "CLIENT_CURRENCY";

        public static  String PICK_UP_ADDRESS = "PICK_UP_ADDRESS";
        public static  String PICK_UP_LATITUDE = "PICK_UP_LATITUDE";
        public static  String PICK_UP_LONGITUDE = "PICK_UP_LONGITUDE";
        public static  String DROP_OFF_ADDRESS = "DROP_OFF_ADDRESS";
        public static  String DROP_OFF_LATITUDE = "DROP_OFF_LATITUDE";
        public static  String DROP_OFF_LONGITUDE = "DROP_OFF_LONGITUDE";

        public static String DISTANCE_UNIT = "DISTANCE_UNIT";
        public static final String SWIPER_DEVICE_COMM_TYPE = "SWIPER_DEVICE_COMM_TYPE";
        public static final String SWIPER_DEVICE_TYPE = "SWIPER_DEVICE_TYPE";
        public static final String SWIPER_DEVICE_NAME = "SWIPER_DEVICE_NAME";
        public static final String SWIPER_DEVICE_IDENTIFIER = "SWIPER_DEVICE_IDENTIFIER";

        public static String FIXED_PRICE = "FIXED_PRICE";
        public static String MAX_TIP = "MAX_TIP";
        public static String MIN_PRICE = "MIN_PRICE";

        public static  String IS_MAX_TIP_IN_PERCENTAGE = "IS_MAX_TIP_IN_PERCENTAGE";

        public static final String IS_COMPANY_PROPERTY = "IS_COMPANY_PROPERTY";
        public static final String AFFILIATE_ID = "AFFILIATE_ID";
        public static final String CompanyLogo = "CompanyLogo";
        public static String IS_TIP_APPLICABLE = "IS_TIP_APPLICABLE";

        public static  String IS_SIGNATURE_REQUIRED = "IS_SIGNATURE_REQUIRED";

        public static final String APP_LANGUAGE = "APP_LANGUAGE";
        public static final String RESTART_APP_REASON = "RESTART_APP_REASON";
        public static final String DEVICE_ID = "DEVICE_ID";

        public static String IS_ANNOUNCEMENT_ON = "IS_ANNOUNCEMENT_ON";
        public static String MAX_CARD_CHARGE = "MAX_CARD_CHARGE";
        // Driver info fetched
        public static String DRIVER_NAME = "DRIVER_NAME";
        public static String VEHICLE_NUMBER = "VEHICLE_NUMBER";
        public static String DRIVER_NUMBER = "DRIVER_NUMBER";
        public static String DRIVER_PICTURE = "DRIVER_PICTURE";
        public static String CARD_TYPE = "CARD_TYPE";
        public static String CARD_EXPIRY = "CARD_EXPIRY";
        public static String DRIVER_CARD_EXPIRY = "DRIVER_CARD_EXPIRY";
        public static String DRIVER_FACE_CARD_IMAGE = "DRIVER_FACE_CARD_IMAGE";
        public static String DRIVER_FACE_CARD_ID = "DRIVER_FACE_CARD_ID";
        public static String DRIVER_STATUS = "DRIVER_STATUS";
        public static String CARD_NUMBER = "CARD_NUMBER";
        public static String CARD_BALANCE = "CARD_BALANCE";

        public static String JOB_ID = "JOB_ID";
        public static String PAYMENT_METHOD = "PAYMENT_METHOD";

        // Info for client fetched
        public static String CLIENT_ID = "CLIENT_ID";
        public static String CLIENT_NAME = "CLIENT_NAME";
        public static String CLIENT_LOGO = "CLIENT_LOGO";
        public static String CLIENT_PHONE_NUMBER = "CLIENT_PHONE_NUMBER";
        public static String CONFIRMATION_NUMBER = "CONFIRMATION_NUMBER";

        public static String DISTANCE = "DISTANCE";
        public static String TOTAL = "TOTAL";
        public static String CURRENT_FARE = "CURRENT_FARE";
        public static String CURRENT_TIP = "CURRENT_TIP";
        public static String CURRENT_EXTRA = "CURRENT_EXTRA";
        public static String SERVICE_ID = "SERVICE_ID";

        //Prepay sale method variables
        public static  String PRE_PAY_SALE_AMOUNT = "PRE_PAY_SALE_AMOUNT";

        // Inquiry response object
        public static String INQUIRY_RESPONSE = "INQUIRY_RESPONSE";

        public static  String PRE_AUTH_AMOUNT = "PRE_AUTH_AMOUNT";
        public static  final String CURRENT_TRIP_CONFIR_NUMBER = "CURRENT_TRIP_CONFIR_NUMBER";

        public static  String TRIP_PAY_STATUS = "TRIP_PAY_STATUS";

        public static  String TRIP_STATE = "TRIP_STATE";
        public static  String TIP_STATE = "TIP_STATE";

        public static  String PAID_AMOUNT = "PAID_AMOUNT";

        public static String FINAL_SALE_RESPONSE = "FINAL_SALE_RESPONSE";
        public static final String COMPANY_NAME = "COMPANY_NAME";

        public static  String CACHED_TRANSACTION_ID = "CACHED_TRANSACTION_ID";
        public static  String CACHED_CREDIT_REFUNDABLE_TRANSACTION_ID = "CACHED_CREDIT_REFUNDABLE_TRANSACTION_ID";

        public static String AUTH_CODE = "AUTH_CODE";

        public static  final String PIM_ID = "PIM_ID";
        public static  final String DRIVER_ID = "DRIVER_ID";
        public static  final String VEHICLE_ID = "VEHICLE_ID";
        public static  final String IS_System_Bar_Shown = "IS_System_Bar_Shown";

        public static  final String IS_VIDEO_DOWNLOAD_COMPLETE = "VideoDownloaded";
        public static  final String LAST_DATE = "LAST_DATE";

    }
}
