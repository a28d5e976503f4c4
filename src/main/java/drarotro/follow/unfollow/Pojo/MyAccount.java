/*
 * Plain getter and setter bean; AdapterAccount reads its username, full name and picture URL to
 * draw one row of the saved accounts.
 */
package drarotro.follow.unfollow.Pojo;

/**
 * One saved account, with what it takes to log in as it again.
 */
public class MyAccount {
    private String MyFullName;
    private String MyPicUrl;
    /**
     * Stored as given, next to the username, so that the account can be logged in again later.
     */
    private String MyPassword;
    private String MyUserName;
    /**
     * A boxed Long, so it stays null until it is set.
     */
    private Long UserId;

    public String getMyFullName() {
        return MyFullName;
    }

    public void setMyFullName(String myFullName) {
        MyFullName = myFullName;
    }

    public String getMyPicUrl() {
        return MyPicUrl;
    }

    public void setMyPicUrl(String myPicUrl) {
        MyPicUrl = myPicUrl;
    }

    public String getMyPassword() {
        return MyPassword;
    }

    public void setMyPassword(String myPassword) {
        MyPassword = myPassword;
    }

    public String getMyUserName() {
        return MyUserName;
    }

    public void setMyUserName(String myUserName) {
        MyUserName = myUserName;
    }

    public Long getUserId() {
        return UserId;
    }

    public void setUserId(Long userId) {
        UserId = userId;
    }
}
