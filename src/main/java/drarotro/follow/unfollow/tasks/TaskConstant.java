/*
 * Names the two user lists a fetch can target, each with a lowercase string name.
 */
package drarotro.follow.unfollow.tasks;

public enum TaskConstant {

    FOLLOWING_ACTION("following"),
    FOLLOWERS_ACTION("followers");

    private final String name;

    private TaskConstant(String s) {
        name = s;
    }

    public String getName() {
        return name;
    }



}
