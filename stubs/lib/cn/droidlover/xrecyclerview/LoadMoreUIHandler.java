// Stand-in for cn.droidlover:xrecyclerview LoadMoreUIHandler (limedroid XRecyclerView), written from this app's callers.
package cn.droidlover.xrecyclerview;

public interface LoadMoreUIHandler {
    void onLoading();

    void onLoadFinish(boolean hasMore);
}
