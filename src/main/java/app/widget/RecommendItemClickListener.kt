package app.widget

import android.view.View
import com.tordaro.install.widget.RecommendLine

class RecommendItemClickListener(
    private val holder: RecommendLine.RecommendAdapter,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        // position is captured when the listener is created, so it must still index data when
        // clicked.
        holder.recommendLine.itemClickListener?.invoke(holder.recommendLine.data!![position], position, holder.recommendLine.itemType)
    }
}
