/*
 * Supplies the game item for DetailPageActivity and fetches a newer copy from the catalog API when
 * the activity's shouldRefresh flag is set. load reads and writes the activity's refreshing and
 * shouldRefresh fields, so callers on the same activity share one fetch. A changed version is
 * stored in mData and the intent extra before the details and install button are redrawn.
 */
package app.home

import android.text.TextUtils
import app.net.HttpClientHolder
import com.google.gson.JsonParser
import com.tordaro.install.data.GameItemData
import com.tordaro.install.ui.home.DetailPageActivity
import kotlinx.coroutines.*

class GameItemLoader(private val activity: DetailPageActivity) {
    // Returns cached data unless a refresh is due. refreshing makes concurrent callers share one
    // network fetch instead of each starting their own.
    suspend fun load(): GameItemData? {
        return if (!activity.shouldRefresh) {
            DetailPageActivity.getData(activity)
        } else if (!activity.refreshing) {
            activity.refreshing = true
            val fresh = withContext(Dispatchers.IO) { fetchGameInfo() }
            // Only a differing version replaces the data; a null fetch or an equal version keeps
            // the current item.
            if (fresh != null && !TextUtils.equals(fresh.version, DetailPageActivity.getData(activity).version)) {
                activity.mData = fresh
                activity.intent.putExtra("data", fresh)
                activity.bindDetails()
                activity.updateInstallButton()
            }
            activity.refreshing = false
            // Cleared even when the fetch returned null, so later calls return the cached item
            // instead of fetching again.
            activity.shouldRefresh = false
            DetailPageActivity.getData(activity)
        } else {
            // another caller is already refreshing; wait until it is done
            while (activity.refreshing) {
                delay(100L)
            }
            // Reads mData directly, which the refreshing caller updated only if the version
            // changed.
            activity.mData
        }
    }

    // Returns null on an empty body or any exception; the item is parsed from the GameItemData
    // member of the JSON object.
    private fun fetchGameInfo(): GameItemData? {
        var item: GameItemData? = null
        try {
            val body = HttpClientHolder.getInstance().get("https://api.catalog.example/app/app_gameid_info_api.php?gameid=" + DetailPageActivity.getData(activity).id).body
                ?.string()
            if (!body.isNullOrEmpty()) {
                item = CommentRepository.gson().fromJson(
                    JsonParser.parseString(body).asJsonObject.get("GameItemData"),
                    GameItemData::class.java
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return item
    }
}
