/*
 * Base holder that looks up each child view by id once and then serves it from a per-holder cache.
 */
package app.banner;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BannerViewHolder<T> extends RecyclerView.ViewHolder {
  public SparseArray<View> views = new SparseArray<>();

  public BannerViewHolder(@NonNull View itemView) {
    super(itemView);
  }

  // caches looked-up child views by id
  public <V extends View> V findView(int id) {
    View view = views.get(id);
    // If findViewById returns null, null is stored and the lookup runs again on the next call.
    if (view == null) {
      view = itemView.findViewById(id);
      views.put(id, view);
    }
    // The cast is unchecked, so the caller's target type must match the real view.
    return (V) view;
  }
}
