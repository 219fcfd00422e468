package ralleren.bsd.backseat.classes;

/**
 * The driver info last stored from the back office's heartbeat.
 */
public class HeartBeatInfo
{
    private final String driverName;
    private final String driverPicture;

    /**
     * One field may be empty when only the other was stored, because AppSharedPreferences fills
     * the missing one with "".
     */
    public HeartBeatInfo(String driverName, String driverPicture)
    {
        this.driverName = driverName;
        this.driverPicture = driverPicture;
    }

    public String getDriverName()
    {
        return driverName;
    }

    public String getDriverPicture()
    {
        return driverPicture;
    }
}
