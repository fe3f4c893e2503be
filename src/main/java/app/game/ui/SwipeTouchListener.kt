/*
 * Turns a game row's touch events into a horizontal drag of its bodyLayout. ACTION_DOWN records
 * the thresholds, body bounds and start point. ACTION_MOVE drags once the finger passes the slop.
 * ACTION_UP snaps the body open or shut and turns short gestures into a click. The row must sit in
 * a parent whose own parent is a SwipeRefreshLayout, since that cast runs on every drag.
 */
package app.game.ui

import android.graphics.PointF
import android.view.MotionEvent
import android.view.View

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import kotlin.math.abs
import kotlin.math.absoluteValue

import app.util.FileArchiveUtils

class SwipeTouchListener(
    private val adapter: GameListAdapter,
    private var touchSlop: Float,
    private var swipeThreshold: Float,
    private var itemTop: Int,
    private val holder: GameListAdapter.GameItemViewHolder,
    private var itemBottom: Int,
    private var downPoint: PointF?,
    private var lastPoint: PointF?,
    private val position: Int
) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A 10dp slop and a 30dp threshold, recomputed for each gesture from the view's
                // density.
                touchSlop = FileArchiveUtils.dpToPx(v.context, 10f)
                swipeThreshold = FileArchiveUtils.dpToPx(v.context, 30f)
                itemTop = holder.bodyLayout.top
                itemBottom = holder.bodyLayout.bottom
                downPoint = PointF(event.x, event.y)
                // A separate copy is needed because MOVE changes lastPoint in place, while
                // downPoint must stay the gesture's origin.
                lastPoint = PointF(downPoint!!.x, downPoint!!.y)
            }

            MotionEvent.ACTION_MOVE -> {
                // Slop is measured from the down point, but each step moves the body only by the
                // distance since the previous event, so it follows the finger without jumping.
                if (abs(event.x - downPoint!!.x) > touchSlop) {
                    // Stops the list from scrolling and pull-to-refresh from starting while the
                    // row is dragged.
                    holder.itemView.parent.requestDisallowInterceptTouchEvent(true)
                    (holder.itemView.parent.parent as SwipeRefreshLayout).isEnabled = false
                    val offset = (event.x - lastPoint!!.x).toInt()
                    val body = holder.bodyLayout
                    body.layout(body.left + offset, body.top, body.right + offset, body.bottom)
                }
                lastPoint!!.set(event.x, event.y)
            }

            MotionEvent.ACTION_UP -> {
                val dx = event.x - downPoint!!.x
                val dy = event.y - downPoint!!.y
                // Open position: the left edge goes to -2 × threshold minus the right padding,
                // e.g. -120px at density 2 with zero padding. Only in this state does the delete
                // area respond to clicks.
                if (dx < -swipeThreshold) {
                    adapter.layoutItem(
                        holder,
                        (-swipeThreshold * 2 - holder.itemView.paddingRight).toInt(),
                        itemTop,
                        itemBottom
                    )
                    holder.deleteLayout.setOnClickListener {
                        adapter.onDeleteClick?.invoke(adapter.items[position], position)
                    }
                } else {
                    // Shut position: the body returns to the left padding and the delete area
                    // stops responding.
                    adapter.layoutItem(holder, holder.itemView.paddingLeft, itemTop, itemBottom)
                    holder.deleteLayout.setOnClickListener(null)
                }
                // Movement under the slop on both axes counts as a tap. Every event is consumed
                // here, so performClick is the only way the row's click listener runs.
                dx.absoluteValue.coerceAtLeast(dy.absoluteValue)
                    .also { if (it < touchSlop) v.performClick() }
                holder.itemView.parent.requestDisallowInterceptTouchEvent(false)
                (holder.itemView.parent.parent as SwipeRefreshLayout).isEnabled = true
            }
        }
        // Returning true keeps this listener receiving the rest of the gesture.
        return true
    }
}
