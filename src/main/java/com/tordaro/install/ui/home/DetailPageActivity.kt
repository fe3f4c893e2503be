/*
 * Game detail screen: it reads the game from the intent, fills the header, and hosts a two-tab
 * pager with a tab indicator. The install button's label and its click both follow the download
 * task that DownloadTaskManager holds for the game's path; a game without a path instead offers a
 * reserve toggle backed by CommentRepository.subscribeGame. While resumed, the screen is the
 * manager's listener and relabels the button on start, finish and error events. Results from other
 * screens refresh one of the tabs or the button, or retry pending installs once unknown-source
 * installs are allowed.
 */
package com.tordaro.install.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentStatePagerAdapter
import app.base.LateInitFragment
import app.base.ScopedActivity
import app.download.JobListener
import app.download.task.DownloadTaskManager
import app.home.ActionBarVisibilityListener
import app.home.CommentFragment
import app.home.CommentRepository
import app.home.CollectClickListener
import app.home.DetailFragmentAdapter
import app.home.DetailTabAdapter
import app.home.FragmentPageListener
import app.home.GameDetailFragment
import app.home.InitialPageLoader
import app.home.GameItemLoader
import app.home.loadAdAfterDelay
import app.net.GameUtils
import app.ui.user.listeners.UserSession
import com.bumptech.glide.Glide
import com.tordaro.install.R
import com.tordaro.install.data.GameItemData
import com.tordaro.install.widget.AutoHeightViewPager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import unnamed.DetailPageClickListener

/** Game detail page: tab 0 details, tab 1 comments; the game comes in the extra "data". */
class DetailPageActivity : ScopedActivity() {

    companion object {
        @JvmField
        var shareText: String? = null

        /**
         * The "data" extra is required: if it is missing, !! throws, so callers should open the
         * page through start() or put the extra themselves.
         */
        @JvmStatic
        fun getData(activity: DetailPageActivity): GameItemData = activity.intent.getParcelableExtra("data")!!

        /**
         * From an activity, a non-negative requestCode starts for a result, and the slide
         * animation is applied; any other context needs FLAG_ACTIVITY_NEW_TASK because it has no
         * task for the new activity to join.
         */
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, data: GameItemData, requestCode: Int = -1) {
            val intent = Intent(context, DetailPageActivity::class.java).putExtra("data", data)
            if (context is Activity) {
                if (requestCode >= 0) context.startActivityForResult(intent, requestCode) else context.startActivity(intent)
                context.overridePendingTransition(R.anim.slide_in_right, R.anim.push_out_left)
            } else {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }

    /**
     * Reads the intent extra again on every access; mData holds the value taken in onCreate.
     */
    val data: GameItemData get() = getData(this)
    var mData: GameItemData? = null
    /**
     * Set from the "refresh" extra and true when that extra is absent.
     */
    var shouldRefresh = true
    var refreshing = false
    var collectJob: Job? = null
    /**
     * Starts false, so a game without a path reads 预约 until setReserved changes it.
     */
    private var reserved = false
    /**
     * Index 0 is the detail fragment and index 1 the comment fragment; onActivityResult depends on
     * this order.
     */
    lateinit var fragmentList: List<LateInitFragment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_page)
        mData = data
        shouldRefresh = intent.getBooleanExtra("refresh", true)
        val pageHeight = resources.displayMetrics.heightPixels
        // Both fragments receive the full screen height under both height arguments.
        fragmentList = listOf(GameDetailFragment(), CommentFragment()).onEach {
            it.arguments = Bundle().apply {
                putInt("ARGUMENT_NOT_INIT_HEIGHT", pageHeight)
                putInt("ARGUMENT_HEIGHT", pageHeight)
            }
        }
        bindDetails()
        updateInstallButton()
        val pager = findViewById<AutoHeightViewPager>(R.id.vp_detail)
        // With this behaviour only the visible tab's fragment is resumed; the other tab's fragment
        // stays started.
        pager.adapter = DetailFragmentAdapter(this, supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        pager.addOnPageChangeListener(ActionBarVisibilityListener(this))
        pager.addOnPageChangeListener(FragmentPageListener(this))
        // post runs InitialPageLoader on the main thread after onCreate returns and the pager is
        // attached.
        pager.post(InitialPageLoader(this))
        val navigator = CommonNavigator(this)
        // The tab titles mean details and comments, in the same order as fragmentList.
        navigator.adapter = DetailTabAdapter(arrayOf("详情", "评论"), this)
        val indicator = findViewById<MagicIndicator>(R.id.mi_detail)
        indicator.navigator = navigator
        ViewPagerHelper.bind(indicator, pager)
        // One listener class serves five icons, told apart by the index 0 to 4.
        findViewById<View>(R.id.iv_back).setOnClickListener(DetailPageClickListener(0, this))
        findViewById<View>(R.id.iv_search).setOnClickListener(DetailPageClickListener(1, this))
        findViewById<View>(R.id.iv_download).setOnClickListener(DetailPageClickListener(2, this))
        findViewById<View>(R.id.iv_comment).setOnClickListener(DetailPageClickListener(3, this))
        findViewById<View>(R.id.iv_share).setOnClickListener(DetailPageClickListener(4, this))
        findViewById<View>(R.id.iv_collection).setOnClickListener(CollectClickListener(this))
        findViewById<View>(R.id.tv_install).setOnClickListener { onInstallClick() }
        // Runs only when the "ad" extra is true, in this activity's coroutine scope.
        if (intent.getBooleanExtra("ad", false)) launch { loadAdAfterDelay() }
    }

