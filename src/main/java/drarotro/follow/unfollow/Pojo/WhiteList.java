package drarotro.follow.unfollow.Pojo;

import java.util.List;

import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;

/**
 * The users that one account never unfollows from the lists, stored as JSON by MyPreferences.
 */
public class WhiteList {
    private List<InstagramUserSummary> iSummary;

    public List<InstagramUserSummary> getiSummary() {
        return iSummary;
    }

    public void setiSummary(List<InstagramUserSummary> iSummary) {
        this.iSummary = iSummary;
    }
}
