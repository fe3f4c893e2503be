package app.download.task

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.droidlover.xrecyclerview.XRecyclerView
import com.tordaro.install.R

// 下拉刷新回调：重置列表分页并触发刷新
internal class SwipeRefreshListener(val fragment: FileListFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        val xRecyclerView = fragment.requireView().findViewById<XRecyclerView>(R.id.xrv_game_list)
        // currentPage and isRefresh are set before the refresh listener runs, so it sees these values.
        xRecyclerView.currentPage = 1
        xRecyclerView.isRefresh = true
        xRecyclerView.onRefreshAndLoadMoreListener?.onRefresh()
        fragment.gameListAdapter?.notifyDataSetChanged()
    }
}
