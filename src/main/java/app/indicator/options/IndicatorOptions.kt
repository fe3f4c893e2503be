package app.indicator.options

import android.graphics.Color

/**
 * Options of the page indicator: dot count and position, sizes, gap, colours and margins.
 */
class IndicatorOptions {
    /**
     * The indicator draws nothing until this is above zero.
     */
    var pageSize = 0
    var currentPosition = 0
    var slideProgress = 0f
    /**
     * Width, height and gap are canvas pixels.
     */
    var sliderWidth = 16f
    var sliderHeight = 16f
    var sliderGap = 16f
    var normalColor = Color.parseColor("#8C18171C")
    var checkedColor = Color.parseColor("#8C6C6D72")
    /**
     * Exposed as a plain field for Java callers.
     */
    @JvmField
    var marginLeft = 0
    @JvmField
    var marginTop = 0
}
