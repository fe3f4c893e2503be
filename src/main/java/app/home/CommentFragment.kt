/*
 * Shows a paged list of comments for the game on the detail page. onDelayedLoad gets the game item
 * from the hosting DetailPageActivity and fetches page 1 into mFirstPageData. loadData builds the
 * adapter and the XRecyclerView only after that field has been set. Swipe refreshes, refreshData
 * calls and OK results from opened screens all call the XRecyclerView's refreshData; its refresh
 * listener reruns onDelayedLoad and replaces the list. Pages hold up to 10 comments, and a shorter
 * page marks the last one.
 */
package app.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.LateInitFragment
import app.game.ui.CommentAdapter
import app.ui.user.listeners.UserSession
import app.widget.CommentReplyPopup
import app.widget.DividerItemDecoration
import cn.droidlover.xrecyclerview.XRecyclerView
import com.tordaro.install.R
import com.tordaro.install.data.GameCommentData
import com.tordaro.install.data.GameItemData
import com.tordaro.install.data.SimpleUserInfo
import com.tordaro.install.ui.home.CommentDetailActivity
import com.tordaro.install.ui.home.DetailPageActivity
import app.util.FileArchiveUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import cn.droidlover.xrecyclerview.SimpleLoadMoreFooter
import androidx.recyclerview.widget.RecyclerView

class CommentFragment : LateInitFragment() {

    /**
     * Read from the fragment arguments in onCreateView, but applied to the view only in loadData.
     * Until then the view keeps the ARGUMENT_NOT_INIT_HEIGHT height.
     */
    var containerHeight = 0
    lateinit var mGameItemData : GameItemData

    /**
     * Assigned only when a fetch returns a non-null list. loadData and refreshData check
     * isInitialized to tell whether any page has loaded yet.
     */
    lateinit var mFirstPageData: List<GameCommentData>

    /**
     * Called on Dispatchers.IO by its callers, so loading the game item is switched to the main
     * thread. The cast throws if the fragment is hosted by any other activity.
     */
    override suspend fun onDelayedLoad() {
        val detailActivity = activity as DetailPageActivity
        mGameItemData = withContext(Dispatchers.Main) {
            detailActivity.loadGameItem()
        }
        // guests and expired logins load comments without a token
        val session = if (UserSession.isGuest()) {null}
        else if (UserSession.isLoginExpired()) {null}
        else {UserSession.currentUser.token}

        // On a null result the early return leaves mFirstPageData unchanged. A failed refresh
        // therefore shows the earlier first page again, or keeps the field uninitialized.
        mFirstPageData = CommentRepository.fetchComments(mGameItemData.id, 1, session) ?: return
    }

    /**
     * A null replyTo replies to the comment itself, while a SimpleUserInfo targets one reply's
     * author. The success callback is attached after the popup is shown.
     */
    private fun showReplyPopup(commentData: GameCommentData, replyTo: SimpleUserInfo?) {
        val replyPopup = CommentReplyPopup(activity!!, commentData, replyTo, scope)
        replyPopup.showAtLocation(view!!, Gravity.BOTTOM, 0, 0)
        replyPopup.onSuccess = RefreshCommentsAction(this)
    }

