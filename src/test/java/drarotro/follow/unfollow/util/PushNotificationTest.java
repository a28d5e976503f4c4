/*
 * Robolectric tests that push messages through the service the app's manifest registers for the
 * Firebase messaging event, then check what that service posts through the shadowed
 * NotificationManager. Each test builds an intent whose extras are the message, hands it to
 * deliver, and inspects the returned notifications.
 */
package drarotro.follow.unfollow.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import drarotro.follow.unfollow.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Delivers the message as the push host does: to the service that the manifest registers
     * for the messaging event.
     */
    @SuppressWarnings("unchecked")
    private List<Notification> deliver(Intent message) throws ClassNotFoundException {
        // Setting the package limits the lookup to this app's own services, so no other app's
        // handler is picked.
        message.setAction("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        // Takes the first matching service; with none registered, get(0) throws
        // IndexOutOfBoundsException and the test fails there.
        String service = context.getPackageManager().queryIntentServices(message, 0).get(0).serviceInfo.name;
        Robolectric.buildService((Class<Service>) Class.forName(service), message).create().startCommand(0, 1);
        // Returns every notification posted so far in the test, not only those from this delivery.
        return shadowOf(notifications).getAllNotifications();
    }

    @Test
    public void aNotificationMessageIsShownAndOpensTheApp() throws Exception {
        List<Notification> shown = deliver(new Intent()
                .putExtra("notification.title", "New followers").putExtra("notification.body", "3 people followed you"));
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("New followers", shadowOf(notification).getContentTitle().toString());
        assertEquals("3 people followed you", shadowOf(notification).getContentText().toString());
        // The app must create a channel before it posts, or this check and the next one fail.
        assertNotNull("a notification shows only in a channel", notification.getChannelId());
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        // Tapping the notification must open MainActivity, so the saved intent's component is
        // compared by class name.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aMessageWithoutTitleGetsTheDefaultOneAndADataMessageShowsNothing() throws Exception {
        // With only a plain extra and no "notification." key, this is a data-only message, so
        // nothing may be posted.
        assertTrue(deliver(new Intent().putExtra("campaign", "winter")).isEmpty());
        List<Notification> shown = deliver(new Intent().putExtra("notification.body", "Come back"));
        // Because posted notifications add up across both deliveries, a count of 1 also confirms
        // that the data message posted nothing.
        assertEquals(1, shown.size());
        // No "notification.title" extra is given, so the service must fill in its default title.
        assertEquals("Love Unfollow App?", shadowOf(shown.get(0)).getContentTitle().toString());
    }
}
