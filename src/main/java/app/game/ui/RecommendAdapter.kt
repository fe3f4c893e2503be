/*
 * Shows a fixed list of recommended games as rounded icons with names. Icons load through Glide
 * into a RecommendImageTarget. Taps go through RecommendItemClickListener with the bound position,
 * and onItemClick is the callback a caller sets.
 */
package app.game.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tordaro.install.R
import com.tordaro.install.data.GameItemData
import com.tordaro.install.widget.CornerImageView

import com.bumptech.glide.Glide

/**
 * items is read-only here, so changing the list means building a new adapter. cornerRadiusPx
 * applies to every icon at bind time.
 */
class RecommendAdapter(val items: List<GameItemData>, var cornerRadiusPx: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        RecommendViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_recommend, parent, false)
        )

    override fun getItemCount() = items.size
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RecommendViewHolder).iconView.setRoundCorner(cornerRadiusPx)
        // The custom target shows an oval image while loading and on failure, instead of a Glide
        // placeholder.
        Glide.with(holder.itemView.context).load(items[position].icon)
            .into(RecommendImageTarget(holder, holder.iconView))
        holder.nameView.text = items[position].name
        holder.itemView.setOnClickListener(RecommendItemClickListener(this, position))
    }

    var onItemClick: ((GameItemData, Int) -> Unit)? = null

    class RecommendViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: CornerImageView = view.findViewById(R.id.iv_recommend_item_image)
        val nameView: TextView = view.findViewById(R.id.tv_recommend_item_name)
    }
}
