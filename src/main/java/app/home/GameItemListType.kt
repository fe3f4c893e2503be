package app.home

import com.google.gson.reflect.TypeToken
import com.tordaro.install.data.GameItemData

// Gson 反序列化 GameItemData 列表所用的类型
class GameItemListType : TypeToken<List<GameItemData>>()
