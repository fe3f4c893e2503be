package app.download.task

import cn.droidlover.xrecyclerview.XRecyclerView
import com.tordaro.install.ui.install.GameSearchActivity

// 搜索结果的下拉刷新（重搜第 1 页）和加载更多（追加下一页）
class LoadMoreListener(private val activity: GameSearchActivity) : XRecyclerView.OnRefreshAndLoadMoreListener {
    override fun onRefresh() {
        activity.lastPage = 0
        activity.requestGames(1, activity.keyword, 3)
    }

    override fun onLoadMore(page: Int) {
        activity.requestGames(page, activity.keyword, 2)
    }
}
