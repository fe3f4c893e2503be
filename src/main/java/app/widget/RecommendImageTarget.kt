package app.widget

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.tordaro.install.widget.RecommendLine
import e.c.a.s.h.c

class RecommendImageTarget(
    private val holder: RecommendLine.RecommendAdapter,
    itemHolder: RecommendLine.ItemViewHolder,
    view: ImageView
) : c<Drawable>(view) {
    override fun e(errorDrawable: Drawable?) {
        f(null)
        b_3.setImageDrawable(errorDrawable)
        // itemType 1 shows the fallback as background, beneath the drawable; other types replace
        // the image with it.
        if (holder.recommendLine.itemType == 1) b_3.setBackgroundResource(2131427347)
        else b_3.setImageResource(2131427347)
    }

    override fun g(placeholder: Drawable?) {
        f(null)
        b_3.setImageDrawable(placeholder)
        if (holder.recommendLine.itemType == 1) b_3.setBackgroundResource(2131427347)
        else b_3.setImageResource(2131427347)
    }

    /**
     * Clears the fallback background when the load is cleared.
     */
    override fun i(placeholder: Drawable?) {
        super.i(placeholder)
        (b_3 as ImageView).background = null
    }
}
