/*
 * Shows a list of screenshot URLs, loading each one with Glide into an AspectImageTarget that is
 * given a width fixed once in onCreateViewHolder. Each bind resets the image view's size and
 * attaches a ScreenshotClickListener. That listener reads items and onItemClick back from this
 * adapter.
 */
package app.game.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.util.FileArchiveUtils
import app.util.AspectImageTarget
import com.bumptech.glide.Glide
import com.tordaro.install.R

class ScreenshotAdapter(val items: List<String>, val onItemClick: ((String, Int) -> Unit)?)
    : RecyclerView.Adapter<ScreenshotAdapter.ScreenshotHolder>() {
    /**
     * A value of -1 marks this as unset, and onCreateViewHolder replaces it with 300dp converted
     * to pixels the first time it runs.
     */
    var imageWidth = -1f

    class ScreenshotHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val screenshot: ImageView = itemView.findViewById(R.id.iv_screenshot)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ScreenshotAdapter.ScreenshotHolder, position: Int) {
        holder.screenshot.apply {
            val params = layoutParams
            // The size is set back to WRAP_CONTENT on every bind, so a recycled view starts from
            // the same layout no matter what an earlier bind left.
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams = params
            Glide.with(this)
                .load(items[position])
                .into(AspectImageTarget(R.mipmap.shape_oval, 1.25f, imageWidth, this, this))
        }
        // The position is captured now, and the listener looks up the item in items when the click
        // happens.
        holder.screenshot.setOnClickListener(ScreenshotClickListener(this, position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScreenshotAdapter.ScreenshotHolder {
        if (imageWidth <= 0) {
            imageWidth = FileArchiveUtils.dpToPx(parent.context, 300f)
        }
        // screenshot item layout
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_screenshot, parent, false)
        return ScreenshotHolder(view)
    }
}
