/*
 * Picks one fragment from the SCREEN extra and installs it as the activity's whole content view.
 * The switch maps each SCREEN_* value to its fragment, and each fragment is created with an empty
 * string argument.
 */
package drarotro.follow.unfollow.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import drarotro.follow.unfollow.fragments.FragmentAccountList;
import drarotro.follow.unfollow.fragments.FragmentFns;
import drarotro.follow.unfollow.fragments.FragmentMutual;
import drarotro.follow.unfollow.fragments.FragmentUnfollowNormalView;
import drarotro.follow.unfollow.fragments.FragmentUnfollowers;
import drarotro.follow.unfollow.fragments.FragmentWhiteList;

/**
 * Hosts the screen that the SCREEN extra names, one of the SCREEN_* values.
 */
public class ActivityNonFollowers extends AppCompatActivity {

    public static final String SCREEN = "screen";
    /**
     * The values 0 to 5 follow the order of the home grid's entries, so a tapped entry maps
     * straight to its screen.
     */
    public static final int SCREEN_NON_FOLLOWERS = 0;
    public static final int SCREEN_NON_FOLLOWERS_CARDS = 1;
    public static final int SCREEN_FANS = 2;
    public static final int SCREEN_MUTUAL = 3;
    public static final int SCREEN_WHITELIST = 4;
    public static final int SCREEN_ACCOUNTS = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment by itself, and adding another
        // here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, screen(getIntent().getIntExtra(SCREEN, SCREEN_NON_FOLLOWERS)))
                    .commit();
        }
    }

    private static Fragment screen(int screen) {
        switch (screen) {
            case SCREEN_NON_FOLLOWERS_CARDS:
                return FragmentUnfollowers.newInstance("");
            case SCREEN_FANS:
                return FragmentFns.newInstance("");
            case SCREEN_MUTUAL:
                return FragmentMutual.newInstance("");
            case SCREEN_WHITELIST:
                return FragmentWhiteList.newInstance("");
            case SCREEN_ACCOUNTS:
                return FragmentAccountList.newInstance("");
            // SCREEN_NON_FOLLOWERS, a missing extra and any unknown value all end here, so a value
            // of 9 shows the non-followers list.
            default:
                return FragmentUnfollowNormalView.newInstance("");
        }
    }
}
