/*
 * Gives Gson the generic type of a list of game items.
 */
package app.home

import com.google.gson.reflect.TypeToken
import com.tordaro.install.data.GameItemData

class GameItemListTypeToken : TypeToken<List<GameItemData>>()
