/*
 * Shows the user's subscribed games, following the same flow as the collection screen with its own
 * endpoint, views and handlers. onCreate builds the adapter with size display hidden, the divider
 * and swipe-to-refresh, then posts a SubscribeRunnable to the UI thread. loadSubscriptions fetches
 * and parses on the IO dispatcher, then updates the views once the result is back. The job field
 * prevents overlapping loads, and request code 12345 reloads.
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
import app.ui.user.listeners.SubscribeItemHandler
import app.ui.user.listeners.SubscribeItemOpener
import app.ui.user.listeners.SubscribeRunnable
import app.ui.user.listeners.UserSession
import app.widget.DividerItemDecoration
import com.tordaro.install.R
import com.tordaro.install.data.GameItemData
import app.util.FileArchiveUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class MySubscribeActivity : ScopedActivity() {

    /**
     * Current load; while it is active, further loadSubscriptions calls return without doing
     * anything.
     */
    var job: Job? = null
    var pendingJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_subscribe)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        val rv = findViewById<RecyclerView>(R.id.rv_subscribe)
        val adapter = GameListAdapter()
        // Set before the adapter is attached, so rows are bound without the size field from the
        // start.
        adapter.hideSize = true
        adapter.onItemClick = SubscribeItemOpener(this)
        adapter.onDeleteClick = SubscribeItemHandler(this)
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // One dp in pixels, truncated, e.g. 3.0 density gives a 3px line.
        rv.addItemDecoration(DividerItemDecoration(
            FileArchiveUtils.dpToPx(rv.context, 1f).toInt(),
            0,
            false,
            true,
            rv.resources.getColor(R.color.divideLineGray)
        ))

        // A refresh during an active load is ignored, and that load clears the spinner.
        findViewById<SwipeRefreshLayout>(R.id.srl_subscribe).setOnRefreshListener {
            loadSubscriptions()
        }

        // Initial load is posted to the UI thread
        runOnUiThread(SubscribeRunnable(this))
    }

    fun loadSubscriptions() {
        // Skip while a previous load is still running
        if (job?.isActive == true) return
        job = launch {
            // Parsing and the request happen on Dispatchers.IO; the coroutine resumes after await
            // to touch views.
            val result = async(Dispatchers.IO) {
                // Remains null on a missing or empty body or on any exception.
                var list: List<GameItemData>? = null
                val token = UserSession.currentUser.token
                try {
                    val response = HttpClientHolder.getInstance().get("https://api.example/app/app_getsubscribe_api.php?token=$token")
                    response.body?.string()?.takeIf { it.isNotEmpty() }?.let { json ->
                        list = CommentRepository.gson().fromJson(json, GameItemListTypeToken().type)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                list
            }.await()

            // The empty-state text appears only when the result is null.
            if (result == null) {
                findViewById<TextView>(R.id.tv_no_subscribe).visibility = android.view.View.VISIBLE
            } else {
                // Any non-null list hides the empty-state text, so an empty list shows neither
                // rows nor the message.
                findViewById<TextView>(R.id.tv_no_subscribe).visibility = android.view.View.GONE
                val rv = findViewById<RecyclerView>(R.id.rv_subscribe)
                (rv.adapter as GameListAdapter?)?.setItems(result)
            }
            // Runs after either branch, ending the pull-to-refresh indicator.
            findViewById<SwipeRefreshLayout>(R.id.srl_subscribe).isRefreshing = false
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.slide_out_right)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code with request code 12345 reloads the list.
        if (requestCode == 12345) {
            loadSubscriptions()
        }
    }
}
