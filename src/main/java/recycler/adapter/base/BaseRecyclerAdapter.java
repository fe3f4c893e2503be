/*
 * Keeps the rows in its own list, which setItems replaces and addItems extends, each followed by a
 * full redraw; subclasses supply the views.
 */
package recycler.adapter.base;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.droidlover.xrecyclerview.RecyclerItemCallback;

// The adapter base of the app's lists: the rows' data and the row callback.
public abstract class BaseRecyclerAdapter<T, H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<T> items = new ArrayList<>();
    public RecyclerItemCallback<T, H> itemListener;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<T> list) {
        // Copies the rows, so later changes to the caller's list do not reach the adapter.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void addItems(List<T> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id follows the slot, not the item.
        return position;
    }
}
