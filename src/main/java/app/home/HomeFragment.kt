/*
 * Hosts the home screen: three LateInitFragment pages in a ViewPager with a text-tab indicator,
 * plus search and download toolbar buttons. onViewCreated calls showLoadingState, which loads home
 * data through HomeRepository only while it is still empty. It then calls bindContent, which wires
 * the pager and starts the first page's delayed load, and bindDownloadBadge, which shows the
 * download-task count. Pause, hide and return-from-activity events are forwarded to every page as
 * visibility changes.
 */
package app.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import app.base.LateInitFragment
import app.download.task.DownloadTaskManager
import com.tordaro.install.R
import com.tordaro.install.data.downloaddata
import com.tordaro.install.ui.install.DownloadTasksActivity
import com.tordaro.install.ui.install.GameSearchActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class HomeFragment : Fragment() {
    /**
     * Built once per HomeFragment, so pager positions 0, 1 and 2 always map to these instances;
     * the tab titles in bindContent follow the same order and count.
     */
    val fragments = arrayListOf<LateInitFragment>(
        HomeRecommendFragment(), GameCategoryFragment(),
        AppListFragment()
    )

    // 首页数据未加载时先加载，成功后再绑定内容
    fun showLoadingState() {
        // Resets the spinner and hides the retry text, so the retry button can call this method
        // again from a clean state.
        requireView().findViewById<ProgressBar>(R.id.pb_late_init_progress).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_late_init_retry).visibility = View.GONE
        // Only while the repository still holds emptyInfo is a network load started;
        // otherwise data is already there and content binds at once.
        if (HomeRepository.homeInfo == HomeRepository.emptyInfo) {
            // The callback checks the view, so a result arriving while the fragment is paused is
            // still shown on its return, and one arriving after the view is gone changes nothing.
            val onLoaded = { succeed: Boolean ->
                if (view != null) {
                    if (succeed) {
                        // On success the whole overlay is hidden, not just the spinner.
                        requireView().findViewById<FrameLayout>(R.id.fl_late_init_progress).visibility = View.GONE
                        bindContent()
                        bindDownloadBadge()
                    } else {
                        // On failure the spinner is swapped for a retry text whose click reruns
                        // this whole method.
                        requireView().findViewById<ProgressBar>(R.id.pb_late_init_progress).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_late_init_retry).run {
                            visibility = View.VISIBLE
                            setOnClickListener {
                                this@HomeFragment.showLoadingState()
                            }
                        }
                        Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show()
                    }
                }

            }
            // An earlier load that is still running is cancelled before a new one is started.
            if (HomeRepository.job?.isActive == true) {
                HomeRepository.job?.cancel()
            }
            // The load runs in GlobalScope on the main thread and is not tied to this fragment, so
            // it can finish after the view is gone; the view check covers that.
            HomeRepository.job = GlobalScope.launch(Dispatchers.Main) {
                HomeInfoLoader(onLoaded).load(this)
            }
        } else {
            // Home data is already present, so the overlay is dropped and content binds with no
            // network call.
            requireView().findViewById<FrameLayout>(R.id.fl_late_init_progress).visibility = View.GONE
            bindContent()
            bindDownloadBadge()
        }
    }

    fun bindContent() {
        // This behaviour lets only the visible page reach the resumed state.
        val content: FragmentStatePagerAdapter = object : FragmentStatePagerAdapter(childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return fragments.size
            }

            // Returns the prebuilt instances, so each page keeps its firstLoad and loaded state
            // for the life of this fragment.
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

        }
        requireView().findViewById<ViewPager>(R.id.vp_main).adapter = content

        val commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = NavTitleAdapter(arrayOf("推荐", "游戏", "应用"), this)
        requireView().findViewById<MagicIndicator>(R.id.mi_navigator).navigator = commonNavigator
        ViewPagerHelper.bind(
            requireView().findViewById<MagicIndicator>(R.id.mi_navigator),
            requireView().findViewById<ViewPager>(R.id.vp_main)
        )

        // Selecting a page starts its delayed load; since startDelayedLoad acts only once per
        // page, returning to a page triggers nothing more.
        requireView().findViewById<ViewPager>(R.id.vp_main).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                fragments[position].startDelayedLoad()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // The initially shown page 0 gets no onPageSelected callback, so its first load is started
        // here. The call is posted to the pager's queue.
        requireView().findViewById<ViewPager>(R.id.vp_main).post {
            fragments[0].startDelayedLoad()
        }

        // Both buttons use request code 11000, so either activity's return is handled by
        // onActivityResult.
        requireView().findViewById<ImageView>(R.id.iv_search).setOnClickListener(ToolbarClickListener(0, this))
        requireView().findViewById<ImageView>(R.id.iv_download).setOnClickListener(ToolbarClickListener(1, this))
        // The download manager's listener is replaced with one that forwards to this fragment, and
        // its handler is cleared.
        DownloadTaskManager.instance.listener = DownloadProgressForwarder(this)
        DownloadTaskManager.instance.handler = null
    }

    fun bindDownloadBadge() {
        val callback = object : DownloadTaskManager.TaskListCallback {
            override fun onTasksLoaded(tasks: List<downloaddata>) {
                // The badge appears only for a positive count; for example, 0 tasks hides it,
                // while 3 tasks shows "3".
                val count = tasks.size
                requireView().findViewById<TextView>(R.id.tv_download_number).also {
                    it.visibility = if (count > 0) View.VISIBLE else View.GONE
                    it.text = "$count"
                }
            }
        }

        // Stored tasks are handed to applyTasks together with the callback; the badge text is set
        // in the callback, not here.
        DownloadTaskManager.instance.taskStore.loadAll { DownloadTaskManager.instance.applyTasks(callback, it) }
        DownloadTaskManager.instance.listener = DownloadProgressForwarder(this)
        DownloadTaskManager.instance.handler = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Matches both toolbar launches; resultCode and data are ignored. On return the badge is
        // refreshed and the pages are told they are visible again, balancing the false sent from
        // onPause.
        if (requestCode == 11000) {
            bindDownloadBadge()
            dispatchVisibility(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.home_fragment_main_v2, container, false)
    }

    /**
     * Reaches every page, including those whose delayed load has not run yet.
     */
    fun dispatchVisibility(visible: Boolean) {
        fragments.forEach {
            it.onUserVisibilityChanged(visible)
        }
    }

    /**
     * Showing the fragment refreshes the badge before the pages are told they are visible; hiding
     * only reports invisibility.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            bindDownloadBadge()
        }
        dispatchVisibility(!hidden)
    }

    override fun onPause() {
        super.onPause()
        dispatchVisibility(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showLoadingState()
    }

    /**
     * One tab per title, where a title's index is also its pager position.
     */
    class NavTitleAdapter(val titles: Array<String>, val home: HomeFragment) : CommonNavigatorAdapter() {
        override fun getCount(): Int {
            return titles.size
        }

        @SuppressLint("ResourceAsColor")
        override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
            // Converts 12 dp of horizontal padding to pixels for the current screen density.
            val p = UIUtil.dip2px(context, 12.0)
            return TabTitleView(context, context).apply {
                normalColor = Color.GRAY
                selectedColor = resources.getColor(R.color.colorAccent)
                text = titles[index]
                textSize = 17f
                setPadding(p, 0, p, 0)
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Setting currentItem fires onPageSelected, which starts that page's
                        // delayed load.
                        home.requireView().findViewById<ViewPager>(R.id.vp_main).currentItem = index
                    }
                })
            }
        }


        /**
         * No indicator is drawn under the tabs; selection is shown only through text color and
         * boldness.
         */
        override fun getIndicator(context: Context?): IPagerIndicator? {
            return null
        }

        class TabTitleView(context: Context?, context1: Context?) : SimplePagerTitleView(context1) {
            /**
             * Blends the text color from normal to selected as enterPercent goes from 0 to 1; at
             * 0.5 it is halfway between them.
             */
            override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                setTextColor(ArgbEvaluatorHolder.eval(enterPercent, normalColor, selectedColor))
                paint.isFakeBoldText = true
            }

            /**
             * Reverse blend as the tab is left; bold is dropped as soon as leaving starts.
             */
            override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                setTextColor(ArgbEvaluatorHolder.eval(leavePercent, selectedColor, normalColor))
                paint.isFakeBoldText = false
            }

        }
    }

    /**
     * Index 0 opens search and index 1 opens the download task list, both for a result with code
     * 11000.
     */
    class ToolbarClickListener(
        private val index: Int,
        private val home: HomeFragment
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            when (index) {
                0 -> {
                    home.startActivityForResult(
                        Intent(home.context!!, GameSearchActivity::class.java),
                        11000
                    )
                }
                1 -> {
                    home.startActivityForResult(
                        Intent(home.context, DownloadTasksActivity::class.java),
                        11000
                    )
                }
                else -> throw NullPointerException()
            }
        }

    }
}
