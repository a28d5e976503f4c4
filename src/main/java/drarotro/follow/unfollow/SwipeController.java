/*
 * Enables right swipes on RecyclerView rows and keeps the strip that the current drag uncovers, so
 * that the owner can paint it. onChildDraw runs on each drag frame and stores the strip, the label
 * and both paints. onDraw is not an ItemTouchHelper callback, so the list's owner has to call it
 * with its canvas. onSwiped clears the strip and reports the row's adapter position.
 */
package drarotro.follow.unfollow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

/**
 * Lets a list row be swiped to the right, which hands its position to the actions. While the row
 * moves, onDraw paints the whitelist action on the part of the row that the swipe uncovers.
 */
public class SwipeController extends ItemTouchHelper.Callback {

    private final SwipeControllerActions actions;
    private final Paint fill = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null while nothing is uncovered; written by onChildDraw and onSwiped, read by onDraw.
     */
    private RectF uncovered;
    private String label;

    public SwipeController(SwipeControllerActions actions) {
        this.actions = actions;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // No drag directions (0), and right is the only swipe direction.
        return makeMovementFlags(0, ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Rows never reorder.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Cleared before the row is reported, so the next onDraw paints nothing for the swiped
        // row.
        uncovered = null;
        actions.onRightClicked(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View row = viewHolder.itemView;
        // Only a rightward offset leaves a strip: a row with left edge 0 dragged to dX 120 gives a
        // strip from 0 to 120, and dX 0 or less gives none.
        uncovered = dX > 0 ? new RectF(row.getLeft(), row.getTop(), row.getLeft() + dX, row.getBottom()) : null;
        label = recyclerView.getContext().getString(R.string.whitelist);
        fill.setColor(recyclerView.getContext().getResources().getColor(R.color.green));
        text.setColor(0xFFFFFFFF);
        // Text is a third of the row height, so a 150 px row gets 50 px text.
        text.setTextSize(row.getHeight() / 3f);
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    public void onDraw(Canvas c) {
        if (uncovered != null) {
            c.drawRect(uncovered, fill);
            // Text starts one text size in from the strip's left edge, with its baseline a third
            // of a text size below the centre: for 50 px text and centre 75 the baseline is about
            // 91.7.
            c.drawText(label, uncovered.left + text.getTextSize(), uncovered.centerY() + text.getTextSize() / 3, text);
        }
    }
}
