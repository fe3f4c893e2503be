/*
 * Shows the home game groups as tabs above a ViewPager, with each page a vertical list of one
 * group's games. loadData and refreshData read the groups from HomeRepository, build every page
 * with createPagerAdapter, and bind the tab strip in setupIndicator. Download state reaches the
 * rows in two ways. The loader listener updates one row per task event, and refreshDownloadStatus
 * rewrites every item's status from the stored task list. Download buttons go to
 * handleDownloadClick, which starts, installs, pauses or resumes through DownloadTaskManager.
 */
package app.home

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.ads.reward.RewardAdManager
import app.base.LateInitFragment
import app.download.JobListener
import app.download.task.DownloadTaskManager
import app.game.ui.CategoryGameListAdapter
import app.net.GameUtils
import app.net.SearchTask
import app.thread.ThreadPools
import app.util.FileArchiveUtils
import app.widget.DividerItemDecoration
import com.tordaro.install.R
import com.tordaro.install.data.GameItemData
import com.tordaro.install.data.HomeGameData
import com.tordaro.install.data.downloaddata
import com.tordaro.install.ui.home.DetailPageActivity
import com.tordaro.install.widget.HorizontalDragFixSwipeRefreshLayout
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import java.util.concurrent.Executors

open class GameCategoryFragment : LateInitFragment() {
    /**
     * Index i in this list is also the index of its page in the pager and of its adapter in
     * recyclerAdapters.
     */
    protected lateinit var gameData: List<HomeGameData>
    /**
     * Holds one adapter per page, in gameData order, and is cleared and refilled on every
     * createPagerAdapter call.
     */
    private val recyclerAdapters = mutableListOf<CategoryGameListAdapter>()

    /**
     * Only error and finish events change rows; start and progress events are ignored.
     */
    override val loader = object : JobListener {
        override fun onError(url: String?, msg: String?) = showTaskState(url)

        // The row takes its task's state: paused after an error, downloaded after a finish.
        fun showTaskState(url: String?) {
            // Download events can arrive before loadData has run, so nothing is touched until the
            // groups exist.
            if (!::gameData.isInitialized) return
            // Groups are scanned in order and the loop returns after the first match, so if a path
            // appears in groups 0 and 2 only the group 0 row is updated.
            for (i in 0 until gameData.size) {
                val list = gameData[i].data
                val item = list.firstOrNull {
                    it.path == url
                }?: continue
                // If the manager no longer has a task for this url, the status falls back to 0.
                item.status = DownloadTaskManager.getInstance().findByUrl(url)?.downtype ?: 0
                // Uses the same index i for the adapter; createPagerAdapter keeps recyclerAdapters
                // lined up with gameData.
                recyclerAdapters[i].notifyItemChanged(list.indexOf(item))
                return
            }
        }
        override fun onStart(url: String?) {

        }

        override fun onFinish(url: String?) = showTaskState(url)

        override fun onProgress(url: String?, total: Long, bytes: Float) {


        }
    }

    override fun loadData() {
        // The !! throws if the repository holds no game data when this runs.
        gameData = HomeRepository.homeInfo.gameData!!
        val pager = requireView().findViewById<ViewPager>(R.id.vp_game)
        // 设置适配器
        pager.adapter = createPagerAdapter(gameData)
        // 设置Indicator
        setupIndicator()

        val srlBody = requireView().findViewById<HorizontalDragFixSwipeRefreshLayout>(R.id.srl_body)
        // A pull-down reloads only the GAME section; the layout is looked up again inside the
        // callback rather than captured.
        srlBody.setOnRefreshListener {
            HomeRepository.loadSection(scope, HomeRepository.HomeSection.GAME) { success ->
                val layout = requireView().findViewById<HorizontalDragFixSwipeRefreshLayout>(R.id.srl_body)
                layout.isRefreshing = false
                if (success) {
                    refreshData()
                } else {
                    Toast.makeText(context,"网络错误", Toast.LENGTH_LONG).show()
                }
            }
        }



        // Runs after the pages exist so that notifyDataSetChanged reaches the new adapters.
        refreshDownloadStatus()


    }

