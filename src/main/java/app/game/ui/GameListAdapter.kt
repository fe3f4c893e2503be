/*
 * Lists games in swipe-to-reveal rows with an icon, name, type, size and tag chips. setItems
 * replaces the data and redraws the whole list. The first onCreateViewHolder call computes the
 * pixel sizes that onBindViewHolder later uses. Each bound row gets an ItemClickListener for taps
 * and a SwipeTouchListener. The swipe listener slides bodyLayout left to uncover deleteLayout,
 * then calls back into layoutItem and onDeleteClick. Both onItemClick and onDeleteClick are
 * optional.
 */
package app.game.ui

import android.graphics.PointF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tordaro.install.R
import com.tordaro.install.data.GameItemData
import com.tordaro.install.widget.CornerImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.net.GameUtils
import app.util.FileArchiveUtils

class GameListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items = mutableListOf<GameItemData>()
    val placeholderOptions = RequestOptions()
        .placeholder(R.mipmap.ic_placeholder_216)
        .error(R.mipmap.ic_placeholder_216)
    var onItemClick: ((GameItemData, Int) -> Unit)? = null
    var onDeleteClick: ((GameItemData, Int) -> Unit)? = null
    /**
     * When true, rows show an empty size label instead of the formatted size.
     */
    var hideSize = false

    // Places the swipeable body at the given left edge, keeping the item's width
    fun layoutItem(holder: GameItemViewHolder, left: Int, top: Int, bottom: Int) {
        // Only the body moves; the caller supplies top and bottom, so the row keeps its vertical
        // position.
        holder.bodyLayout.layout(left, top, left + holder.itemView.width, bottom)
    }

    fun setItems(list: List<GameItemData>) {
        items.clear()
        items.addAll(list)
        // Refreshes the whole list because the old and new lists are never compared.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = (holder as GameItemViewHolder)
        Glide.with(h.iconView).load(items[position].icon).apply(placeholderOptions).into(h.iconView)
        // cornerRadiusPx is set in onCreateViewHolder, which RecyclerView runs before any holder
        // is bound.
        h.iconView.setRoundCorner(cornerRadiusPx)
        h.nameView.text = items[position].name
        h.typeView.text = items[position].type
        h.sizeView.text = if (hideSize) "" else GameUtils.formatSize(items[position].size)
        h.tagsLayout.removeAllViews()
        // An empty tags string still splits into one empty element, which produces one blank chip.
        for (tag in items[position].tags.split(',')) {
            h.tagsLayout.addView(TextView(h.itemView.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                setPadding(tagPaddingPx, 0, tagPaddingPx, 0)
                (layoutParams as ViewGroup.MarginLayoutParams).marginEnd = tagMarginEndPx
                text = tag
                textSize = 10f
                setTextColor(context.resources.getColor(R.color.colorGreyText))
                setBackgroundResource(R.drawable.bk_game_tag)
            })
        }
        h.itemView.setOnClickListener(ItemClickListener(this, position))
        // These start as zero or null; the listener keeps its own copies and fills them on each
        // ACTION_DOWN.
        var downPoint: PointF? = null
        var lastPoint: PointF? = null
        var touchSlop = 0f
        var swipeThreshold = 0f
        var itemTop = 0
        var itemBottom = 0
        h.itemView.setOnTouchListener(
            SwipeTouchListener(
                this, touchSlop, swipeThreshold, itemTop, h,
                itemBottom, downPoint, lastPoint, position
            )
        )
    }

    /**
     * A tagPaddingPx of 0 marks the sizes as not yet converted. The 4, 8 and 10dp conversions
     * therefore run only when the first holder is created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        if (tagPaddingPx != 0) GameItemViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_game_collection, parent, false)
        ) else {
            tagPaddingPx = FileArchiveUtils.dpToPx(parent.context, 4f).toInt()
            tagMarginEndPx = FileArchiveUtils.dpToPx(parent.context, 8f).toInt()
            cornerRadiusPx = FileArchiveUtils.dpToPx(parent.context, 10f).toInt()
            GameItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_game_collection, parent, false))
        }

    var tagPaddingPx = 0
    var tagMarginEndPx = 0
    var cornerRadiusPx = 0

    /**
     * Caches the row's views: bodyLayout is the part that slides, and deleteLayout is the area it
     * uncovers.
     */
    class GameItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: CornerImageView = view.findViewById(R.id.iv_game_icon)

        init {
            // looked up but not kept
            val infoLayout: LinearLayout = view.findViewById(R.id.ll_game_info)
        }

        val nameView: TextView = view.findViewById(R.id.tv_game_name)
        val typeView: TextView = view.findViewById(R.id.tv_game_type)
        val sizeView: TextView = view.findViewById(R.id.tv_game_size)
        val tagsLayout: LinearLayout = view.findViewById(R.id.ll_tags)
        val bodyLayout: RelativeLayout = view.findViewById(R.id.rl_body)
        val deleteLayout: LinearLayout = view.findViewById(R.id.ll_delete)
    }


}
