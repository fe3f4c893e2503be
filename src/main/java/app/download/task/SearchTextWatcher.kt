package app.download.task

import android.text.Editable
import android.text.TextWatcher
import com.tordaro.install.ui.install.GameSearchActivity

// 实时监听输入框文字：下拉刷新和加载更多搜索当前输入的关键字
class SearchTextWatcher(private val activity: GameSearchActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        activity.keyword = s.toString().trim()
    }
}
