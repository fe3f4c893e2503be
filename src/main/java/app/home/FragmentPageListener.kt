/*
 * Starts the deferred load of a tab's fragment when its page is selected.
 */
package app.home

import androidx.viewpager.widget.ViewPager
import com.tordaro.install.ui.home.DetailPageActivity

class FragmentPageListener(private val activity: DetailPageActivity) : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * Each tab defers its loading until first selected.
     */
    override fun onPageSelected(position: Int) {
        // The index is used directly on the activity's list, so the pager's page count must not
        // exceed that list.
        activity.fragmentList[position].startDelayedLoad()
    }
}
