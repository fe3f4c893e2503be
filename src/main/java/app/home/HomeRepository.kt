/*
 * Holds the shared home-screen state: one lazily created Gson, the current homeInfo (starting as
 * emptyInfo) and a job slot. loadSection refreshes a single section. It fetches that section's
 * module on IO and parses it into the section's type. It then stores the result into the matching
 * homeInfo field on the main dispatcher and reports through the callback whether data arrived.
 */
package app.home

import app.net.HttpClientHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tordaro.install.data.HomeGameData
import com.tordaro.install.data.HomeInfo
import com.tordaro.install.data.HomeRecommendData
import kotlinx.coroutines.*

object HomeRepository {
    private val gsonHolder = lazy { Gson() }

    @JvmField
    val emptyInfo: HomeInfo = HomeInfo()

    // HomeInfoLoader replaces this whole object, while loadSection only sets single fields on it.
    var homeInfo: HomeInfo = emptyInfo

    @JvmStatic
    var job: Job? = null

    @JvmStatic
    fun gson(): Gson = gsonHolder.value

    fun loadSection(scope: CoroutineScope, section: HomeSection, onLoaded: (Boolean) -> Unit) {
        scope.launch(Dispatchers.Main) {
            val data = async(Dispatchers.IO) {
                try {
                    val body = HttpClientHolder.getInstance().get("https://api.catalog.example/app/app_home_api.php?module=${section.module}").body
                        ?.string()
                    if (body.isNullOrEmpty()) null else when (section) {
                        HomeSection.RECOMMEND -> gson().fromJson(body, HomeRecommendData::class.java)
                        // GAME and APPLICATION both parse as a list of HomeGameData; the TypeToken
                        // carries the generic element type to Gson.
                        HomeSection.GAME, HomeSection.APPLICATION -> gson().fromJson<List<HomeGameData>>(body, object : TypeToken<List<HomeGameData>>() {}.type)
                        HomeSection.RANK -> TODO()
                        HomeSection.COLLECTION -> TODO()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }.await()
            // Only the cast and store happen here; a null result keeps the older data.
            if (data != null) when (section) {
                HomeSection.RECOMMEND -> homeInfo.recommendData = data as HomeRecommendData?
                HomeSection.GAME -> homeInfo.gameData = data as List<HomeGameData>?
                HomeSection.APPLICATION -> homeInfo.appData = data as List<HomeGameData>?
                HomeSection.RANK -> TODO()
                HomeSection.COLLECTION -> TODO()
            }
            // Runs on the main dispatcher, with false for an empty body or a caught exception.
            onLoaded(data != null)
        }
    }

    // module is the value sent as the module query parameter for each section.
    enum class HomeSection(val module: String) {
        RECOMMEND("recommendData"),
        GAME("gameData"),
        APPLICATION("appData"),
        RANK(""),
        COLLECTION("")
    }
}
