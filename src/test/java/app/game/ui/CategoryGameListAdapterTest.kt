/*
 * Checks that CategoryGameListAdapter labels each row's button from the game's status and path,
 * and that it routes clicks. Seven games are bound one by one into fresh view holders, and the
 * button texts read back are compared in order.
 */
package app.game.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.tordaro.install.R
import com.tordaro.install.data.GameItemData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CategoryGameListAdapterTest {
    /**
     * Builds a game with a fixed name, type and tags "动作,单机", varying only path, size and status;
     * status is set after construction.
     */
    private fun game(path: String?, size: Long, status: Int) =
        GameItemData("1", "", "游戏", "动作", size, "动作,单机", path, "", "1.0").also { it.status = status }

    @Test
    fun buttonLabelFollowsDownloadStateAndBlankPathReserves() {
        // Statuses 0, 1, 2, 3 and 5 with a real path give the first five labels. A null path and a
        // blank " " path both expect "预约", whatever their status.
        val games = listOf(0, 1, 2, 3, 5).map { game("http://x/a.apk", 2048, it) } + game(null, 0, 0) + game(" ", 1, 1)
        val adapter = CategoryGameListAdapter(games)
        val clicks = mutableListOf<String>()
        adapter.onDownloadClick = { clicks += "button $it" }
        adapter.onGameClick = { g, i -> clicks += "row $i ${g.name}" }
        val parent = FrameLayout(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
        val labels = games.indices.map { i ->
            val holder = adapter.onCreateViewHolder(parent, 0)
            adapter.onBindViewHolder(holder, i)
            if (i == 0) {
                assertEquals(View.VISIBLE, holder.sizeView.visibility)
                // The two tag views come from splitting "动作,单机" at the comma.
                assertEquals(2, holder.tagsLayout.childCount)
                holder.downloadButton.performClick()
                holder.infoLayout.performClick()
            }
            // Row 5 has a null path and size 0, and its size view is expected INVISIBLE rather
            // than GONE.
            if (i == 5) assertEquals(View.INVISIBLE, holder.sizeView.visibility)
            holder.itemView.findViewById<TextView>(R.id.tv_game_download).text.toString()
        }
        assertEquals(listOf("下载", "暂停", "继续", "安装", "已安装", "预约", "预约"), labels)
        // Only row 0 was clicked: the button reports index 0, and the info area reports the index
        // and the game name.
        assertEquals(listOf("button 0", "row 0 游戏"), clicks)
    }
}
