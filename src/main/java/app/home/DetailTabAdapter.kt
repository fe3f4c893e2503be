package app.home

import android.content.Context
import android.graphics.Color
import com.tordaro.install.R
import com.tordaro.install.ui.home.DetailPageActivity
import com.tordaro.install.widget.AutoHeightViewPager

/**
 * Builds the detail page tab strip: one title per entry in titles plus a single indicator.
 */
class DetailTabAdapter(
    private val titles: Array<String>,
    private val activity: DetailPageActivity
) :
    b0.b.a.a.d.a.b.a() {
    override fun b(context: Context): b0.b.a.a.d.a.b.c? {
        val indicator = b0.b.a.a.d.a.c.a(context)
        indicator.mode = 2
        // Indicator line is 45dp wide by 3dp high, in the accent colour.
        indicator.lineWidth = context.dpToPxWidth(45f)
        indicator.lineHeight = context.dpToPx(3f)
        indicator.setColors(indicator.resources.getColor(R.color.textColorAccent))
        return indicator
    }

    /**
     * Tab count always equals the number of titles.
     */
    override fun a(): Int {
        return titles.size
    }

    override fun c(context: Context, index: Int): b0.b.a.a.d.a.b.d {
        val padding = context.dpToPxInt(12.0)
        val title = DetailTabTitleView(context).apply {
            normalColor = Color.GRAY
            selectedColor =
                resources.getColor(R.color.textColorAccent)
            // index must be within titles, or this throws.
            text = titles[index]
            textSize = 17f
            setPadding(padding, 0, padding, 0)
            // Tapping a title switches the detail pager to the matching page.
            setOnClickListener {
                activity.findViewById<AutoHeightViewPager>(R.id.vp_detail)
                    .setCurrentItem(index)
            }
        }
        return title
    }

    private class DetailTabTitleView(context: Context) : b0.b.a.a.d.a.e.a(context) {
        override fun b(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
            // Colour blends toward the selected one as the tab enters, and it turns bold.
            setTextColor(blendColor(enterPercent, b_3, a))
            paint.isFakeBoldText = true
        }

        override fun d(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
            // Leaving reverses the blend and removes the bold.
            setTextColor(blendColor(leavePercent, a, b_3))
            paint.isFakeBoldText = false
        }

    }
}
