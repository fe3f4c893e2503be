/*
 * Pull-to-refresh on the game list reloads files through the fragment, and load-more does nothing.
 */
package app.download.task

import cn.droidlover.xrecyclerview.XRecyclerView

// 列表刷新回调，重新加载文件
internal class GameListRefreshListener(val fragment: FileListFragment) : XRecyclerView.OnRefreshAndLoadMoreListener {
    override fun onRefresh() {
        fragment.loadFiles()
    }

    // 加载更多时不做处理
    override fun onLoadMore(i: Int) {}
}
