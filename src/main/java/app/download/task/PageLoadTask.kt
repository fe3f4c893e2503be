/*
 * Builds adapter rows from filteredList starting at the page's offset, then appends them or
 * replaces all adapter items. Finally it updates the list's page and stops the refresh spinner.
 */
package app.download.task

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.game.ui.GamePackageAdapter
import cn.droidlover.xrecyclerview.XRecyclerView
import com.tordaro.install.R

// 从第 page 页（每页 10 条）的起始位置开始加载列表数据
internal class PageLoadTask(val fragment: FileListFragment, val page: Int) : Runnable {
    override fun run() {
        val items = ArrayList<GamePackageAdapter.GameItem>()
        // Page 3 gives startIndex 20, and the loop copies every item from index 20 to the end of
        // filteredList. page must be at least 1, since page 0 would start at index -10.
        val startIndex = (page - 1) * 10
        for (i in startIndex until fragment.filteredList!!.size) {
            val d = fragment.filteredList!![i]
            items.add(GamePackageAdapter.GameItem(d.name, d.img, d.bmpimg, d.filesize, d.downurl, d.filetype, d.downtype, false, d.version))
        }
        // Pages after the first go to adapter.addItems. Page 1 replaces all items.
        if (page > 1) {
            fragment.gameListAdapter?.addItems(items)
        } else {
            fragment.gameListAdapter?.let {
                it.items.clear()
                it.items.addAll(items)
                it.notifyDataSetChanged()
            }
        }
        fragment.view?.findViewById<XRecyclerView>(R.id.xrv_game_list)?.setPage(page, 9999)
        // Runs after every load, so a swipe-started refresh spinner stops once the rows are set.
        fragment.view?.findViewById<SwipeRefreshLayout>(R.id.srl_game_list)?.isRefreshing = false
    }
}
