/*
 * Shows the signed-in user's collected games in a vertical list fetched from a remote endpoint
 * using the session token. onCreate sets up the adapter with open and delete handlers, a divider
 * and swipe-to-refresh, then posts a MyCollectionLoadTask to the UI thread. loadCollection parses
 * JSON off the main thread, then toggles the empty-state text, fills the adapter and stops the
 * refresh spinner. The job field keeps loads from overlapping, and a returning result with request
 * code 12345 triggers a reload.
 */
package com.tordaro.install.ui.user

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.ScopedActivity
import app.game.ui.GameListAdapter
import app.home.CommentRepository
import app.home.GameItemListTypeToken
import app.net.HttpClientHolder
import app.ui.user.listeners.CollectionDetailOpener
import app.ui.user.listeners.CollectionItemHandler
import app.ui.user.listeners.MyCollectionLoadTask
import app.ui.user.listeners.UserSession
import app.widget.DividerItemDecoration
import com.tordaro.install.R
import com.tordaro.install.data.GameItemData
import app.util.FileArchiveUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class MyCollectionActivity : ScopedActivity() {

    /**
     * Most recent load; loadCollection refuses to start another while this one is still active,
     * and allows a new one once it completes.
     */
    var job: Job? = null
    var pendingJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_collection)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        val rv = findViewById<RecyclerView>(R.id.rv_collection)
        val adapter = GameListAdapter()
        // Item taps and delete taps go to handler objects that are given this activity.
        adapter.onItemClick = CollectionDetailOpener(this)
        adapter.onDeleteClick = CollectionItemHandler(this)
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The divider is 1dp converted to pixels and truncated by toInt, e.g. 1dp at density 2.75
        // gives 2.75, drawn as 2px.
        rv.addItemDecoration(DividerItemDecoration(
            FileArchiveUtils.dpToPx(rv.context, 1f).toInt(),
            0,
            false,
            true,
            rv.resources.getColor(R.color.divideLineGray)
        ))

        // If a load is already running, this refresh returns at once; the running load still
        // clears the spinner when it ends.
        findViewById<SwipeRefreshLayout>(R.id.srl_collection).setOnRefreshListener {
            loadCollection()
        }

        // Initial load is posted to the UI thread
        runOnUiThread(MyCollectionLoadTask(this))
    }

    fun loadCollection() {
        // Skip while a previous load is still running
        if (job?.isActive == true) return
        job = launch {
            // Network and parsing run on Dispatchers.IO, and await suspends the launched coroutine
            // until they finish, so the view updates below run afterwards in the launching scope.
            val result = async(Dispatchers.IO) {
                // Stays null when there is no body, the body is empty or any exception is thrown,
                // so null covers both failure and no data.
                var list: List<GameItemData>? = null
                val token = UserSession.currentUser.token
                try {
                    val response = HttpClientHolder.getInstance().get("https://api.example/app/app_getcollected_api.php?token=$token")
                    response.body?.string()?.takeIf { it.isNotEmpty() }?.let { json ->
                        list = CommentRepository.gson().fromJson(json, GameItemListTypeToken().type)
                    }
                } catch (e: Exception) {
                    // The exception is only logged, and the load continues with a null result.
                    e.printStackTrace()
                }
                list
            }.await()

            // On failure the empty-state text is shown, but the adapter keeps whatever items it
            // already had.
            if (result == null) {
                findViewById<TextView>(R.id.tv_no_collection).visibility = android.view.View.VISIBLE
            } else {
                // An empty list also shows the empty-state text, and the adapter is still replaced
                // with it, clearing old items.
                findViewById<TextView>(R.id.tv_no_collection).visibility = if (result.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
                val rv = findViewById<RecyclerView>(R.id.rv_collection)
                (rv.adapter as GameListAdapter?)?.setItems(result)
            }
            // Reached on both branches, so a pull-to-refresh spinner stops whether or not data
            // arrived.
            findViewById<SwipeRefreshLayout>(R.id.srl_collection).isRefreshing = false
        }
    }

    /**
     * Closes with the slide_out_right exit animation and no enter animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.slide_out_right)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so the list reloads whether the started screen succeeded or
        // was cancelled.
        if (requestCode == 12345) {
            loadCollection()
        }
    }
}
