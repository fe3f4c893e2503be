/*
 * Contract for indicators driven by ViewPager page changes that also accept new options and can be
 * reset.
 */
package app.indicator.listener

import androidx.viewpager.widget.ViewPager

import app.indicator.options.IndicatorOptions

interface IndicatorController :ViewPager.OnPageChangeListener {

    fun setIndicatorOptions(options: IndicatorOptions)

    fun reset()
}
