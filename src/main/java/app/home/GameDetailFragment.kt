/*
 * Shows the detail page of one game inside DetailPageActivity. onDelayedLoad gets the game item
 * from the activity and the detail record from the network. loadData then fills the screenshots,
 * introduction, related collections, version lists and recommendations from that record. mData is
 * the shared state, and loadData shows a retry prompt while it is still unset, so a fetch must
 * succeed before the views are filled. refreshData runs both steps in order, fetch then fill, and
 * most sections clear or replace what an earlier fill left. The introduction is handed to
 * IntroductionLoader, which calls back into drawableCallback for animated images.
 */
package app.home

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.base.LateInitFragment
import app.ui.user.listeners.UserSession
import app.game.ui.RecommendAdapter
import app.game.ui.ScreenshotAdapter
import app.widget.DividerItemDecoration
import app.net.GameUtils
import app.net.HttpClientHolder
import com.google.gson.JsonParser
import com.tordaro.install.R
import com.tordaro.install.data.GameDetailsData
import com.tordaro.install.data.GameItemData
import com.tordaro.install.ui.home.DetailPageActivity
import com.tordaro.install.ui.home.ShowScreenshotActivity
import com.tordaro.install.widget.RecommendLine
import common.ext.dpToPx
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class GameDetailFragment : LateInitFragment() {

    /**
     * Detail record, assigned only by a successful onDelayedLoad; IntroductionLoader reads it as
     * well.
     */
    lateinit var mData: GameDetailsData
    /**
     * Game item taken from the activity at the start of each fetch; its id goes into the request.
     */
    private lateinit var mGameItemData: GameItemData

    // 保存所有相关合集的适配器
    private val relatedAdapters = ArrayList<RecommendAdapter>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The page starts at the height passed in the arguments, or 0 when there is none; loadData
        // switches it to WRAP_CONTENT once data is present.
        val height = arguments?.getInt("ARGUMENT_NOT_INIT_HEIGHT") ?: 0
        return inflater.inflate(R.layout.app_fragment_game_detail, container, false).apply {
            layoutParams = layoutParams.apply {
                this.height = height
            }
        }
    }

    /**
     * Fills the views from mData and returns early when the activity is missing or finishing. It
     * runs after the delayed load and again from refreshData, so each section has to cope with
     * running a second time.
     */
    override fun loadData() {
        val activity = activity as DetailPageActivity?
        activity ?: return
        if (activity.isFinishing) return
        //是否已经加载完毕
        if (!this::mData.isInitialized) {
            lateInitReady = true

            val container = requireView().findViewById<FrameLayout>(R.id.fl_late_init_progress)
            val progress = requireView().findViewById<ProgressBar>(R.id.pb_late_init_progress)
            val text = requireView().findViewById<TextView>(R.id.tv_late_init_retry)
            container.visibility = View.VISIBLE
            progress.visibility = View.GONE
            text.visibility = View.VISIBLE
            // A tap on retry swaps the text for the spinner, resets lateInitReady and firstLoad,
            // then calls startDelayedLoad.
            requireView().findViewById<TextView>(R.id.tv_late_init_retry).setOnClickListener {
                text.visibility = View.GONE
                progress.visibility = View.VISIBLE
                lateInitReady = false
                firstLoad = true
                startDelayedLoad()
            }
            return
        }
        // Data is present, so the placeholder height set in onCreateView is dropped.
        getView()?.let { view ->
            view.layoutParams = view.layoutParams.apply {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
        run {
            //加载截图
            val screenshot = requireView().findViewById<RecyclerView>(R.id.rv_screenshot)
            // Screenshot URLs arrive as one comma-separated string: "a.jpg,b.jpg" gives two items,
            // and an empty string gives one empty item. The same list and the tapped position go
            // to ShowScreenshotActivity.
            val urls = mData.screenshot.split(",")
            val linearLayoutManager = LinearLayoutManager(screenshot.context)
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            screenshot.layoutManager = linearLayoutManager
            screenshot.adapter = ScreenshotAdapter(urls) { _, position ->
                ShowScreenshotActivity.start(screenshot.context, urls, position)
            }
            // Added once: loadData runs again through refreshData.
            if (screenshot.itemDecorationCount == 0) screenshot.addItemDecoration(
                DividerItemDecoration(
                    screenshot.context.dpToPx(12f).toInt(),
                    1,
                    false
                )
            )
        }
        run {
            val textView = requireView().findViewById<TextView>(R.id.tv_detailed_introduction)
            // The introduction loads on the IO dispatcher because IntroductionLoader blocks while
            // it fetches images; it posts its results back to the text view itself.
            scope.launch(Dispatchers.IO) {
                IntroductionLoader(textView, this@GameDetailFragment).load()
            }
            // Each fill starts collapsed at three lines; expanded is captured by the click
            // listener below.
            var expanded = false
            textView.maxLines = 3
            val launchDrawable = textView.resources.getDrawable(R.drawable.app_ic_launch)
            val moreDrawable = textView.resources.getDrawable(R.drawable.app_ic_more)
            val textView2 = requireView().findViewById<TextView>(R.id.tv_detailed_introduction_expand)
            textView2.setOnClickListener {
                // Expanded means unlimited lines and the collapse label. The existing
                // drawable's bounds are reused so the swapped icon keeps its size.
                expanded = !expanded
                //折叠状态
                val drawable = textView2.compoundDrawablesRelative[2]
                // Index 2 is the end drawable, so the expand label needs one already set in the
                // layout.
                val bounds = drawable.bounds
                if (expanded) {
                    textView.maxLines = Integer.MAX_VALUE
                    textView2.text = "折叠"
                    moreDrawable.bounds = bounds
                    textView2.setCompoundDrawablesRelative(null, null, moreDrawable, null)
                } else {
                    textView.maxLines = 3
                    textView2.text = "展开"
                    launchDrawable.bounds = bounds
                    textView2.setCompoundDrawablesRelative(null, null, launchDrawable, null)
                }
            }
            // Share text for the activity: name, SEO description and web address, separated by
            // blank lines.
            DetailPageActivity.shareText =
                "名称：${mGameItemData.name}" + "\n\n" + "\t${mData.seoDescription}" + "\n\n" + "地址：${mData.webUrl}"
        }
        run {
            //相关合集
            val view = requireView()
            val collectionTitle = view.findViewById<TextView>(R.id.tv_related_collections_title)
            val navigatorLayout = view.findViewById<MagicIndicator>(R.id.mi_related_collections)
            val viewpager = requireView().findViewById<ViewPager>(R.id.vp_related_collections)

            // relatedCollections maps a tab title to its list of games; when it is null or empty,
            // the whole section is hidden.
            val related = mData.relatedCollections
            if (related == null || related.isEmpty()) {
                collectionTitle.visibility = View.GONE
                navigatorLayout.visibility = View.GONE
                viewpager.visibility = View.GONE
                return@run
            }
            val collectionAdapterList = ArrayList<View>()
            // Builds one horizontal list per entry, in the map's iteration order. The titles below
            // iterate the same map, so tab i matches page i.
            for ((list_title, list_content) in related) {
                val collectionAdapterRecycler = RecyclerView(context!!)
                val rvParam = ViewPager.LayoutParams()
                collectionAdapterRecycler.layoutParams = rvParam

                val linearLayoutManager = LinearLayoutManager(collectionAdapterRecycler.context)
                linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                collectionAdapterRecycler.layoutManager = linearLayoutManager

                val adapter = RecommendAdapter(list_content, collectionAdapterRecycler.context.dpToPx(18f).toInt())
                adapter.onItemClick = { data: GameItemData, position: Int ->
                    DetailPageActivity.start(activity, data)
                }
                relatedAdapters.add(adapter)
                collectionAdapterRecycler.adapter = adapter
                collectionAdapterRecycler.addItemDecoration(
                    DividerItemDecoration(
                        collectionAdapterRecycler.context.dpToPx(15f).toInt(),
                        1,
                        false
                    )
                )
                collectionAdapterList.add(collectionAdapterRecycler)
            }

            viewpager.adapter = RecyclerPagerAdapter(this@GameDetailFragment, collectionAdapterList)
            // A refresh runs this again: the listeners of the old pages go before new ones are added.
            viewpager.clearOnPageChangeListeners()
            viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                // Pages can differ in height, so the pager is resized to the page that is
                // selected.
                override fun onPageSelected(position: Int) {
                    adjustPagerHeight(viewpager, collectionAdapterList, position)
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })

            // Sizes the pager for the first page before any swipe happens.
            adjustPagerHeight(viewpager, collectionAdapterList, 0)
            val titleList = java.util.ArrayList<String>(related.keys.size)
            for (item in related.keys) {
                // Titles are trimmed, so " Action " shows as "Action".
                titleList.add(item.trim())
            }
            val commonNavigator = CommonNavigator(context)
            commonNavigator.adapter = RelatedTabAdapter(this@GameDetailFragment, titleList)
            run {
                navigatorLayout.navigator = commonNavigator
                ViewPagerHelper.bind(navigatorLayout, viewpager)

                //添加tab间距
                val layout = commonNavigator.titleContainer
                // Title views are read from titleContainer after the navigator has been set on the
                // indicator. Each SimplePagerTitleView gets an 8dp right margin.
                val count = layout.childCount
                val margin = UIUtil.dip2px(context, 8.0)
                for (i in 0 until count) {
                    val title = layout.getChildAt(i)
                    if (title is SimplePagerTitleView) {
                        title.layoutParams = (title.layoutParams as ViewGroup.MarginLayoutParams).apply {
                            rightMargin = margin
                        }
                    }
                }
            }
        }
        run {
            //同版本游戏或者同系列游戏
            requireView().findViewById<TextView>(R.id.tv_game_version).text = mGameItemData.version
            requireView().findViewById<TextView>(R.id.tv_game_size).text = GameUtils.formatSize(mGameItemData.size)
            requireView().findViewById<TextView>(R.id.tv_game_language).text = mData.language
            requireView().findViewById<TextView>(R.id.tv_game_developer).text = mData.developer
            //同版本游戏
            if (mData.otherVersions == null) {
                requireView().findViewById<TextView>(R.id.tv_other_versions_title).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_other_versions).removeAllViews()
                for (i in mData.otherVersions!!) {
                    val itemView = createVersionView(i)
                    requireView().findViewById<LinearLayout>(R.id.ll_other_versions).addView(itemView)
                }
            }
            //同系列游戏
            if (mData.sameSeries == null) {
                requireView().findViewById<TextView>(R.id.tv_same_series_title).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_same_series).removeAllViews()
                for (i in mData.sameSeries!!) {
                    val itemView = createVersionView(i)
                    requireView().findViewById<LinearLayout>(R.id.ll_same_series).addView(itemView)
                }
            }
        }
        run {
            // Without recommendations the row is hidden. Otherwise a tap opens another detail
            // page, unless the activity is finishing.
            if (mData.recommend == null)
                requireView().findViewById<RelativeLayout>(R.id.rl_recommend).visibility = View.GONE
            else {
                requireView().findViewById<RecommendLine>(R.id.rl_recommend).data = mData.recommend!!
                requireView().findViewById<RecommendLine>(R.id.rl_recommend)
                    .onItemClickListener = onItemClick@{ itemData, position, fromUser ->
                        if (activity.isFinishing) {
                            return@onItemClick
                        }
                        DetailPageActivity.start(
                            activity,
                            itemData
                        )
                    }
            }
        }
        // Passes the collected and subscribed flags from mData to the activity.
        activity.setCollected(mData.isCollected)
        activity.setReserved(mData.isSubscribe)
    }


    /**
     * Runs on the IO dispatcher when called from refreshData. It reads the game item on Main, then
     * fetches and parses that game's detail record. A token is added to the query only for a user
     * who is not a guest and whose login has not expired.
     */
    override suspend fun onDelayedLoad() {
        val activity = activity as DetailPageActivity
        //获取信息
        mGameItemData = withContext(context = Dispatchers.Main) {
            activity.loadGameItem()
        }
        val token = if (!UserSession.isGuest() && !UserSession.isLoginExpired()) {
            UserSession.currentUser.token
        } else null
        val id = mGameItemData.id //游戏id
        // Any exception, such as a failed request or a missing JSON member, is printed and yields
        // null.
        val details = try {
            val dataString = HttpClientHolder.getInstance().get(
                "https://api.gamesite.example/app/" +
                        "app_gameinfo_api.php?gameid=$id${if (token.isNullOrEmpty()) "" else "&token=$token"}"
            ).body?.string()
            if (!dataString.isNullOrEmpty()) {
                // Only the GameDetailPageData member of the response object is mapped to
                // GameDetailsData.
                CommentRepository.gson().fromJson(
                    JsonParser.parseString(dataString).asJsonObject.get("GameDetailPageData"),
                    GameDetailsData::class.java
                )
            } else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // On failure mData keeps its previous value; if it never had one, loadData shows the retry
        // prompt.
        details?.let { mData = it }
    }

    override fun refreshData() {
        // join makes loadData wait until the fetch has finished, so it sees the new mData.
        scope.launch {
            launch(Dispatchers.IO) {
                onDelayedLoad()
            }.join()
            loadData()
        }
    }

    /**
     * Builds one row for the other-versions or same-series list; tapping the row opens that game's
     * detail page.
     */
    fun createVersionView(item: GameItemData): View {
        val itemView = View.inflate(requireContext(), R.layout.app_recycler_item_other_versions, null).apply {
            findViewById<TextView>(R.id.tv_name).text = item.name
            findViewById<TextView>(R.id.tv_version).text = getString(R.string.describe_game_version, item.version)
            findViewById<TextView>(R.id.tv_size).text = getString(R.string.describe_game_size, GameUtils.formatSize(item.size))
            setOnClickListener {
                DetailPageActivity.start(
                    requireContext(),
                    item
                )
            }
        }
        return itemView
    }

    /**
     * Callback for the GIFs in the introduction: each frame invalidation redraws the introduction
     * text view.
     */
    val drawableCallback = object : Drawable.Callback {
        override fun invalidateDrawable(who: Drawable) {
            val textView = view?.findViewById<TextView>(R.id.tv_detailed_introduction) ?: return
            // While collapsed and longer than the lines shown, redraws are skipped. For example,
            // lineCount 10 with maxLines 3 returns here, but once expanded (MAX_VALUE) every frame
            // redraws.
            if (textView.lineCount > textView.maxLines && textView.maxLines != Int.MAX_VALUE) return
            textView.invalidate()
        }

        // Frame timing isn't scheduled here; only invalidateDrawable does anything.
        override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        }

        override fun unscheduleDrawable(who: Drawable, what: Runnable) {

        }
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, so the page reports its natural height, which
     * becomes the pager's height. position must be a valid index into list.
     */
    fun adjustPagerHeight(pager: ViewPager, list: List<View>, position: Int) {
        list[position].measure(0, 0)
        val heightRecycler = list[position].measuredHeight
        pager.layoutParams = pager.layoutParams.apply {
            height = heightRecycler
        }
    }
}
