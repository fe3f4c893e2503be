/*
 * Shows the home recommendation tab: a banner carousel at the top and a list of recommendation
 * rows below, both fed from HomeRepository.homeInfo.recommendData. loadData configures the banner
 * once, including a reflective swap of its ViewPager2 layout manager for a slower scroll, sizes
 * the banner from the screen width, builds the rows and wires pull-to-refresh. refreshData, run
 * after a successful refresh, reuses the configured banner and only replaces its data and the
 * rows. Banner autoplay follows the fragment's user visibility.
 */
package app.home

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import app.base.LateInitFragment
import app.util.ReflectUtils
import app.widget.ZoomPageTransformer
import com.tordaro.install.R
import com.tordaro.install.data.HomeRecommendData
import com.tordaro.install.data.RecommendBannerData
import com.tordaro.install.data.RecommendLineData
import com.tordaro.install.ui.home.DetailPageActivity
import com.tordaro.install.widget.RecommendLine
import com.tordaro.install.widget.ScrollDurationLayoutManager
import com.zhpan.bannerview.BannerViewPager
import common.ext.dpToPx

class HomeRecommendFragment : LateInitFragment() {

    lateinit var mData: HomeRecommendData
    /**
     * These getters look the view up on every access and throw through requireView if the view is
     * gone.
     */
    private val bv_top get() = requireView().findViewById<View>(R.id.bv_top)
    private val srl_body get() = requireView().findViewById<SwipeRefreshLayout>(R.id.srl_body)
    private val ll_body get() = requireView().findViewById<LinearLayout>(R.id.ll_body)

