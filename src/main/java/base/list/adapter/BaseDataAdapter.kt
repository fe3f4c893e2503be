package base.list.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

/** List adapter base holding the rows: replace or append a page. */
abstract class BaseDataAdapter<T, VH : RecyclerView.ViewHolder>(val context: Context) : RecyclerView.Adapter<VH>() {
    val items: MutableList<T> = ArrayList()

    /**
     * Neither method notifies the adapter; callers must do so after changing items.
     */
    fun replaceItems(list: List<T>) {
        items.clear()
        items.addAll(list)
    }

    fun addItems(list: List<T>) {
        items.addAll(list)
    }

    /**
     * Ids follow position, so an item's id changes when rows before it are added or removed.
     */
    override fun getItemId(position: Int): Long = position.toLong()
}
