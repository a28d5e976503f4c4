package drarotro.follow.unfollow;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class UnfollowCommons {

    /**
     * Opens the user's profile in the Instagram app, or in the browser where the app is missing.
     */
    public static void openInstagram(String username, Activity activity) {
        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + username));
        app.setPackage("com.instagram.android");
        try {
            activity.startActivity(app);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + username)));
        }
    }
}
