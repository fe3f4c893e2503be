/*
 * Keeps a pull-to-refresh layout from taking over a gesture once it turns mostly sideways, so
 * horizontally scrolling children keep receiving it. Each touch-down records the start point and
 * clears isDragging. Move events compare distances from that point, and a sideways decision lasts
 * until the next up, cancel or down. All other cases fall through to the normal SwipeRefreshLayout
 * interception.
 */
package com.tordaro.install.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class HorizontalDragFixSwipeRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {
    private val touchSlop: Int
    private var downY = 0f
    private var downX = 0f
    private var isDragging = false
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                downX = ev.x
                isDragging = false
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> isDragging = false
            MotionEvent.ACTION_MOVE -> {
                // Once a move has been judged horizontal, every later move in the same gesture
                // skips both the distance check and the superclass.
                if (isDragging) {
                    // 如果正在拖動,則返回false,以使事件傳遞給子視圖
                    return false
                }
                val y = ev.y
                val x = ev.x
                val dy = Math.abs(y - downY)
                val dx = Math.abs(x - downX)
                // Example with a slop of 16 px: down at (100,100) and move to (130,110) gives dx
                // 30 and dy 10, so the gesture is horizontal and is not intercepted.
                if (dx > touchSlop && dx > dy) {
                    // 如果水平滑動超過閾值,則認為是拖動,直接返回false,不攔截事件
                    isDragging = true
                    return false
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    init {
        // 獲取最小的滑動距離
        val configuration = ViewConfiguration.get(context)
        // touchSlop has no initializer, so it must be assigned here during construction.
        touchSlop = configuration.scaledTouchSlop
    }
}
