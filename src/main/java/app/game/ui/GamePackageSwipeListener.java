/*
 * A per-row touch handler that drags the row's container sideways with the finger. On release, it
 * either snaps the row open by twice the swipe threshold to expose the action button, or snaps it
 * back to zero. Once a horizontal drag passes the slop, it stops the parent list from intercepting
 * touches and disables the enclosing SwipeRefreshLayout; both are restored on release. A release
 * with little movement is turned into a click. It requires the item view's grandparent to be a
 * SwipeRefreshLayout.
 */
package app.game.ui;

import android.graphics.PointF;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.game.ui.GamePackageAdapter.GameHolder;
import app.game.ui.GamePackageAdapter.GameItem;

public class GamePackageSwipeListener implements android.view.View.OnTouchListener {
    public final GamePackageAdapter adapter;
    public final GameHolder holder;
    public final int position;
    public final GameItem item;

    public GamePackageSwipeListener(GamePackageAdapter adapter, GameHolder holder, int position, GameItem item) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        this.item = item;
    }

    /**
     * These are set on ACTION_DOWN and read by the UP and MOVE branches, so a gesture must begin
     * with DOWN.
     */
    public PointF downPoint;
    public PointF lastPoint;
    public float touchSlop;
    public float maxSwipe;
    public int startTop;
    public int bottom;

    @Override
    public boolean onTouch(android.view.View view, android.view.MotionEvent event) {
        switch (event.getAction()) {
            case android.view.MotionEvent.ACTION_DOWN:
                // The thresholds are recomputed per gesture: 10dp of slop and a 31dp opening
                // threshold.
                touchSlop = adapter.dpToPx(view.getContext(), 10);
                maxSwipe = adapter.dpToPx(view.getContext(), 31);

                startTop = holder.container.getTop();
                bottom = holder.container.getBottom();
                downPoint = new PointF(event.getX(), event.getY());
                lastPoint = new PointF(downPoint.x, downPoint.y);
                break;

            case android.view.MotionEvent.ACTION_UP:

                float diffX = event.getX() - downPoint.x;
                float diffY = event.getY() - downPoint.y;

                // The row opens only on a leftward drag of more than maxSwipe. At density 2,
                // maxSwipe is 62px, so the container is placed with its left edge at -124.
                if (diffX < -maxSwipe) {
                    // show action button
                    int swipeLeft = (int) (-maxSwipe * 2);
                    holder.container.layout(swipeLeft, startTop, holder.itemView.getWidth() + swipeLeft, bottom);

                    holder.actionButton.setOnClickListener(v -> {
                        onSwipeActionClick(position, item, holder, v);
                    });
                } else {
                    // on swiped to start point
                    holder.container.layout(0, startTop, holder.itemView.getWidth(), bottom);

                    holder.actionButton.setOnClickListener(null);
                }

                // The larger axis decides. At density 2 the slop is 20px, so a release after
                // moving (5, -8) counts as a click.
                if (Math.max(Math.abs(diffX), Math.abs(diffY)) < touchSlop) {
                    view.performClick();
                }

                holder.itemView.getParent().requestDisallowInterceptTouchEvent(false);
                ((SwipeRefreshLayout) holder.itemView.getParent().getParent()).setEnabled(true);
                break;
            case android.view.MotionEvent.ACTION_MOVE:

                float currentDiffX = Math.abs(event.getX() - downPoint.x);

                // Only horizontal distance from the down point is compared here, so a purely
                // vertical drag leaves the parent's interception alone.
                if (currentDiffX > touchSlop) {
                    holder.itemView.getParent().requestDisallowInterceptTouchEvent(true);
                    ((SwipeRefreshLayout) holder.itemView.getParent().getParent()).setEnabled(false);

                    // The offset is measured from the previous event, not the down point. Because
                    // lastPoint also updates below the slop, the first move past the slop shifts
                    // only by that step.
                    int offsetX = (int) (event.getX() - lastPoint.x);

                    int left = holder.container.getLeft();
                    int top = holder.container.getTop();
                    int right = holder.container.getRight();
                    int bottom = holder.container.getBottom();
                    holder.container.layout(left + offsetX, top, right + offsetX, bottom);
                }

                lastPoint.set(event.getX(), event.getY());
                break;
        }

        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Reports code 1 and then rebinds all rows.
     */
    public void onSwipeActionClick(int position, GameItem item, GameHolder holder, View v) {
        if (adapter.itemListener != null) {
            adapter.itemListener.onItemClick(position, item, 1, holder);
            adapter.notifyDataSetChanged();
        }
    }
}
