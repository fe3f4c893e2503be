/*
 * Scales dp by the display density: at density 2, 8 dp is 16 px.
 */
package common.ext

import android.content.Context

fun Context.dpToPx(dp: Float): Float = dp * resources.displayMetrics.density
