/*
 * Loads the whole home payload on an IO dispatcher into HomeRepository.homeInfo. It then reports
 * through onLoaded whether the result differs from emptyInfo and all three sections are present.
 */
package app.home

import app.net.HttpClientHolder
import com.tordaro.install.data.HomeInfo
import kotlinx.coroutines.*

class HomeInfoLoader(private val onLoaded: ((Boolean) -> Unit)?) {
    suspend fun load(scope: CoroutineScope) {
        HomeRepository.homeInfo =
            scope.async(Dispatchers.IO) { fetchHomeInfo() }.await()
        // If the scope was cancelled during the fetch, the data is still stored but the callback
        // is skipped.
        if (!scope.isActive) return
        onLoaded?.invoke(
            HomeRepository.homeInfo != HomeRepository.emptyInfo &&
                HomeRepository.homeInfo.recommendData != null &&
                HomeRepository.homeInfo.gameData != null &&
                HomeRepository.homeInfo.appData != null
        )
    }

    // Falls back to emptyInfo on an empty body or any exception, which load then reports as false.
    private fun fetchHomeInfo(): HomeInfo {
        return try {
            HttpClientHolder.getInstance().get("https://api.catalog.example/app/app_home_api.php").body
                ?.string()
                ?.takeIf(String::isNotEmpty)
                ?.let { HomeRepository.gson().fromJson(it, HomeInfo::class.java) }
                ?: HomeRepository.emptyInfo
        } catch (e: Exception) {
            e.printStackTrace()
            HomeRepository.emptyInfo
        }
    }
}
