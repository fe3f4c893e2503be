/*
 * Binds a list of game entries into recycled rows that show a Glide-loaded icon, the name and
 * type, an optional size, a row of tag labels and an action button whose text depends on status.
 * onCreateViewHolder turns dp sizes into pixels once and stores them in adapter fields.
 * onBindViewHolder then reads those fields for tag padding, tag margin and icon corners. Clicks go
 * to CallbackClickListener objects built from a code, the row position and this adapter, and
 * onDownloadClick and onGameClick are public nullable hooks.
 */
package app.game.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.FileArchiveUtils
import app.net.GameUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.tordaro.install.R
import com.tordaro.install.data.GameItemData
import com.tordaro.install.widget.CornerImageView
import unnamed.CallbackClickListener

class CategoryGameListAdapter(val data: List<GameItemData>) :
        RecyclerView.Adapter<CategoryGameListAdapter.GameViewHolder>() {

    /**
     * These three stay 0 until the first onCreateViewHolder fills them, and a tagPadding of 0 is
     * what triggers that one-time fill.
     */
    var tagPadding = 0
    var tagMargin = 0
    var cornerRadius = 0
    @JvmField var onDownloadClick : ((Int) -> Unit)? = null
    @JvmField var onGameClick : ((game : GameItemData, position : Int) -> Unit)? = null

    /**
     * One shared options object gives every row the same placeholder and error image.
     */
    val requestOptions =
        RequestOptions().placeholder(R.mipmap.ic_placeholder_216).error(R.mipmap.ic_placeholder_216)

    class GameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: CornerImageView = itemView.findViewById(R.id.iv_game_icon)
        val infoLayout: LinearLayout = itemView.findViewById(R.id.ll_game_info)
        val nameView: TextView = itemView.findViewById(R.id.tv_game_name)
        val typeView: TextView = itemView.findViewById(R.id.tv_game_type)
        val sizeView: TextView = itemView.findViewById(R.id.tv_game_size)
        val tagsLayout: LinearLayout = itemView.findViewById(R.id.ll_tags)
        val downloadButton: TextView = itemView.findViewById(R.id.tv_game_download)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
        // The load is applied to the holder's icon on every bind, so a recycled row's icon is
        // replaced by the new item's image.
        Glide.with(holder.icon)
            .load(data[position].icon)
            .also {
                it.apply(requestOptions)
                it.into(holder.icon)
            }

        holder.icon.setRoundCorner(cornerRadius)

        holder.nameView.text = data[position].name
        holder.typeView.text = data[position].type

        val fileSize = data[position].size
        // A size of zero or less hides the size text but keeps its space, because the view is
        // INVISIBLE rather than GONE.
        if (fileSize <= 0) {
            holder.sizeView.visibility = View.INVISIBLE
        } else {
            holder.sizeView.visibility = View.VISIBLE
            holder.sizeView.text = GameUtils.formatSize(fileSize)
        }
        // Recycled rows still hold the tag views of their earlier item, so they are cleared before
        // the new tags are added.
        holder.tagsLayout.removeAllViews()
        val iterator = data[position].tags
            .split(',')
            .iterator()

        while (iterator.hasNext()) {
            val tagItem = iterator.next()
            val tv = TextView(holder.itemView.context)
            tv.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            tv.setPadding(tagPadding, 0, tagPadding, 0)
            (tv.layoutParams as ViewGroup.MarginLayoutParams).marginEnd = tagMargin
            tv.text = tagItem
            tv.textSize = 10f
            // tag text color and background resources
            tv.setTextColor(tv.context.resources.getColor(R.color.colorGreyText))
            tv.setBackgroundResource(R.drawable.bk_game_tag)
            holder.tagsLayout.addView(tv)
        }

        // A status outside 0, 1, 2, 3 and 5 leaves the button text as it was, which on a recycled
        // row may be an earlier item's text.
        when(data[position].status) {
            0 -> holder.downloadButton.setText("下载")
            1 -> holder.downloadButton.setText("暂停")
            2 -> holder.downloadButton.setText("继续")
            3 -> holder.downloadButton.setText("安装")
            5 -> holder.downloadButton.setText("已安装")
        }
        // A null or blank path overrides any status text set just above.
        if (data[position].path.isNullOrBlank()) {
            holder.downloadButton.setText("预约")
        }
        // The button gets a listener built with 0, while the icon and info area share one built
        // with 1, and each carries this row's position.
        holder.downloadButton.setOnClickListener(CallbackClickListener(0, position, this))
        CallbackClickListener(1, position, this).apply {
            holder.icon.setOnClickListener(this)
            holder.infoLayout.setOnClickListener(this)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder {
        // The conversions need a Context, and that is first available here from the parent view.
        if (tagPadding == 0) {
            tagPadding = FileArchiveUtils.dpToPx(parent.context, 4f).toInt()
            tagMargin = FileArchiveUtils.dpToPx(parent.context, 8f).toInt()
            cornerRadius = FileArchiveUtils.dpToPx(parent.context, 10f).toInt()
        }
        // game list item layout
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_game, parent, false)
        return GameViewHolder(view)
    }
}
