/*
 * Calls the API client directly against the server that AppTestBase starts. One test checks that
 * unfollow and follow calls change the lists the server returns afterwards, from both accounts'
 * side. The other checks that a call sent without logging in fails.
 */
package drarotro.follow.unfollow;

import com.fasterxml.jackson.databind.JsonMappingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drarotro.follow.unfollow.requests.InstagramFollowRequest;
import drarotro.follow.unfollow.requests.InstagramGetUserFollowingRequest;
import drarotro.follow.unfollow.requests.InstagramUnfollowRequest;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InstagramClientTest extends AppTestBase {

    @Test
    public void followAndUnfollowChangeWhatTheServerListsNext() throws Exception {
        Instagram4Android client = Instagram4Android.builder().username("demo_user").password("demo_pass").build();
        client.setup();
        client.login();

        // Unfollowing pk 2002 must drop oliver_oak from demo_user's following list and demo_user
        // from oliver_oak's followers, so the server updates both sides of the friendship.
        client.sendRequest(new InstagramUnfollowRequest(2002));
        assertFalse(serverList("demo_user", "demo_pass", true).contains("oliver_oak"));
        assertFalse(serverList("oliver_oak", "oliver_pass", false).contains("demo_user"));

        // serverList logs in with fresh clients, so these checks read the server's state rather
        // than this client's; nora_north was already followed and must stay listed.
        client.sendRequest(new InstagramFollowRequest(4001));
        assertTrue(serverList("demo_user", "demo_pass", true).contains("fay_field"));
        assertTrue(serverList("demo_user", "demo_pass", true).contains("nora_north"));
    }

    /**
     * The fragments log in again when a call's answer doesn't map, as a refused one doesn't.
     */
    @Test(expected = JsonMappingException.class)
    public void aCallWithoutASessionIsRefused() throws Exception {
        // setup without login leaves the client without a session, so the answer to this call does
        // not read into the result type.
        Instagram4Android client = Instagram4Android.builder().username("demo_user").password("demo_pass").build();
        client.setup();
        client.sendRequest(new InstagramGetUserFollowingRequest(1001));
    }
}
