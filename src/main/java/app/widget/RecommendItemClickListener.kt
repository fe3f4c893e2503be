/*
 * Forwards a click to the recommend line's itemClickListener with the data item at the stored
 * position, that position and itemType, and does nothing when the listener is null.
 */
package app.widget

import android.view.View
import com.tordaro.install.widget.RecommendLine

class RecommendItemClickListener(
    private val adapter: RecommendLine.RecommendAdapter,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.recommendLine.itemClickListener?.invoke(adapter.recommendLine.data!![position], position, adapter.recommendLine.itemType)
    }
}
