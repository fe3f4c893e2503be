/*
 * Lets ancestors intercept touches again while this scroll view sits at either end of its content.
 * On each move it treats scrollX 0, or the last child's right edge meeting the visible right edge,
 * as an end. At an end, and on up or cancel, it clears the parent's disallow-intercept flag before
 * normal scrolling runs.
 */
package com.tordaro.install.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

/**
 * 一旦滑动到最后几乎不拦截touch事件的HorizontalScrollView
 */
class NotInterceptInEndHorizontalScrollView @JvmOverloads constructor(
  context: Context?,
  attrs: AttributeSet?
) : HorizontalScrollView(context, attrs, 0) {
  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(ev: MotionEvent): Boolean {
    when (ev.action) {
      MotionEvent.ACTION_DOWN -> {}
      MotionEvent.ACTION_MOVE -> {
        // 未滚动(位于起点)时也视为可放行
        var isReachEnd = true
        if (scrollX != 0) {
          val last = getChildAt(childCount - 1)
          // Example: with last.right 1000 and width 400, only scrollX 600 counts as the end.
          if (last.right != scrollX + width) {
            isReachEnd = false
          }
        }
        if (isReachEnd) {
          parent.requestDisallowInterceptTouchEvent(false)
        }
      }
      MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> parent.requestDisallowInterceptTouchEvent(
        false
      )
    }
    // The flag is cleared before the superclass handles the event.
    return super.onTouchEvent(ev)
  }

}
