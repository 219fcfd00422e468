/*
 * Holds app-wide values in static fields: message framing characters, request codes, and base
 * addresses and identifiers that other code reads directly, as StaticClasses.APIs.GetURIFor does
 * with SERVER_URL and OUTLOAD_API_URL.
 */
package ralleren.bsd.backseat.common;

import java.net.InetAddress;

public class AppConstants
{
    public static final String RESTART_PIM = "RESTART_PIM";
    public static final String RECONNECT_INGENICO = "RECONNECT_INGENICO";
    public static final String SENDLOGS = "SENDLOGS";
    public static final char START_OF_BANNER_APP_MSG = 0x01;
    public static final char BODY_SEPARATOR = 0x02;
    /**
     * ETX and END_OF_BANNER_APP_MSG share the value 0x04, so the two cannot be told apart by the
     * character alone.
     */
    public static final char ETX = 0x04;
    public static final char COL_SEPARATOR = 0x5E; //'^';
    public static final char END_OF_BANNER_APP_MSG = 0x04;

    public static final short MAX_RECEIVE_BUFFER_SIZE = 2048;    //2K
    public static final int REQ_CODE_SPEECH_INPUT = 100;
    public static final int OVERLAY_PERMISSION_REQ_CODE = 101;
    public static final int REQUESTING_ALL_PERMISSIONS = 102;
    public static final int CHARGE_REQUEST_CODE = 103;
    public static final int GPS_PERMISSION_REQUEST = 104;
    public static final int WRITE_SETTINGS_PERMISSION_REQUEST = 105;

    /**
     * From here on the fields are not final, so any code can replace them at runtime and later
     * readers see the new value; ITC_DIM_ADDRESS stays null until something assigns it.
     */
    public static  InetAddress ITC_DIM_ADDRESS;

    public static  int SERVER_PORT = 2016;
    public static  String SERVER_URL = "";
    public static  String CompanyLogo = "";
    public static  String DEVICE_ID = "";
    public static  String OUTLOAD_API_URL = "https://outload.fleet.example/api";
    public static  String SDHS_API_URL = "http://sdhs.fleet.example/api";
    public static  String SDHS_IP = "sdhs.fleet.example";

    public static  String FAMILY_ID = "1";
    public static String affNAME = "";
    public static  String AFFID = "27";

}
