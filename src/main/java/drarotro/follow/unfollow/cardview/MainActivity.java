/*
 * An empty AppCompatActivity with no layout or behaviour of its own.
 */
package drarotro.follow.unfollow.cardview;

import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
}
