// Stand-in for cn.droidlover:xrecyclerview XRecyclerAdapter (limedroid XRecyclerView): wraps the list's adapter and adds footer rows.
package cn.droidlover.xrecyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;
    private final RecyclerView.Adapter adapter;
    private final List<View> footerViews = new ArrayList<>();

    public XRecyclerAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        super.setHasStableIds(adapter.hasStableIds());
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public int getDataCount() {
        return adapter.getItemCount();
    }

    public boolean addFootView(View view) {
        if (footerViews.contains(view)) return false;
        footerViews.add(view);
        notifyDataSetChanged();
        return true;
    }

    public boolean removeFootView(View view) {
        boolean removed = footerViews.remove(view);
        if (removed) notifyDataSetChanged();
        return removed;
    }

    public boolean isFooter(int position) {
        return position >= adapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooter(position)) return TYPE_FOOTER + position - adapter.getItemCount();
        return adapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        if (isFooter(position)) return Long.MIN_VALUE + position - adapter.getItemCount();
        return adapter.getItemId(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int footer = viewType - TYPE_FOOTER;
        if (footer >= 0 && footer < footerViews.size()) {
            View view = footerViews.get(footer);
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            return new FooterHolder(view);
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!isFooter(position)) adapter.onBindViewHolder(holder, position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (!isFooter(position)) adapter.onBindViewHolder(holder, position, payloads);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FooterHolder)) adapter.onViewRecycled(holder);
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View view) {
            super(view);
        }
    }
}
