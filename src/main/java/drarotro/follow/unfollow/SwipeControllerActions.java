package drarotro.follow.unfollow;

public interface SwipeControllerActions {
    /**
     * The row at position was swiped to the right.
     */
    void onRightClicked(int position);
}