    override fun onUserVisibilityChanged(isVisibleToUser: Boolean) {

        // Re-syncs statuses each time the tab is shown, picking up task changes made while it was
        // hidden.
        if (isVisibleToUser) {
            refreshDownloadStatus()
        }
    }

    override fun refreshData() {
        // Replaces the groups and rebuilds the tabs and pages from scratch. The new adapters
        // replace the old ones in recyclerAdapters.
        gameData = HomeRepository.homeInfo.gameData!!
        setupIndicator()

        val pager = requireView().findViewById<ViewPager>(R.id.vp_game)
        // Builds the adapter after setupIndicator here, while loadData builds it before; both
        // calls read the same gameData.
        pager.adapter = createPagerAdapter(gameData)
        refreshDownloadStatus()
    }

    // 创建适配器
    protected fun createPagerAdapter(pagerData: List<HomeGameData>): PagerAdapter {
        // All pages are built up front and kept; the PagerAdapter below only attaches and detaches
        // these views.
        val pageViews = mutableListOf<View>()
        // Clearing first keeps each adapter's index in recyclerAdapters equal to its group's index
        // in pagerData.
        recyclerAdapters.clear()
        for (data in pagerData) {
            val page = RecyclerView(requireContext())
            page.layoutParams = ViewPager.LayoutParams()
            page.layoutManager = LinearLayoutManager(page.context, LinearLayoutManager.VERTICAL, false)
            val adapter = CategoryGameListAdapter(data.data)
            adapter.onDownloadClick = { position ->
                val groupIndex = gameData.indexOf(data)
                handleDownloadClick(adapter, groupIndex, position)
            }

            adapter.onGameClick = { item, _ ->
                DetailPageActivity.start(page.context, item, 11000)
            }
            recyclerAdapters.add(adapter)
            page.adapter = adapter
            val margin = FileArchiveUtils.dpToPx(page.context, 15F).toInt()
            // The 15 dp margin is applied with the first and last rows excluded.
            val decoration = DividerItemDecoration(margin, includeFirst = false, includeLast = false)
            page.addItemDecoration(decoration)
            pageViews.add(page)
        }

        // Each page object is its own view, so isViewFromObject compares the view with the object.
        // destroyItem detaches a view but keeps it in pageViews, so instantiateItem re-adds the
        // same instance.
        return object : PagerAdapter() {
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(pageViews[position])
            }

            override fun getCount(): Int {
                return pageViews.size
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(pageViews[position])
                return pageViews[position]
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view == obj
            }
        }
    }

    // 设置Indicator
    protected fun setupIndicator() {
        // Titles are copied when this runs, so the navigator reflects later gameData changes only
        // after setupIndicator is called again.
        val titleList = gameData.map { it.title }
        val commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titleList.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val margin = FileArchiveUtils.dpToPxInt(context, 8.0)
                return TabTitleView(context, context).also {
                    it.normalColor = Color.GRAY
                    it.selectedColor = it.resources.getColor(R.color.theme_primary)
                    it.text = titleList[index]
                    it.textSize = 14.5f

                    it.setPadding(margin, 0, margin, 0)
                    // A tap selects the pager page whose index equals the tab index, which is also
                    // the group index.
                    it.setOnClickListener {
                        val pager = requireView().findViewById<ViewPager>(R.id.vp_game)
                        pager.currentItem = index
                    }
                }
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY is a fixed-width line, and lineWidth gives that width: 28 dp.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineWidth = FileArchiveUtils.dpToPxF(context, 28.0F)
                indicator.lineHeight = FileArchiveUtils.dpToPx(context, 2.0F).toFloat()
                indicator.setColors(indicator.resources.getColor(R.color.theme_primary))
                return indicator
            }
        }
        val magicIndicator = requireView().findViewById<MagicIndicator>(R.id.mi_game_navigator)
        magicIndicator.navigator = commonNavigator
        // Links the tab strip to the pager so that scrolling and tab selection follow each other.
        FileArchiveUtils.bindIndicator(requireView().findViewById(R.id.mi_game_navigator), requireView().findViewById(R.id.vp_game))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout must contain vp_game, srl_body and mi_game_navigator, because the other
        // methods look them up through requireView.
        return inflater.inflate(R.layout.fragment_home_game, container, false)
    }




    // 刷新下载状态
    protected fun refreshDownloadStatus() {
        // Before the first loadData this method does nothing.
        if (!this::gameData.isInitialized) return
        DownloadTaskManager.getInstance().let { manager ->
            // 更新下载状态
            object : DownloadTaskManager.TaskListCallback {
                // Each item takes the downtype of the first task whose downurl equals its path, or
                // 0 if none matches. For example, an item with path A and tasks [A with downtype
                // 2] gets 2, and with no tasks it gets 0.
                override fun onTasksLoaded(tasks: MutableList<downloaddata>) {
                    for (data in gameData) {
                        for (item in data.data) {
                            val task = tasks.firstOrNull { item.path == it.downurl }
                            if (task == null) {
                                if (item.status != 0) {
                                    item.status = 0
                                }
                                continue
                            }
                            item.status = task.downtype
                        }
                    }
                    for (adapter in recyclerAdapters) {
                        // Every adapter of the current pages is refreshed.
                        adapter.notifyDataSetChanged()
                    }
                }

            }.also {
                // The callback object is passed as it to applyTasks, together with the tasks read
                // by loadAll.
                manager.taskStore.loadAll { tasks ->
                    manager.applyTasks(it, tasks)
                }
            }
        }
    }



    /**
     * Handles the download button for the item at position in group groupIndex. A new download
     * is started, a finished one is installed, and a running or paused one is toggled.
     */
    private val handleDownloadClick = fun(adapter: CategoryGameListAdapter, groupIndex: Int, position: Int) {
        // groupIndex and position index into the current gameData, so they must come from adapters
        // built for it.
        val game = gameData[groupIndex].data[position]

        val manager = DownloadTaskManager.getInstance()
        val downloadData = manager.findByUrl(game.path)
        if (downloadData == null) {
            // An item with no path opens its detail page instead of starting a download.
            if (game.path.isNullOrBlank()) {
                DetailPageActivity.start(requireContext(), game, 11000)
            } else {
                // addTask returns null or empty on success; any other message is shown as a toast.
                val message = manager.addTask(null, game.toDownloadData())
                if (message.isNullOrEmpty()) {
                    game.status = 1
                    // Sends a type 7 SearchTask with click params for the game id on the shared
                    // net pool. The pool is created with 64 threads if it does not exist yet.
                    val task = SearchTask(null)
                    task.type = 7
                    task.params = GameUtils.buildClickParams(game.id)
                    if (ThreadPools.netPool == null) ThreadPools.netPool = Executors.newScheduledThreadPool(64, ThreadPools::newNetThread)
                    ThreadPools.netPool.execute(task)

                    // Throws unless this fragment is nested inside HomeFragment.
                    val parent =this.parentFragment as HomeFragment
                    // Updates the parent's download badge after a new task is added.
                    parent.bindDownloadBadge()

                    activity?.let {
                        RewardAdManager.showRewardAd(it)
                    }

                } else {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                }
            }
        } else {
            // 有下载任务
            if (downloadData.downtype>= 3 && downloadData.filepath.isNotEmpty()) {
                // 已经下载完成，安装
                manager.installTask(activity, downloadData)
                adapter.notifyItemChanged(position)
                // Returning here skips the notify at the end, so the row is refreshed only once.
                return
            }
            // 否则，暂停或继续
            when(downloadData.downtype){
                1->{
                    // 下载状态,暂停
                    game.status = 2
                    manager.pauseTask(game.path)

                }
                2->{
                    // 暂停状态,继续
                    game.status = 1
                    manager.resumeTask(game.path)
                }
            }
        }
        // Reached after the detail-page, new-download, failed-add, pause and resume paths.
        adapter.notifyItemChanged(position)
    }
}
