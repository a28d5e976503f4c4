/*
 * Stand-in for the CardStackView library (1.x is not served): a small working card view. It shows
 * the adapter's card at the top index; a drag of more than a quarter of the view to the left, right
 * or up swipes that card away (the top index moves on, then the listener hears the direction), a
 * shorter drag moves it back to origin, and a tap is a click on the top card. A change of the
 * adapter's data starts again from its first card, unless setPaginationReserved came since the
 * last swipe.
 */
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

public class CardStackView extends FrameLayout {

    public interface CardEventListener {
        void onCardDragging(float percentX, float percentY);

        void onCardSwiped(SwipeDirection direction);

        void onCardReversed();

        void onCardMovedToOrigin();

        void onCardClicked(int index);
    }

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (!paginationReserved) {
                topIndex = 0;
            }
            showTop();
        }
    };

    private ArrayAdapter<?> adapter;
    private CardEventListener listener;
    private int topIndex;
    private boolean paginationReserved;
    private float downX, downY;

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCardEventListener(CardEventListener listener) {
        this.listener = listener;
    }

    public void setAdapter(ArrayAdapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        topIndex = 0;
        showTop();
    }

    public int getTopIndex() {
        return topIndex;
    }

    public void setPaginationReserved() {
        paginationReserved = true;
    }

    public void reverse() {
        if (topIndex > 0) {
            topIndex--;
            showTop();
            if (listener != null) {
                listener.onCardReversed();
            }
        }
    }

    private void showTop() {
        removeAllViews();
        if (adapter != null && topIndex < adapter.getCount()) {
            addView(adapter.getView(topIndex, null, this));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && listener != null) {
            listener.onCardDragging(dx / getWidth(), dy / getHeight());
        } else if (event.getAction() == MotionEvent.ACTION_UP && listener != null
                && adapter != null && topIndex < adapter.getCount()) {
            if (Math.abs(dx) > getWidth() / 4f && Math.abs(dx) >= Math.abs(dy)) {
                swipe(dx < 0 ? SwipeDirection.Left : SwipeDirection.Right);
            } else if (-dy > getHeight() / 4f) {
                swipe(SwipeDirection.Top);
            } else if (Math.hypot(dx, dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                listener.onCardClicked(topIndex);
            } else {
                listener.onCardMovedToOrigin();
            }
        }
        return true;
    }

    private void swipe(SwipeDirection direction) {
        paginationReserved = false;
        topIndex++;
        showTop();
        listener.onCardSwiped(direction);
    }
}
