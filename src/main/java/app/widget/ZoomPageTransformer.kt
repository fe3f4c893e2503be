package app.widget

import android.view.View
import androidx.annotation.RequiresApi
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.max

/**
 * Scales, fades and overlaps neighbouring pages of a [ViewPager2].
 */
@RequiresApi(21)
class ZoomPageTransformer(
    private val minScale: Float,
    private val translationOffset: Float
) : ViewPager2.PageTransformer {

    private val scaleStep = 0.2f

    init {
        // minScale outside 0..1 is rejected at construction.
        if (!(minScale >= 0 && minScale <= 1)) {
            throw IllegalArgumentException("minScale value should be between 1.0 to 0.0")
        }
    }

    override fun transformPage(view: View, pos: Float) {
        // Each page of distance shrinks by 0.2 down to minScale, e.g. pos 1 gives 0.8.
        val scale = max(1 - abs(scaleStep * pos), minScale)
        view.apply {
            // Full opacity within one page, linear fade to zero at two pages, hidden beyond.
            alpha = when (abs(pos)) {
                in 0.0..1.0 -> 1f
                in 1.0..2.0 -> 2 - abs(pos)
                else -> 0f
            }
            // Nearer pages get higher elevation and draw on top of farther ones.
            elevation = -abs(pos)
            scaleX = scale
            scaleY = scale
            // Pulls neighbours toward the centre so they overlap, then translationOffset pushes
            // them back out.
            translationX = -pos * ((1 + scale) * width / 2 - translationOffset)
        }
    }
}
