package app.download.task

import android.widget.Toast
import app.game.ui.GamePackageAdapter
import cn.droidlover.xrecyclerview.RecyclerItemCallback
import com.tordaro.install.ui.home.DetailPageActivity
import com.tordaro.install.ui.install.GameSearchActivity

// 搜索结果行的点击：0 下载/暂停/继续/安装，2 打开详情页
class ItemClickListener(private val activity: GameSearchActivity) :
    RecyclerItemCallback<GamePackageAdapter.GameItem, GamePackageAdapter.GameHolder>() {
    override fun onItemClick(position: Int, model: GamePackageAdapter.GameItem?, tag: Int, holder: GamePackageAdapter.GameHolder?) {
        if (position >= activity.games.size) return
        val game = activity.games[position]
        val manager = DownloadTaskManager.instance
        when (tag) {
            0 -> {
                val task = manager.findByUrl(game.downurl)
                if (task == null) {
                    val message = manager.addTask(null, game)
                    if (!message.isNullOrEmpty()) {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                    }
                    activity.refreshUi(false)
                } else if (task.downtype == 1) {
                    manager.pauseTask(task.downurl)
                } else if (task.downtype == 2) {
                    manager.resumeTask(task.downurl)
                } else if (task.downtype >= 3) {
                    manager.installTask(activity, task)
                }
            }
            2 -> game.tryToGameItemData()?.let { DetailPageActivity.start(activity, it, 30000) }
        }
    }
}
