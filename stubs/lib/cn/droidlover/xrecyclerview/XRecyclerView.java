// Stand-in for cn.droidlover:xrecyclerview XRecyclerView (limedroid): a RecyclerView with refresh and page-wise load-more callbacks.
package cn.droidlover.xrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class XRecyclerView extends RecyclerView {
    LoadMoreUIHandler loadMoreUIHandler;
    View loadMoreView;
    XRecyclerAdapter adapter;
    public OnRefreshAndLoadMoreListener onRefreshAndLoadMoreListener;
    public int currentPage = 1;
    public int totalPage = 1;
    public boolean isRefresh = false;
    private boolean loadMore = false;
    private int lastDy = 0;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(processMoreListener);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter == null) return;
        if (!(adapter instanceof XRecyclerAdapter)) {
            adapter = new XRecyclerAdapter(adapter);
        }
        super.setAdapter(adapter);
        final XRecyclerAdapter finalAdapter = (XRecyclerAdapter) adapter;
        adapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                update();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                update();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                update();
            }

            private void update() {
                if (finalAdapter.getDataCount() > 0) {
                    isRefresh = false;
                    if (loadMore) loadMoreCompleted();
                } else if (loadMoreView != null) {
                    loadMoreView.setVisibility(GONE);
                }
            }
        });
        this.adapter = finalAdapter;
        if (loadMoreView != null) finalAdapter.addFootView(loadMoreView);
    }

    @Override
    public XRecyclerAdapter getAdapter() {
        return adapter;
    }

    public XRecyclerView verticalLayoutManager(Context context) {
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        return this;
    }

    public XRecyclerView horizontalDivider(@ColorRes int colorRes, @DimenRes int dimenRes) {
        setItemAnimator(new DefaultItemAnimator());
        setHasFixedSize(true);
        final int size = getContext().getResources().getDimensionPixelSize(dimenRes);
        final Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(getContext(), colorRes));
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
                outRect.set(0, 0, 0, size);
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull State state) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    int top = child.getBottom() + ((LayoutParams) child.getLayoutParams()).bottomMargin;
                    c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
                }
            }
        });
        return this;
    }

    public void onRefresh() {
        currentPage = 1;
        isRefresh = true;
        if (onRefreshAndLoadMoreListener != null) onRefreshAndLoadMoreListener.onRefresh();
    }

    public void refreshData() {
        if (onRefreshAndLoadMoreListener != null) onRefreshAndLoadMoreListener.onRefresh();
    }

    public void setLoadMoreView(View view) {
        if (adapter != null && loadMoreView != null && loadMoreView != view) adapter.removeFootView(loadMoreView);
        loadMoreView = view;
        if (adapter != null) adapter.addFootView(view);
    }

    public void setLoadMoreUIHandler(LoadMoreUIHandler loadMoreUIHandler) {
        this.loadMoreUIHandler = loadMoreUIHandler;
    }

    private void loadMoreCompleted() {
        if (loadMoreUIHandler != null) loadMoreUIHandler.onLoadFinish(totalPage > currentPage);
        loadMore = false;
        changeRefreshEnableState(true);
    }

    public void setPage(int currentPage, int totalPage) {
        this.currentPage = currentPage;
        this.totalPage = totalPage;
        if (loadMore) {
            loadMoreCompleted();
        } else if (loadMoreUIHandler != null) {
            loadMoreUIHandler.onLoadFinish(totalPage > currentPage);
        }
    }

    /** Refresh stays possible only while no page is loading. */
    public void changeRefreshEnableState(boolean isEnabled) {
        if (getParent() instanceof androidx.swiperefreshlayout.widget.SwipeRefreshLayout) {
            ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) getParent()).setEnabled(isEnabled);
        }
    }

    public XRecyclerView setOnRefreshAndLoadMoreListener(OnRefreshAndLoadMoreListener listener) {
        this.onRefreshAndLoadMoreListener = listener;
        changeRefreshEnableState(true);
        return this;
    }

    private final OnScrollListener processMoreListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            if (adapter == null || !(getLayoutManager() instanceof LinearLayoutManager) || isRefresh) return;
            int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
            if (newState == SCROLL_STATE_IDLE && !loadMore && lastDy > 0
                    && last + 2 > adapter.getItemCount()) {
                if (totalPage > currentPage) {
                    loadMore = true;
                    if (onRefreshAndLoadMoreListener != null) {
                        changeRefreshEnableState(false);
                        if (loadMoreUIHandler != null) loadMoreUIHandler.onLoading();
                        onRefreshAndLoadMoreListener.onLoadMore(++currentPage);
                    }
                } else {
                    loadMoreCompleted();
                }
            } else {
                changeRefreshEnableState(true);
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (dy != 0) lastDy = dy;
        }
    };

    public interface OnRefreshAndLoadMoreListener {
        void onRefresh();

        void onLoadMore(int page);
    }
}
