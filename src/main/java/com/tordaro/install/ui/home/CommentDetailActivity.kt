/*
 * Shows one game comment in detail, read from the shared COMMENT_DATA, and loads its replies in
 * pages below it. onCreate fills the header views from COMMENT_DATA and wires the back, reply,
 * like, see-more and pull-to-refresh controls. It then calls loadComments for the first page.
 * loadComments fetches one page of replies off the main thread, adds a text row and a time row per
 * reply to ll_reply_preview, and stops the refresh spinner. The page field holds the next page to
 * request, and loadJob stops a second load from starting while one is running.
 */
package com.tordaro.install.ui.home

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.ScopedActivity
import app.home.CommentRepository
import app.home.CommentLikeListener
import app.home.CommentRefreshListener
import app.home.CommentReplyListTypeToken
import app.home.ResetReplyPreview
import app.net.HttpClientHolder
import app.util.TimeUtils
import app.widget.CommentReplyPopup
import com.tordaro.install.R
import com.tordaro.install.data.CommentReplyData
import com.tordaro.install.data.GameCommentData
import com.tordaro.install.data.SimpleUserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import common.ext.dpToPx
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CommentDetailActivity : ScopedActivity() {

    companion object {
        /**
         * Static and lateinit, so it must be assigned before this activity is created; otherwise
         * the first read in onCreate throws UninitializedPropertyAccessException.
         */
        lateinit var COMMENT_DATA: GameCommentData

        /**
         * Opens the reply popup at the bottom of rl_root for COMMENT_DATA, with user as the person
         * being replied to; the activity is passed both as the context and as a further argument.
         */
        @JvmStatic
        fun showReplyPopup(context: CommentDetailActivity, user: SimpleUserInfo) {
            val popup = CommentReplyPopup(context, COMMENT_DATA, user, context)
            val root = context.findViewById<RelativeLayout>(R.id.rl_root)
            popup.showAtLocation(root, Gravity.BOTTOM, 0, 0)
            // The success callback is assigned only after the popup is already showing.
            popup.onSuccess = ResetReplyPreview(context)
        }
    }

    /**
     * Set to 12dp in pixels in onCreate, before the first loadComments call, and used for the
     * padding and margins of every reply row.
     */
    var paddingPx = 0
    var loadJob: Job? = null

    /**
     * Used only in onCreate on the main thread, so SimpleDateFormat's lack of thread safety does
     * not come into play here.
     */
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    /**
     * Next page to request. Callers pass page++, so the first load in onCreate asks for page 1 and
     * leaves page at 2.
     */
    @JvmField
    var page = 1

    fun loadComments(page: Int) {
        // Any call made while a load is still running returns without fetching, so at most one
        // request is in flight.
        if (loadJob?.isActive == true) return
        loadJob = launch {
            // The network call and JSON parsing run on the IO dispatcher, and the result is
            // awaited back in the activity's scope for the view work below.
            val replies = async(Dispatchers.IO) {
                try {
                    val url =
                        "https://stats.example/app/app_getcomments_api.php?gameid=${COMMENT_DATA.gameId}&commentid=${COMMENT_DATA.commentId}&page=$page"
                    val body = HttpClientHolder.getInstance().get(url).body
                    val content = body?.string()
                    if (!content.isNullOrEmpty()) {
                        // A type token is needed so Gson can build a List of CommentReplyData
                        // despite generic type erasure.
                        return@async CommentRepository.gson()
                            .fromJson<List<CommentReplyData>>(content, CommentReplyListTypeToken().type)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Reached for an empty or missing body and for any exception, so failures look the
                // same as an empty page to the code below.
                return@async null
            }.await()
            if (!replies.isNullOrEmpty()) {
                replies.forEach {
                    // New rows are appended, so each page lands after the earlier ones and nothing
                    // is cleared here.
                    val replyPreviewLayout = findViewById<LinearLayout>(R.id.ll_reply_preview)
                    val replyItem = TextView(this@CommentDetailActivity).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            topMargin = paddingPx
                        }
                        textSize = 12f
                        setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
                        setBackgroundResource(R.drawable.mine_recyclerview)
                        // Builds "author, separator, target, content". For example, author "Ann"
                        // replying to "Bo" gives spans 0..3 for Ann and 7..9 for Bo (3 + 4 = 7, 7
                        // + 2 = 9). With no target, the author is followed by two spaces before
                        // the content.
                        text = SpannableString(
                            it.userInfo.nickname + (it.replyTo?.let { user -> " 回复 ${user.nickname}" }
                                ?: " ") + " ${it.content}"
                        ).apply {
                            // Marks the author's name bold and black, starting at index 0 and
                            // running for the nickname's length.
                            setSpan(
                                StyleSpan(Typeface.BOLD),
                                0,
                                it.userInfo.nickname.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            setSpan(
                                ForegroundColorSpan(Color.BLACK),
                                0,
                                it.userInfo.nickname.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            if (it.replyTo != null) {
                                // the reply target's nickname starts after the four-character " 回复 " separator
                                setSpan(
                                    StyleSpan(Typeface.BOLD),
                                    it.userInfo.nickname.length + 4,
                                    it.userInfo.nickname.length + 4 + it.replyTo.nickname.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                setSpan(
                                    ForegroundColorSpan(Color.BLACK),
                                    it.userInfo.nickname.length + 4,
                                    it.userInfo.nickname.length + 4 + it.replyTo.nickname.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }
                        }
                        // Tapping a row opens the reply popup aimed at that row's author, not at
                        // the main comment's author.
                        setOnClickListener { _ ->
                            showReplyPopup(this@CommentDetailActivity, it.userInfo)
                        }
                    }
                    replyPreviewLayout.addView(replyItem)
                    // A separate right-aligned row under each reply, so each reply adds two
                    // children to ll_reply_preview.
                    val timeText = TextView(this@CommentDetailActivity).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            gravity = Gravity.END
                            marginEnd = paddingPx
                        }
                        textSize = 10f
                        // Reply times are in seconds and are turned into milliseconds before
                        // formatting.
                        text = TimeUtils.formatRelativeTime(it.time.times(1000L))
                    }
                    replyPreviewLayout.addView(timeText)
                }
                findViewById<ScrollView>(R.id.sv_comment).let {
                    // The scroll is posted so it runs after the new rows are laid out, letting
                    // the content's bottom include them.
                    it.post {
                        it.smoothScrollTo(0, it.getChildAt(0).getBottom())
                    }
                }
                // Shown again whenever a page returns rows, since the see-more click hid it.
                findViewById<TextView>(R.id.tv_see_more).visibility = View.VISIBLE
            } else if (page != 1) {
                // Only reached for an empty or failed page after the first; an empty first page
                // shows no toast and leaves see-more as it was.
                Toast.makeText(this@CommentDetailActivity, "没有更多消息了", Toast.LENGTH_LONG).show()
                findViewById<TextView>(R.id.tv_see_more).visibility = View.GONE
            }
            // Runs for every outcome, so the pull-to-refresh spinner stops whether or not rows
            // came back.
            findViewById<SwipeRefreshLayout>(R.id.srl_comment).isRefreshing = false
        }
    }

    /**
     * Every finish slides the screen out to the right with no enter animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment_detail)
        // Converted here because pixel density is only known through a context.
        paddingPx = this@CommentDetailActivity.dpToPx(12f).toInt()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
            overridePendingTransition(0, R.anim.slide_out_right)
        }
        findViewById<TextView>(R.id.tv_name).apply { text = COMMENT_DATA.userInfo.nickname }
        findViewById<TextView>(R.id.tv_time).apply {
            // The comment time is in seconds, multiplied by 1000 for Date, and shown as a full
            // date and time rather than a relative one.
            text = timeFormat.format(Date(COMMENT_DATA.time * 1000))
        }
        findViewById<TextView>(R.id.tv_content).apply { text = COMMENT_DATA.content }
        findViewById<ImageView>(R.id.iv_like).apply {
            setImageResource(
                if (COMMENT_DATA.isLiked) R.mipmap.ic_liked_action else R.mipmap.ic_like_action
            )
        }
        findViewById<TextView>(R.id.tv_like_count).apply {
            text = COMMENT_DATA.likeCount.toString()
        }
        findViewById<TextView>(R.id.tv_reply_count).apply {
            text = COMMENT_DATA.replyCount.toString()
        }
        findViewById<TextView>(R.id.tv_see_more).setOnClickListener {
            // Hidden right away so repeated taps cannot ask for more pages; loadComments shows it
            // again if the page has rows.
            findViewById<TextView>(R.id.tv_see_more).visibility = View.GONE
            // Requests the current page and moves page on by one, even if the loadJob guard then
            // skips the request.
            loadComments(page++)
        }
        findViewById<ImageView>(R.id.iv_reply).setOnClickListener {
            showReplyPopup(this@CommentDetailActivity, COMMENT_DATA.userInfo)
        }
        // The like and refresh listeners get the activity itself as their argument.
        findViewById<ImageView>(R.id.iv_like).setOnClickListener(CommentLikeListener(this))
        findViewById<SwipeRefreshLayout>(R.id.srl_comment).setOnRefreshListener(
            CommentRefreshListener(
                this
            )
        )
        // Loads page 1 and leaves page at 2 for the first see-more tap.
        loadComments(page++)
    }
}
