package drarotro.follow.unfollow;

/**
 * Settings of the Instagram client.
 */
public class InstagramConstants {

    /**
     * Base URL of the Instagram private API. The system property "instagram.api.url", read at each
     * call, points it elsewhere, such as at the stand-in server of stubs/ on this machine.
     */
    public static String apiUrl() {
        return System.getProperty("instagram.api.url", "https://i.instagram.com/api/v1/");
    }

    /**
     * Seconds between two interstitial ads when the remote setting "ad_frequency_seconds" is
     * missing.
     */
    public static final int default_ad_frequency = 300;
}