    fun bindDetails() {
        val item = data
        Glide.with(this).load(item.icon).into(findViewById<ImageView>(R.id.iv_game_icon))
        findViewById<TextView>(R.id.tv_game_name).text = item.name
        findViewById<TextView>(R.id.tv_game_type).text = item.type
        findViewById<TextView>(R.id.tv_game_size).text = GameUtils.formatSize(item.size)
        val tags = findViewById<LinearLayout>(R.id.ll_tags)
        tags.removeAllViews()
        // Tags come as one comma-separated string; removeAllViews above keeps a rebind from
        // duplicating chips, and blank pieces are skipped, so "RPG,,Online," yields two tags.
        for (tag in item.tags.split(",")) {
            if (tag.isBlank()) continue
            tags.addView(TextView(this).apply {
                text = tag
                textSize = 10f
                setPadding(8, 2, 8, 2)
                setBackgroundResource(R.drawable.bk_game_tag)
            })
        }
    }

    /** Same labels as the game lists: 下载, 暂停, 继续, 安装, 安装中, 已安装; no path: 预约. */
    fun updateInstallButton() {
        val item = data
        // No lookup for games without a path; otherwise the task is matched by the game's path.
        val task = if (item.path.isNullOrBlank()) null else DownloadTaskManager.getInstance().findByUrl(item.path)
        findViewById<TextView>(R.id.tv_install).text = when {
            item.path.isNullOrBlank() -> if (reserved) "已预约" else "预约"
            task == null -> "下载"
            else -> when (task.downtype) {
                1 -> "暂停"
                2 -> "继续"
                3 -> "安装"
                4 -> "安装中"
                5 -> "已安装"
                else -> "下载"
            }
        }
    }

    private fun onInstallClick() {
        val game = data
        if (game.path.isNullOrBlank()) {
            toggleReserve()
            return
        }
        val manager = DownloadTaskManager.getInstance()
        val task = manager.findByUrl(game.path)
        if (task == null) {
            val message = manager.addTask(null, game.toDownloadData())
            if (!message.isNullOrEmpty()) Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        } else if (task.downtype >= 3 && task.filepath.isNotEmpty()) {
            manager.installTask(this, task)
        } else when (task.downtype) {
            1 -> manager.pauseTask(game.path)
            2 -> manager.resumeTask(game.path)
        }
        // Relabels at once; later changes arrive through the listener set in onResume.
        updateInstallButton()
    }

    private fun toggleReserve() {
        // The subscribe request needs the current user's token, so nothing is sent unless
        // loginActivityIfNeeded returns true.
        if (!UserSession.loginActivityIfNeeded(this)) return
        launch {
            // The request runs on Dispatchers.IO; the toast and button update resume in the
            // launching coroutine.
            val result = withContext(Dispatchers.IO) {
                CommentRepository.subscribeGame(UserSession.currentUser.token, data.id)
            }
            Toast.makeText(this@DetailPageActivity, result.msg, Toast.LENGTH_LONG).show()
            // Status "1" marks the game reserved and "2" clears it; "3" logs the user out and asks
            // for login again; any other status only shows the message.
            when (result.status) {
                "1" -> setReserved(true)
                "2" -> setReserved(false)
                "3" -> {
                    UserSession.logout(this@DetailPageActivity)
                    UserSession.loginActivityIfNeeded(this@DetailPageActivity)
                }
            }
        }
    }

    /**
     * Only swaps the icon; no collected flag is kept here.
     */
    fun setCollected(collected: Boolean) {
        findViewById<ImageView>(R.id.iv_collection)
            .setImageResource(if (collected) R.drawable.ic_collected else R.drawable.ic_collect)
    }

    /**
     * Changes the visible label only for games without a path.
     */
    fun setReserved(value: Boolean) {
        reserved = value
        updateInstallButton()
    }

    /**
     * Throws if the loader returns null.
     */
    suspend fun loadGameItem(): GameItemData = GameItemLoader(this).load()!!

    // Like the lists, the page takes the download events while it is shown.
    override fun onResume() {
        super.onResume()
        // The assignment replaces any listener set earlier. The url is not compared, so an event
        // from any task recomputes this game's label, and progress events are ignored because the
        // label shows no progress.
        DownloadTaskManager.getInstance().listener = object : JobListener {
            override fun onStart(url: String?) = updateInstallButton()
            override fun onFinish(url: String?) = updateInstallButton()
            override fun onProgress(url: String?, total: Long, bytes: Float) {}
            override fun onError(url: String?, msg: String?) = updateInstallButton()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The comment tab is refreshed only when the result is RESULT_OK.
            11001 -> if (resultCode == RESULT_OK) fragmentList[1].refreshData()
            11000 -> updateInstallButton()
            // The permission is checked again instead of trusting resultCode; when it is granted,
            // every pending install path is installed along with its OBB paths.
            20000 -> if (packageManager.canRequestPackageInstalls()) {
                val manager = DownloadTaskManager.getInstance()
                manager.getInstallPaths().forEach { (path, obbPaths) -> manager.installFile(this, path, obbPaths) }
            } else {
                Toast.makeText(this, "安装失败，缺少安装未知来源应用权限", Toast.LENGTH_LONG).show()
            }
            // The detail tab refreshes only if it has already loaded once.
            33333 -> if (resultCode == RESULT_OK && fragmentList[0].loaded) fragmentList[0].refreshData()
        }
    }
}