    override fun loadData() {
        // The double-bang throws NullPointerException if the recommendation section has not been
        // loaded yet.
        mData = HomeRepository.homeInfo.recommendData!!

        val ctx = context
        if (ctx != null) {
            val view = FrameLayout(ctx)
            view.setLayoutParams(
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                ).apply {
                    topMargin = ctx.dpToPx(12f).toInt()
                })

            val adapter = RecommendBannerAdapter()
            val xOffset = ctx.dpToPx(5f)
            // Reveal width is 5dp plus 13dp; at density 3 that is 15 + 39 = 54px of the
            // neighbouring page shown on each side.
            val xOffsetWithSpacing = xOffset + ctx.dpToPx(13f)
            val pager = bv_top as BannerViewPager<RecommendBannerData, BannerViewHolder>
            pager.apply {
                setAdapter(adapter)
                setAutoPlay(true)
                setLifecycleRegistry(lifecycle)
                setPageMargin(0)
                setRevealWidth(xOffsetWithSpacing.toInt())
                this.setIndicatorStyle(0)
                setIndicatorSliderGap(context.dpToPx(4f).toInt())
                setIndicatorMargin(0, 0, 0, context.dpToPx(10f).toInt())
                setIndicatorSlideMode(2)
                setIndicatorSliderRadius(context.dpToPx(3f).toInt(), context.dpToPx(4.5f).toInt())
                setIndicatorSliderColor(Color.WHITE, Color.GRAY)
                setInterval(5000)
                // The library's own scroll duration is zeroed because the smooth-scroll time comes
                // from the replacement layout manager below.
                setScrollDuration(0)
                // Swap in a layout manager with a slower smooth-scroll duration and rewire ViewPager2's internals to it
                val viewPager = ReflectUtils.getFieldValue<Any>(bv_top, "mViewPager") as ViewPager2
                try {
                    // The first child of a ViewPager2 is its internal RecyclerView, whose layout
                    // manager is the one being replaced.
                    val recyclerView = viewPager.getChildAt(0) as RecyclerView
                    recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
                    val linearLayoutManager =
                        recyclerView.layoutManager as LinearLayoutManager?
                    val layoutManager = ScrollDurationLayoutManager(viewPager, 500, linearLayoutManager)
                    recyclerView.layoutManager = layoutManager
                    val mRecyclerViewField =
                        RecyclerView.LayoutManager::class.java.getDeclaredField("mRecyclerView")
                    mRecyclerViewField.isAccessible = true
                    // The old manager is pointed back at the RecyclerView because
                    // ScrollDurationLayoutManager wraps it and still relies on it after being detached.
                    mRecyclerViewField[linearLayoutManager] = recyclerView
                    // ViewPager2, its page-transformer adapter and its scroll-event adapter each
                    // keep their own reference to the layout manager; each is repointed so page
                    // positions and scroll events are read from the new manager.
                    val mLayoutManager = ViewPager2::class.java.getDeclaredField("mLayoutManager")
                    mLayoutManager.isAccessible = true
                    mLayoutManager[viewPager] = layoutManager
                    val mPageTransformerAdapterField =
                        ViewPager2::class.java.getDeclaredField("mPageTransformerAdapter")
                    mPageTransformerAdapterField.isAccessible = true
                    val mPageTransformerAdapter = mPageTransformerAdapterField[viewPager]
                    if (mPageTransformerAdapter != null) {
                        val mLayoutManagerField =
                            mPageTransformerAdapter.javaClass.getDeclaredField("mLayoutManager")
                        mLayoutManagerField.isAccessible = true
                        mLayoutManagerField[mPageTransformerAdapter] = layoutManager
                    }
                    val mScrollEventAdapterField =
                        ViewPager2::class.java.getDeclaredField("mScrollEventAdapter")
                    mScrollEventAdapterField.isAccessible = true
                    val mScrollEventAdapter = mScrollEventAdapterField[viewPager]
                    if (mScrollEventAdapter != null) {
                        val mLayoutManagerField =
                            mScrollEventAdapter.javaClass.getDeclaredField("mLayoutManager")
                        mLayoutManagerField.isAccessible = true
                        mLayoutManagerField[mScrollEventAdapter] = layoutManager
                    }
                } catch (e: NoSuchFieldException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
            }.create(mData.bannerData)
            // Side pages shrink to 0.85 scale; the second argument is the 13dp spacing part of the
            // reveal width.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) pager.addPageTransformer(
                ZoomPageTransformer(
                    0.85f,
                    xOffsetWithSpacing - xOffset
                )
            )
            (ReflectUtils.getFieldValue(
                pager,
                "mViewPager"
            ) as ViewPager2?)?.offscreenPageLimit =
                2
            activity?.apply {
                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                val margins = (pager.layoutParams as ViewGroup.MarginLayoutParams).let {
                    it.leftMargin + it.rightMargin
                }
                // Height is the width left after margins and both reveal strips, divided by 0.86:
                // with a 1080px screen, no margins and a 54px reveal, (1080 - 0 - 108) / 0.86
                // gives 1130px.
                pager.layoutParams.height =
                    ((displayMetrics.widthPixels - margins - xOffsetWithSpacing * 2) / 0.86).toInt()
            }

            populateLineViews()
            // The spinner is stopped whatever the outcome; on success the new section data is
            // applied through refreshData, otherwise a long toast is shown.
            srl_body.setOnRefreshListener {
                HomeRepository.loadSection(
                    scope,
                    HomeRepository.HomeSection.RECOMMEND
                ) { success ->
                    srl_body.isRefreshing = false
                    if (success)
                        refreshData()
                    else Toast.makeText(ctx, "网络错误", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun refreshData() {
        mData = HomeRepository.homeInfo.recommendData!!

        (bv_top as BannerViewPager<RecommendBannerData, BannerViewHolder>)
            .refreshData(mData.bannerData)

        populateLineViews()
    }

    /**
     * Everything from the first RecommendLine to the end of ll_body is removed before rows are
     * rebuilt, so views placed above the rows stay; with children [header, line, line] it removes
     * two views starting at index 1. Without this, each refresh would append duplicate rows.
     */
    fun populateLineViews() {
        for (i in 0 until ll_body.childCount) {
            if (ll_body.getChildAt(i) is RecommendLine) {
                ll_body.removeViews(
                    i,
                    ll_body.childCount - i
                )
                break
            }

        }
        val lineData = mData.lineData
        val shownLines = ArrayList<RecommendLineData>()
        lineData.forEachIndexed { _, recommendLineData ->
            if (recommendLineData.type == 0)
                shownLines.add(recommendLineData)
        }

        fun addRecommendLine() {
            shownLines.forEachIndexed { _, line ->
                ll_body.addView(
                    RecommendLine(context!!).apply {
                        title = line.title
                        itemType = line.type
                        data = line.data
                        // Only items reported with type 0 open the detail page; others are
                        // ignored.
                        onItemClickListener = { item, _, type ->
                            if (type == 0)
                                DetailPageActivity.start(context, item, 11000)
                        }
                    })
            }
        }

        addRecommendLine()
    }

    class BannerViewHolder(itemView: View) : app.banner.BannerViewHolder<RecommendBannerData>(itemView) {
        /**
         * Twenty dp converted to pixels for this holder's item.
         */
        val itemSpacing: Int = itemView.context.dpToPx(20f).toInt()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_recommend, container, false)
    }

    //显示的时候开始轮播，隐藏的时候停止
    override fun onUserVisibilityChanged(value: Boolean) {
        if (value) {
            // The banner is looked up by id each time, so nothing happens when the fragment has no
            // view.
            view?.findViewById<BannerViewPager<*, *>>(R.id.bv_top)?.startLoop()
        } else {
            view?.findViewById<BannerViewPager<*, *>>(R.id.bv_top)?.stopLoop()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
