/*
 * Reports whether the device has a network that is connected right now.
 */
package drarotro.follow.unfollow;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetwork {

    public static boolean isInternetAvailable(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // With no active network the lookup gives null, which counts as offline.
        return network != null && network.isConnected();
    }
}
