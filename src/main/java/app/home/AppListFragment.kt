/*
 * Shows the app section of the home data in the pager inherited from GameCategoryFragment.
 * HomeRepository.homeInfo.appData must be non-null whenever loadData or refreshData runs.
 */
package app.home

import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.tordaro.install.R
import com.tordaro.install.widget.HorizontalDragFixSwipeRefreshLayout

class AppListFragment : GameCategoryFragment() {
    override fun loadData() {
        gameData = HomeRepository.homeInfo.appData!!
        requireView().findViewById<ViewPager>(R.id.vp_game).adapter = createPagerAdapter(gameData)
        setupIndicator()
        // Registered inside loadData, so each call replaces the previous refresh listener.
        requireView().findViewById<HorizontalDragFixSwipeRefreshLayout>(R.id.srl_body).setOnRefreshListener {
            // A pull to refresh reloads the app section in this fragment's scope.
            HomeRepository.loadSection(
                scopeNew,
                HomeRepository.HomeSection.APPLICATION
            ) {
                // The spinner stops whether the reload succeeded or failed; success rebinds
                // through refreshData, failure shows a toast.
                requireView().findViewById<SwipeRefreshLayout>(R.id.srl_body).run {
                    isRefreshing = false
                }
                if (it) {
                    refreshData()
                } else Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show()
            }
        }
        refreshDownloadStatus()
    }

    /**
     * Rebuilds the adapter from the current repository data without re-registering the refresh
     * listener.
     */
    override fun refreshData() {
        gameData = HomeRepository.homeInfo.appData!!
        setupIndicator()
        requireView().findViewById<ViewPager>(R.id.vp_game).adapter = createPagerAdapter(gameData)
        refreshDownloadStatus()
    }
}
