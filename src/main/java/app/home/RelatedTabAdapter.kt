/*
 * Builds the tab titles above the related-collections pager. Each title is a text view whose
 * colour blends between the normal and the selected colour as the pager scrolls, with a gray
 * background when leaving and a blue one when entering. Tapping a title moves the pager to that
 * title's index, and no indicator is drawn under the titles.
 */
package app.home

import android.content.Context
import androidx.viewpager.widget.ViewPager
import app.util.FileArchiveUtils
import com.tordaro.install.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class RelatedTabAdapter(private val host: GameDetailFragment, private val titles: List<String>) : CommonNavigatorAdapter() {
    override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
        // 8 dp is converted to pixels for the current screen and used as the left and right
        // padding.
        val padding = FileArchiveUtils.dpToPx(context, 8.0)
        val colorTransitionTitleView = ColorTransitionTitleView(context)
        colorTransitionTitleView.apply {
            normalColor = resources.getColor(R.color.HighGray)
            selectedColor = resources.getColor(R.color.ColorAccent)
            text = titles[index]
            textSize = 14.5f
            setBackgroundResource(R.drawable.shape_rect_3_gray)
            setPadding(padding, 0, padding, 0)
            // The listener captures index, so each title moves the pager to its own page.
            setOnClickListener {
                host.requireView().findViewById<ViewPager>(R.id.vp_related_collections).setCurrentItem(index)
            }
        }
        return colorTransitionTitleView
    }

    override fun getIndicator(context: Context?): IPagerIndicator? {
        // Returning null means no indicator view is added to the navigator.
        return null
    }

    override fun getCount(): Int {
        return titles.size
    }

    /**
     * Blends the text colour by the scroll fraction between the two colours set in getTitleView.
     */
    private class ColorTransitionTitleView(context: Context?) : SimplePagerTitleView(context) {
        override fun onLeave(index: Int, total: Int, fraction: Float, leftToRight: Boolean) {
            // When leaving, the blend runs from the selected colour toward the normal one, and the
            // gray shape is set again on every callback.
            setTextColor(FileArchiveUtils.argbEvaluate(fraction, mSelectedColor, mNormalColor))
            setBackgroundResource(R.drawable.shape_rect_3_gray)
        }

        /**
         * When entering, the blend runs the other way and the blue shape marks the page becoming
         * current.
         */
        override fun onEnter(index: Int, total: Int, fraction: Float, leftToRight: Boolean) {
            setTextColor(FileArchiveUtils.argbEvaluate(fraction, mNormalColor, mSelectedColor))
            setBackgroundResource(R.drawable.shape_rect_3_blue)
        }
    }
}
