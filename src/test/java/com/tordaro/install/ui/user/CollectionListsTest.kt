/*
 * Checks the collection and subscription lists with one shared flow. Each test logs a user in
 * through the base class and has the repository add two games to that user's list. listFlow then
 * opens the screen, waits for both rows, taps one, forces a refresh and swipe-deletes the first
 * row. The two tests differ only in the activity class and the ids of the list and refresh views.
 */
package com.tordaro.install.ui.user

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.home.CommentRepository
import com.tordaro.install.R
import com.tordaro.install.ui.home.DetailPageActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class CollectionListsTest : UserTestBase() {

    /** Opens the list, checks it loaded, taps, pull-refreshes, then swipes the first row left and deletes it. */
    private fun <T : Activity> listFlow(cls: Class<T>, rvId: Int, srlId: Int) {
        val act = Robolectric.buildActivity(cls).setup().get()
        val rv = act.findViewById<RecyclerView>(rvId)
        // Two rows are expected because each test adds exactly two games before opening the
        // screen.
        until { rv.adapter!!.itemCount == 2 }
        // Advances the main looper clock by 50 ms so that delayed tasks posted after the data
        // arrived run before a child view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        rv.getChildAt(0).performClick()
        // Tapping a row should start the detail page; started() pops the next started intent from
        // the shadow application.
        assertEquals(DetailPageActivity::class.java.name, started()!!.component!!.className)
        val srl = act.findViewById<SwipeRefreshLayout>(srlId)
        // Setting isRefreshing from code does not call the listener, so the listener is then read
        // from SwipeRefreshLayout's private mListener field by reflection and called by hand.
        srl.isRefreshing = true  // what a pull does, then its listener
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(srl) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The screen is expected to clear the spinner once the reloaded data arrives.
        until { !srl.isRefreshing }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val row = rv.getChildAt(0)
        // A drag from x 300 to x 100 at y 10, 200 px to the left, should open the row's swipe menu
        // so that its delete button can be clicked.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f)) {
            // Each event has down time and event time 0 and meta state 0; only the action and x
            // change between the three.
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10f, 0))
        }
        row.findViewById<View>(R.id.ll_delete).performClick()
        // Success is measured by the adapter count falling from 2 to 1.
        until { rv.adapter!!.itemCount == 1 }
    }

    @Test
    fun myCollectionLoadsOpensAndUncollects() {
        val token = loginAs("jack").token
        CommentRepository.collectGame(token, "101")
        CommentRepository.collectGame(token, "104")
        listFlow(MyCollectionActivity::class.java, R.id.rv_collection, R.id.srl_collection)
    }

    @Test
    fun mySubscriptionsLoadOpenAndUnsubscribe() {
        val token = loginAs("kate").token
        CommentRepository.subscribeGame(token, "103")
        CommentRepository.subscribeGame(token, "101")
        listFlow(MySubscribeActivity::class.java, R.id.rv_subscribe, R.id.srl_subscribe)
    }
}
