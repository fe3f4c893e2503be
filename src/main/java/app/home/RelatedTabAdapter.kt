package app.home

import android.content.Context
import androidx.viewpager.widget.ViewPager
import app.util.FileArchiveUtils
import com.tordaro.install.R

class RelatedTabAdapter(private val host: GameDetailFragment, private val titles: List<String>) : b0.b.a.a.d.a.b.a() {
    override fun c(context: Context?, index: Int): b0.b.a.a.d.a.b.d {
        // Eight dp of horizontal padding for each tab title.
        val padding = FileArchiveUtils.dpToPx(context, 8.0)
        val colorTransitionTitleView = ColorTransitionTitleView(context)
        colorTransitionTitleView.apply {
            setNormalColor(resources.getColor(R.color.HighGray))
            setSelectedColor(resources.getColor(R.color.ColorAccent))
            text = titles[index]
            textSize = 14.5f
            setBackgroundResource(R.drawable.shape_rect_3_gray)
            setPadding(padding, 0, padding, 0)
            // Tapping a title jumps the related-collections pager to the same index, so titles and
            // pages must line up.
            setOnClickListener {
                host.requireView().findViewById<ViewPager>(R.id.vp_related_collections).setCurrentItem(index)
            }
        }
        return colorTransitionTitleView
    }

    /**
     * Returning null means the tab strip draws no indicator.
     */
    override fun b(context: Context?): b0.b.a.a.d.a.b.c? {
        return null
    }

    /**
     * The number of tabs is the number of titles.
     */
    override fun a(): Int {
        return titles.size
    }

    private class ColorTransitionTitleView(context: Context?) : b0.b.a.a.d.a.e.a(context) {
        /**
         * While moving out of selection, the text fades from one color toward the other by
         * fraction, and the gray background comes back.
         */
        override fun d(index: Int, total: Int, fraction: Float, leftToRight: Boolean) {
            setTextColor(FileArchiveUtils.argbEvaluate(fraction, a, b_3))
            setBackgroundResource(R.drawable.shape_rect_3_gray)
        }

        /**
         * While moving into selection, the color blends the other way and the blue background is
         * applied.
         */
        override fun b(index: Int, total: Int, fraction: Float, leftToRight: Boolean) {
            setTextColor(FileArchiveUtils.argbEvaluate(fraction, b_3, a))
            setBackgroundResource(R.drawable.shape_rect_3_blue)
        }
    }
}
