/*
 * Drives HomeFragment inside a bare FragmentActivity with a fixed screen size, against the backend
 * server and a fresh download manager from TestDownloads. Each test resets HomeRepository.homeInfo
 * to emptyInfo, so data from an earlier test is not reused, and then pumps the main looper until
 * pages are built. Helpers walk the view tree for texts, climb to the list row holding a view, and
 * call SwipeRefreshLayout's listener directly. Pointing the "app.server" property at port 1 makes
 * the following requests fail, which the tests use to check retry, error toasts and download
 * button labels.
 */
package app.home

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import app.download.task.DownloadTaskManager
import app.download.task.TestDownloads
import app.net.GameUtils
import backend.BackendServer
import com.tordaro.install.R
import com.tordaro.install.data.GameItemData
import com.tordaro.install.ui.home.DetailPageActivity
import com.tordaro.install.ui.install.DownloadTasksActivity
import com.tordaro.install.ui.install.GameSearchActivity
import com.tordaro.install.widget.RecommendLine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeFragmentTest {
    private lateinit var server: BackendServer
    private lateinit var activity: FragmentActivity
    private lateinit var home: HomeFragment

    @Before
    fun setUp() {
        // homeInfo is shared static state, and aHomeLoadEndingWhileTheScreenIsAwayShowsOnReturn
        // waits for it to leave emptyInfo, so it must start there.
        HomeRepository.homeInfo = HomeRepository.emptyInfo
        server = TestDownloads.start()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Unlike TestDownloads.waitFor, this allows up to 30 s of wall time. It advances the looper 50
     * ms and sleeps 10 ms per turn, and check fails with "timed out" at the limit.
     */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /**
     * Lists a view and all its descendants depth first, parent before children, so text(...) picks
     * the earliest match in layout order.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun texts(v: View) = views(v).filterIsInstance<TextView>().map { it.text.toString() }
    /**
     * Throws NoSuchElementException when no TextView shows exactly s.
     */
    private fun text(v: View, s: String) = views(v).filterIsInstance<TextView>().first { it.text.toString() == s }
    private fun <T : View> v(id: Int): T = home.requireView().findViewById(id)

    // the list row (child of a RecyclerView) holding the view
    private fun row(v: View): View = if (v.parent is RecyclerView) v else row(v.parent as View)

    /**
     * commitNow attaches the fragment synchronously, so its view exists when the test continues.
     */
    private fun startHome() {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        home = HomeFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
    }

    // the game page, shown with its rows
    private fun gamesPage() = startHome().let {
        waitFor { v<ViewPager>(R.id.vp_main).adapter != null }
        v<ViewPager>(R.id.vp_main).currentItem = 1
        home.fragments[1].also { games -> waitFor { games.loaded && texts(games.requireView()).contains("极速赛车") } }
    }

    private fun startedDetail(): GameItemData {
        // Takes the next started activity from the shadow's queue, so each call consumes one
        // start. The game is read back from the "data" parcelable extra.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(DetailPageActivity::class.java.name, intent.component!!.className)
        return intent.getParcelableExtra("data")!!
    }

    /**
     * Reads the private mListener field by reflection and calls onRefresh, the same callback a
     * swipe triggers, without any touch events.
     */
    private fun refresh(srl: SwipeRefreshLayout) =
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(srl) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    @Test
    fun homeDataRetryPagesAndToolbar() {
        // Nothing listens on port 1 of localhost, so the first home load fails and shows the retry
        // text and a toast.
        System.setProperty("app.server", "http://127.0.0.1:1")
        startHome()
        val retry = v<TextView>(R.id.tv_late_init_retry)
        waitFor { retry.visibility == View.VISIBLE }
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast())

        // Pointing back at the server before clicking retry lets the second load succeed.
        System.setProperty("app.server", server.origin())
        retry.performClick()
        waitFor { v<ViewPager>(R.id.vp_main).adapter != null }
        assertEquals(View.GONE, v<View>(R.id.fl_late_init_progress).visibility)
        assertEquals(3, v<ViewPager>(R.id.vp_main).adapter!!.count)
        assertEquals(listOf("推荐", "游戏", "应用"), texts(v(R.id.mi_navigator)))
        // With no download tasks yet, the counter badge stays GONE.
        assertEquals(View.GONE, v<View>(R.id.tv_download_number).visibility)

        v<View>(R.id.iv_search).performClick()
        assertEquals(GameSearchActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        v<View>(R.id.iv_download).performClick()
        assertEquals(DownloadTasksActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun recommendBannerRowsAndRefresh() {
        startHome()
        // fragments[0] is the recommend page; its banner text appears only after it has loaded.
        val page = home.fragments[0]
        waitFor { page.loaded }
        waitFor { texts(page.requireView()).contains("探索未知星系") }
        row(text(page.requireView(), "探索未知星系")).performClick()
        assertEquals("101", startedDetail().id)

        val body = page.requireView().findViewById<ViewGroup>(R.id.ll_body)
        val lines = { views(body).filterIsInstance<RecommendLine>() }
        assertEquals(listOf("热门推荐", "新游预约"), lines().map { it.title })
        waitFor { texts(lines()[0]).contains("像素农场") }
        row(text(lines()[0], "像素农场")).performClick()
        assertEquals("102", startedDetail().id)

        // The refresh stores a new recommendData object, so identity (!==), not equality, shows
        // that it ran. The page must still show two lines afterwards.
        val old = HomeRepository.homeInfo.recommendData
        refresh(page.requireView().findViewById(R.id.srl_body))
        waitFor { HomeRepository.homeInfo.recommendData !== old }
        assertEquals(2, lines().size)
    }

    @Test
    fun gameAndAppPagesListsButtonsAndRefresh() {
        val gv = gamesPage().requireView()
        assertEquals(listOf("热门", "冒险", "休闲"), texts(gv.findViewById(R.id.mi_game_navigator)))
        // The first game of the first game section; its row shows the type and a size formatted by
        // GameUtils.formatSize.
        val item = HomeRepository.homeInfo.gameData!![0].data[0]
        val row101 = row(text(gv, item.name))
        assertEquals(item.type, row101.findViewById<TextView>(R.id.tv_game_type).text)
        assertEquals(GameUtils.formatSize(item.size), row101.findViewById<TextView>(R.id.tv_game_size).text)
        val button = { row(text(gv, item.name)).findViewById<TextView>(R.id.tv_game_download) }
        assertEquals("下载", button().text)
        // The game "龙之谷传说" has an empty path, so its button reads "预约" and opens its detail page
        // (game 103) instead of downloading.
        assertEquals("预约", row(text(gv, "龙之谷传说")).findViewById<TextView>(R.id.tv_game_download).text)

        row(text(gv, "龙之谷传说")).findViewById<View>(R.id.tv_game_download).performClick()
        assertEquals("103", startedDetail().id)
        row101.findViewById<View>(R.id.ll_game_info).performClick()
        assertEquals("101", startedDetail().id)

        button().performClick()
        // Both labels are accepted because a small download can finish before the looper runs
        // again.
        waitFor { button().text == "暂停" || button().text == "安装" }
        assertEquals(item.path, DownloadTaskManager.instance.findByUrl(item.path)!!.downurl)
        waitFor { v<TextView>(R.id.tv_download_number).text == "1" }
        assertEquals(View.VISIBLE, v<View>(R.id.tv_download_number).visibility)
        // Starting the download also makes the server count one click for game 101.
        waitFor { server.clicks("101") == 1 }
        // the reward ad is asked (counted per day in "sp2") after its 2 s delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val sp = activity.getSharedPreferences("sp2", Context.MODE_PRIVATE)
        assertEquals(1, sp.getInt(SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date()), 0))

        // Page 2 holds apps. Its refresh must yield a new appData object that is still equal to
        // the old one, since the server answers with the same catalog.
        v<ViewPager>(R.id.vp_main).currentItem = 2
        val apps = home.fragments[2]
        waitFor { apps.loaded && texts(apps.requireView()).contains("文件管家") }
        assertEquals(listOf("工具", "影音"), texts(apps.requireView().findViewById(R.id.mi_game_navigator)))
        val old = HomeRepository.homeInfo.appData
        refresh(apps.requireView().findViewById(R.id.srl_body))
        waitFor { HomeRepository.homeInfo.appData !== old }
        assertEquals(old, HomeRepository.homeInfo.appData)
    }

    @Test
    fun failedSectionRefreshKeepsTheShownData() {
        startHome()
        val page = home.fragments[0]
        waitFor { page.loaded }
        // Kept to check that a failed refresh leaves this very object in place.
        val old = HomeRepository.homeInfo.recommendData
        System.setProperty("app.server", "http://127.0.0.1:1")
        val srl = page.requireView().findViewById<SwipeRefreshLayout>(R.id.srl_body)
        // Calling the listener directly does not show the spinner, so it is set by hand; the
        // fragment must clear it when the request fails.
        srl.isRefreshing = true
        refresh(srl)
        waitFor { !srl.isRefreshing }
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast())
        assertSame(old, HomeRepository.homeInfo.recommendData)
    }

    @Test
    fun gameRowShowsAFinishedDownloadInstallableAndAFailedOnePaused() {
        val games = gamesPage()
        // Item 0 downloads while the server is reachable. Item 2 is started after the address is
        // broken, so it fails.
        val (done, failed) = HomeRepository.homeInfo.gameData!![0].data.let { it[0] to it[2] }
        val button = { g: GameItemData -> row(text(games.requireView(), g.name)).findViewById<TextView>(R.id.tv_game_download) }
        button(done).performClick()
        // Waits until the task's downtype reaches 3, then runs the looper 100 ms so the row
        // redraws before its label is read.
        waitFor { DownloadTaskManager.instance.findByUrl(done.path)!!.downtype == 3 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals("安装", button(done).text)
        System.setProperty("app.server", "http://127.0.0.1:1")
        button(failed).performClick()
        // The wait accepts both labels, so a wrong outcome fails the assertEquals below instead of
        // timing out.
        waitFor { button(failed).text in listOf("继续", "安装") }
        assertEquals("继续", button(failed).text)
    }

    @Test
    fun aDownloadErrorAfterARefreshShowsOnTheShownRow() {
        val games = gamesPage()
        // The refresh rebinds the rows to new game data, so the error must reach the row that was
        // bound after the refresh.
        val old = HomeRepository.homeInfo.gameData
        refresh(games.requireView().findViewById(R.id.srl_body))
        waitFor { HomeRepository.homeInfo.gameData !== old }
        val failed = HomeRepository.homeInfo.gameData!![0].data[2]
        waitFor { texts(games.requireView()).contains(failed.name) }
        System.setProperty("app.server", "http://127.0.0.1:1")
        // started elsewhere (e.g. its detail page): only the error event redraws the row
        DownloadTaskManager.instance.addTask(null, failed.toDownloadData())
        // The task cannot connect, and its downtype becomes 2 once the error is handled.
        waitFor { DownloadTaskManager.instance.findByUrl(failed.path)?.downtype == 2 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals("继续", row(text(games.requireView(), failed.name)).findViewById<TextView>(R.id.tv_game_download).text)
    }

    @Test
    fun aHomeLoadEndingWhileTheScreenIsAwayShowsOnReturn() {
        // The controller is kept so the activity can be paused while the load runs and resumed
        // afterwards.
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        home = HomeFragment()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
        controller.pause()
        // The load finishes while the screen is paused. After resume, the progress overlay must be
        // gone and the three-page adapter present.
        waitFor { HomeRepository.homeInfo !== HomeRepository.emptyInfo }
        controller.resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(View.GONE, v<View>(R.id.fl_late_init_progress).visibility)
        assertEquals(3, v<ViewPager>(R.id.vp_main).adapter?.count)
    }
}