    /**
     * Does nothing until onDelayedLoad has stored a first page, so a failed first fetch leaves the
     * list unbuilt.
     */
    override fun loadData() {
        if (!this::mFirstPageData.isInitialized) {
            return
        }

        // init adapters
        requireView().findViewById<TextView>(R.id.tv_no_comment).visibility = View.GONE // hide no comment hint
        // Replaces the placeholder height from onCreateView with containerHeight.
        view?.let {
            it.layoutParams = it.layoutParams.apply {
                height = containerHeight
            }
        }

        val xrv = requireView().findViewById<XRecyclerView>(R.id.xrv_comment)
        val commentAdapter = CommentAdapter(xrv.context).apply {
            setHasStableIds(true)
            // Each click callback first goes through loginFragmentIfNeeded and acts only when it
            // returns true.
            onCommentClick = { data, _ -> if ( UserSession.loginFragmentIfNeeded(fragment = this@CommentFragment)) showReplyPopup(data, null) }
            onCommentReplyClick = { data, _ -> if ( UserSession.loginFragmentIfNeeded(fragment = this@CommentFragment)) {
                // The comment is handed to CommentDetailActivity through a static field, not the
                // Intent. Request code 12000 is matched in onActivityResult.
                CommentDetailActivity.COMMENT_DATA = data
                this@CommentFragment.startActivityForResult(Intent(this@CommentFragment.context, CommentDetailActivity::class.java), 12000)
                this@CommentFragment.activity?.overridePendingTransition(R.anim.comment_detail_enter, R.anim.comment_detail_exit)
            } }
            onReplyPreviewClick = { data, replyData -> if ( UserSession.loginFragmentIfNeeded(fragment = this@CommentFragment)) showReplyPopup(data, replyData.userInfo) }
            onLikeClick = { commentData, iv ->
                if ( UserSession.loginFragmentIfNeeded(fragment = this@CommentFragment)){
                    // The like flag and icon change at once, before likeComment runs on IO with a
                    // holder for this adapter.
                    commentData.isLiked = !commentData.isLiked
                    iv.setImageResource(if (commentData.isLiked) R.drawable.liked else R.drawable.like)
                    scope.launch(Dispatchers.IO) { likeComment(AdapterHolder(this@apply), commentData) }
                }
            }
        }
        xrv.apply {
            setAdapter(commentAdapter)
            onRefreshAndLoadMoreListener = object : XRecyclerView.OnRefreshAndLoadMoreListener {
                override fun onRefresh() {
                    scope.launch {
                        val refreshJob = launch(Dispatchers.IO) { onDelayedLoad() }
                        refreshJob.join()
                        // Only a non-empty first page replaces the adapter items. An empty one
                        // just limits paging to page 1.
                        if (mFirstPageData.isEmpty()) {
                            setPage(1, 1)
                        } else {
                            commentAdapter.replaceItems(mFirstPageData)
                            // For example, 7 comments give setPage(1, 1), which stops paging. 10
                            // comments give setPage(1, 999), so page 2 can be requested.
                            setPage(1, if (mFirstPageData.size < 10) 1 else 999)
                        }
                        commentAdapter.notifyDataSetChanged()
                        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_comment).isRefreshing = false
                    }
                }

                override fun onLoadMore(page: Int) {
                    scope.launch {
                        val commentsGot = scope.async(Dispatchers.IO) {
                            // Uses the same token rule as onDelayedLoad: guests and expired logins
                            // send null.
                            val session = if (UserSession.isGuest()) {null}
                            else if (UserSession.isLoginExpired()) {null}
                            else {UserSession.currentUser.token}

                            CommentRepository.fetchComments(mGameItemData.id, page, session)
                        }.await()

                        // A null or empty page sets both arguments to the previous page number, so
                        // paging stops at the last page that returned data. For example, an empty
                        // page 3 calls setPage(2, 2).
                        if (!commentsGot.isNullOrEmpty()) {
                            commentAdapter.addItems(commentsGot) // load to list
                            // A short page (under 10 comments) marks it as the last page. A full
                            // page passes 999 so the next page can still be requested.
                            setPage(
                                page, if (commentsGot.size < 10) page else 999
                            )
                        } else {
                            setPage(
                                (page - 1), (page - 1)
                            )
                        }
                        commentAdapter.notifyDataSetChanged()
                        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_comment).isRefreshing = false
                    }
                }
            }

            // Sets up pull-to-refresh, a 3 dp gray divider between items, a vertical layout and a
            // load-more footer before the first page is shown.
            changeRefreshEnableState(true)
            val hDivideLine = DividerItemDecoration(
                FileArchiveUtils.dpToPx(context, 3f).toInt(), 0, includeFirst = false, includeLast = false,
                color = xrv.resources.getColor(R.color.divideLineGray)
            )
            addItemDecoration(hDivideLine)
            verticalLayoutManager(context)

            val loadMoreView = SimpleLoadMoreFooter(context)
            setLoadMoreView(loadMoreView)
            setLoadMoreUIHandler(loadMoreView)

            // Fills the list with the first page 100 ms after this setup, using the same page-size
            // rule as onRefresh.
            postDelayed({
                commentAdapter.replaceItems(mFirstPageData)
                setPage(1, if (mFirstPageData.size < 10) 1 else 999)
            }, 100)

            // Sends the swipe gesture to the XRecyclerView's refreshData.
            requireView().findViewById<SwipeRefreshLayout>(R.id.srl_comment).setOnRefreshListener {
                requireView().findViewById<XRecyclerView>(R.id.xrv_comment).refreshData()
            }
        }
    }

    /**
     * Turns the spinner on first. If a page has already loaded, the refresh is delegated at once.
     * Otherwise it loads on IO, builds the list with loadData, then triggers the list refresh on
     * the main thread.
     */
    override fun refreshData() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_comment).isRefreshing = true

        if (this::mFirstPageData.isInitialized) {
            requireView().findViewById<XRecyclerView>(R.id.xrv_comment).refreshData()
        } else {
            scope.launch {
                val loadJob = launch(Dispatchers.IO) { onDelayedLoad() }
                loadJob.join()
                loadData()
                launch(Dispatchers.Main) {
                    requireView().findViewById<XRecyclerView>(R.id.xrv_comment).refreshData()
                }
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Either request code counts. RESULT_OK reloads the comments, and any other result only
        // rebinds the current items without fetching.
        if ((requestCode == 12000) || (requestCode == 33333)) {
            if (resultCode == Activity.RESULT_OK) {
                requireView().findViewById<XRecyclerView>(R.id.xrv_comment).refreshData()
            } else {
                requireView().findViewById<XRecyclerView>(R.id.xrv_comment).adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Missing arguments give a height of 0. The inflated view starts at ARGUMENT_NOT_INIT_HEIGHT
     * until loadData applies containerHeight.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // inflate layout
        containerHeight = arguments?.getInt("ARGUMENT_HEIGHT") ?: 0
        val viewPagerPageHeight = arguments?.getInt("ARGUMENT_NOT_INIT_HEIGHT") ?: 0
        val v = inflater.inflate(R.layout.layout_content_comment, container, false)
        v.layoutParams = v.layoutParams.apply { height = viewPagerPageHeight }
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Wraps the adapter that is passed with a comment to likeComment.
     */
    class AdapterHolder(val adapter: RecyclerView.Adapter<*>)
}
