/*
 * When original is given, each accessibility call and the extra layout space query is forwarded to
 * it. When it is null, they fall back to the inherited LinearLayoutManager behaviour. Orientation
 * follows the same choice, with horizontal as the fallback, and the layout is never reversed.
 */
package com.tordaro.install.widget

import android.os.Bundle
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/**
 * ViewPager2's layout manager with a page scroll lasting durationMs; accessibility and the extra
 * layout space (offscreen pages) stay with the original manager.
 */
class ScrollDurationLayoutManager(viewPager2: ViewPager2, private val durationMs: Int, private val original: LinearLayoutManager?) :
    LinearLayoutManager(viewPager2.context, original?.orientation ?: HORIZONTAL, false) {

    override fun performAccessibilityAction(recycler: RecyclerView.Recycler, state: RecyclerView.State, action: Int, args: Bundle?): Boolean =
        original?.performAccessibilityAction(recycler, state, action, args) ?: super.performAccessibilityAction(recycler, state, action, args)

    override fun onInitializeAccessibilityNodeInfo(recycler: RecyclerView.Recycler, state: RecyclerView.State, info: AccessibilityNodeInfoCompat) {
        original?.onInitializeAccessibilityNodeInfo(recycler, state, info) ?: super.onInitializeAccessibilityNodeInfo(recycler, state, info)
    }

    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
        if (original == null) return super.calculateExtraLayoutSpace(state, extraLayoutSpace)
        // calculateExtraLayoutSpace is protected, so it is reached by reflection. Method.invoke
        // still dispatches virtually, so an override in original's class runs and fills
        // extraLayoutSpace. The lookup is repeated on every call.
        LinearLayoutManager::class.java.getDeclaredMethod("calculateExtraLayoutSpace", RecyclerView.State::class.java, IntArray::class.java)
            .apply { isAccessible = true }.invoke(original, state, extraLayoutSpace)
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            // The time ignores dx, so the final slow-down lasts the same for any distance;
            // durationMs 500 gives (int)(500 * 0.6644) = 332 ms.
            override fun calculateTimeForDeceleration(dx: Int): Int = (durationMs * (1 - .3356)).toInt()
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }
}
