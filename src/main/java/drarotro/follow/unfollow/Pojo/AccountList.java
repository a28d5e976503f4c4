package drarotro.follow.unfollow.Pojo;

import java.util.List;

/**
 * The accounts logged in on this device, stored as JSON by MyPreferences.
 */
public class AccountList {
    private List<MyAccount> myAccounts;

    public List<MyAccount> getMyAccounts() {
        return myAccounts;
    }

    public void setMyAccounts(List<MyAccount> myAccounts) {
        this.myAccounts = myAccounts;
    }
}
