/*
 * Resizes the host's pager to fit the page that was just selected.
 */
package app.home

import android.view.View
import androidx.viewpager.widget.ViewPager

class PageChangeSyncListener(
    private val pager: ViewPager,
    private val host: GameDetailFragment,
    private val pages: ArrayList<View>
) : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        host.adjustPagerHeight(pager, pages, position)
    }
}
