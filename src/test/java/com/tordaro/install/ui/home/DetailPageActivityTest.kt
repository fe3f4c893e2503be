/*
 * Exercises DetailPageActivity under Robolectric against a server from TestDownloads.start, with
 * the static session reset to the empty user before each test. The companion helpers are shared
 * with CommentsTest. open fetches a game's item from the server, builds the activity around it and
 * waits for the first fragment to load. login registers a user and places it in UserSession, and
 * waitFor polls conditions while advancing the main looper. Tests click views, then check started
 * intents and request codes, button texts, drawables and the contents of the detail tab.
 */
package com.tordaro.install.ui.home

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import app.home.CommentFragment
import app.home.CommentRepository
import app.download.task.DownloadTaskManager
import app.download.task.TestDownloads
import app.home.GameDetailFragment
import app.util.AspectImageTarget
import app.net.HttpClientHolder
import app.ui.user.listeners.UserSession
import backend.BackendServer
import com.google.gson.JsonParser
import com.tordaro.install.R
import com.tordaro.install.data.GameItemData
import com.tordaro.install.data.UserInfo
import com.tordaro.install.ui.user.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Detail page (issue 8 jobs 1-3) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class DetailPageActivityTest {
    lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = TestDownloads.start()
        // UserSession is static. Without this reset, a user left logged in by an earlier test
        // would skip the login request that the collect test expects.
        UserSession.currentUser = UserSession.EMPTY_USER
    }

    @After
    fun tearDown() {
        server.stop()
    }

    companion object {
        /**
         * Polls for up to 15 seconds of wall time. Each round runs main-looper tasks due within
         * the next 50 ms, then sleeps 5 ms so background work can post its results. A condition
         * that is already true returns at once without idling. One that never turns true fails
         * through check with "timed out".
         */
        fun waitFor(what: () -> Boolean) {
            val end = System.currentTimeMillis() + 15000
            while (!what()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
                Thread.sleep(5)
            }
        }

        /**
         * Makes a blocking GET for the game through the shared HTTP client. It pulls the
         * "GameItemData" member out of the JSON object and maps it with the repository's Gson.
         * body!! throws if the response carries no body.
         */
        fun item(origin: String, id: String): GameItemData = CommentRepository.gson().fromJson(
            JsonParser.parseString(HttpClientHolder.getInstance().get("$origin/app/app_gameid_info_api.php?gameid=$id").body!!.string())
                .asJsonObject.get("GameItemData"), GameItemData::class.java
        )

        fun open(origin: String, id: String, version: String? = null): DetailPageActivity {
            // A non-null version replaces the item's version through copy, which lets a test open
            // the page with an outdated item.
            val data = item(origin, id).let { if (version == null) it else it.copy(version = version) }
            val intent = Intent(RuntimeEnvironment.getApplication(), DetailPageActivity::class.java)
                .putExtra("data", data)
            // setup takes the activity through create, start and resume. The wait for fragment 0's
            // loaded flag means callers get a page whose detail tab has finished its first load.
            val activity = Robolectric.buildActivity(DetailPageActivity::class.java, intent).setup().get()
            waitFor { activity.fragmentList[0].loaded }
            return activity
        }

        fun login(server: BackendServer, name: String): String {
            // The phone number is built from the name's length, so "poster" (6 letters) gives
            // "1380000" + 1006 = "13800001006", and names of equal length get the same number. The
            // token goes both to the caller and into the session user.
            val token = server.addUser(name, "1380000" + (1000 + name.length), "secret")
            UserSession.currentUser = UserInfo(name, null, "", "", "", name, token)
            return token
        }
    }

    @Test
    fun detailTabShowsTheGameAndTheCommentsTabLoads() {
        // the page opens with a stale item: the loader fetches the fresh one and rebinds
        val activity = open(server.origin(), "101", "0.0.1")
        // The item was passed in as 0.0.1, and the loader's fresh copy from the server replaces it
        // with 1.0.2.
        assertEquals("1.0.2", DetailPageActivity.getData(activity).version)
        val view = activity.fragmentList[0].requireView()
        assertEquals("中文", view.findViewById<TextView>(R.id.tv_game_language).text.toString())
        assertEquals("星河工作室", view.findViewById<TextView>(R.id.tv_game_developer).text.toString())
        assertEquals(3, view.findViewById<RecyclerView>(R.id.rv_screenshot).adapter!!.itemCount)
        assertTrue(DetailPageActivity.shareText!!.startsWith("名称：星际探险"))
        // The introduction is filled in asynchronously, so the test polls for its text instead of
        // asserting right away.
        waitFor { view.findViewById<TextView>(R.id.tv_detailed_introduction).text.contains("驾驶飞船") }
        val series = view.findViewById<LinearLayout>(R.id.ll_same_series)
        assertEquals(1, series.childCount)
        // a refresh rebuilds the rows instead of appending them again
        activity.fragmentList[0].refreshData()
        // Instead of waitFor, the looper is idled twice around a real sleep, giving the refresh
        // time to post before the row count is checked again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        Thread.sleep(300)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(1, series.childCount)

        activity.findViewById<ViewPager>(R.id.vp_detail).currentItem = 1
        val comments = activity.fragmentList[1] as CommentFragment
        waitFor { comments.loaded }
        // With the comments page selected, the comment icon shows and the install button is
        // hidden.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_comment).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_install).visibility)
    }

    @Test
    fun installStartsTheDownloadAndCollectAsksLoginThenToggles() {
        val activity = open(server.origin(), "101")
        val install = activity.findViewById<TextView>(R.id.tv_install)
        assertEquals("下载", install.text.toString())
        install.performClick()
        // The label changes to 暂停 right on the click, with no waiting.
        assertEquals("暂停", install.text.toString())

        val collect = activity.findViewById<ImageView>(R.id.iv_collection)
        collect.performClick()
        // As a guest, collect asks for LoginActivity with request code 33333.
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component!!.className)
        assertEquals(33333, login.requestCode)

        login(server, "collector")
        collect.performClick()
        // Once logged in, each click toggles the icon between ic_collected and ic_collect. The
        // icon is identified by the resource id its drawable was created from.
        waitFor { shadowOf(collect.drawable).createdFromResId == R.drawable.ic_collected }
        collect.performClick()
        waitFor { shadowOf(collect.drawable).createdFromResId == R.drawable.ic_collect }

        // The server does not know this token. The expected outcome is that the session falls back
        // to guest and login is requested again with 33333.
        UserSession.currentUser = UserInfo("x", null, "", "", "", "x", "bad-token")
        collect.performClick()
        waitFor { UserSession.isGuest() }
        assertEquals(33333, shadowOf(activity).nextStartedActivityForResult.requestCode)
    }

    @Test
    fun reserveShareSearchAndDownloadsOpen() {
        login(server, "reserver")
        val activity = open(server.origin(), "103")
        val install = activity.findViewById<TextView>(R.id.tv_install)
        // Game 103 offers 预约. The label becomes 已预约 only after the server accepts, hence the wait.
        assertEquals("预约", install.text.toString())
        install.performClick()
        waitFor { install.text.toString() == "已预约" }

        activity.findViewById<View>(R.id.iv_share).performClick()
        // Sharing goes through ACTION_CHOOSER wrapping the real intent, whose EXTRA_TEXT starts
        // with the game's name.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("名称：龙之谷传说"))

        activity.findViewById<View>(R.id.iv_search).performClick()
        // Search and downloads are both started for result with the same request code, 11000.
        assertEquals(11000, shadowOf(activity).nextStartedActivityForResult.requestCode)
        activity.findViewById<View>(R.id.iv_download).performClick()
        assertEquals(11000, shadowOf(activity).nextStartedActivityForResult.requestCode)
    }

    @Test
    fun screenshotTapOpensTheViewerAtThatImageAndATapClosesIt() {
        val activity = open(server.origin(), "101")
        val shots = activity.fragmentList[0].requireView().findViewById<RecyclerView>(R.id.rv_screenshot)
        shots.measure(0, 0)
        // Laying out 2000 pixels wide gives position 1 a bound holder to click.
        shots.layout(0, 0, 2000, 1000)
        shots.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_screenshot).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ShowScreenshotActivity::class.java.name, started.component!!.className)
        // The viewer gets its URLs through the static imageUrls and its start page from the
        // intent, so its pager opens at the tapped index 1.
        assertEquals(3, ShowScreenshotActivity.imageUrls.size)

        val viewer = Robolectric.buildActivity(ShowScreenshotActivity::class.java, started).setup().get()
        val pager = viewer.findViewById<ViewPager>(R.id.vp_screenshot)
        assertEquals(1, pager.currentItem)
        pager.getChildAt(0).performClick()
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun introductionImageShowsAndATapOpensTheViewerAtIt() {
        val activity = open(server.origin(), "101")
        val intro = activity.fragmentList[0].requireView().findViewById<TextView>(R.id.tv_detailed_introduction)
        // the text with the loaded images comes last, with its links
        waitFor { (intro.text as? Spanned)?.getSpans(0, intro.length(), ClickableSpan::class.java).orEmpty().isNotEmpty() }
        val text = intro.text as Spanned
        // single throws unless exactly one ImageSpan is present. The image is expected to be
        // scaled to the text view's full width.
        val image = text.getSpans(0, text.length, ImageSpan::class.java).single()
        assertTrue(intro.width > 0 && image.drawable.bounds.width() == intro.width)
        // Takes the top of the line that holds the image's first character, plus the top padding
        // and 1 pixel, so the touch lands inside the image. A down followed by an up at that point
        // forms the tap that opens the viewer on just that image, at position 0.
        val y = intro.totalPaddingTop + intro.layout.getLineTop(intro.layout.getLineForOffset(text.getSpanStart(image))) + 1f
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            intro.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, intro.totalPaddingLeft + 1f, y, 0))
        }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ShowScreenshotActivity::class.java.name, started.component!!.className)
        assertEquals(listOf("${server.origin()}/img/intro_101.png"), ShowScreenshotActivity.imageUrls)
        assertEquals(0, started.getIntExtra("position", -1))
    }

    @Test
    fun selectedRelatedTabTitleReadsOnItsBackground() {
        val activity = open(server.origin(), "101")
        val indicator = activity.fragmentList[0].requireView().findViewById<MagicIndicator>(R.id.mi_related_collections)
        val title = (indicator.navigator as CommonNavigator).titleContainer.getChildAt(0) as TextView
        assertEquals(R.drawable.shape_rect_3_blue, shadowOf(title.background).createdFromResId)
        // The selected title sits on shape_rect_3_blue, and its text color must differ from that
        // background's color.
        assertNotEquals((title.background as GradientDrawable).color!!.defaultColor, title.currentTextColor)
    }

    @Test
    fun installButtonFollowsTheDownloadAndInstallsOnceAllowed() {
        val activity = open(server.origin(), "101")
        val install = activity.findViewById<TextView>(R.id.tv_install)
        install.performClick()
        // The test waits until the task for the item's path reaches downtype 3, at which point the
        // button reads 安装.
        waitFor { DownloadTaskManager.getInstance().findByUrl(activity.data.path)!!.downtype == 3 }
        assertEquals("安装", install.text.toString())
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(false)
        // With installs not yet allowed, the click asks for permission with code 20000. Once
        // allowed, RESULT_OK makes the page start an ACTION_VIEW intent.
        install.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(20000, request.requestCode)
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun aScreenshotOverTheMaxSizeOnBothSidesFitsInIt() {
        val image = ImageView(RuntimeEnvironment.getApplication()).apply { layoutParams = ViewGroup.LayoutParams(-2, -2) }
        // A 400 by 200 drawable is scaled down to fit the 200 limit while keeping its 2:1 shape,
        // which gives 200 by 100.
        AspectImageTarget(0, 1.5f, 200f, image, image).onResourceReady(GradientDrawable().apply { setSize(400, 200) }, null)
        assertEquals(200 to 100, image.layoutParams.width to image.layoutParams.height)
    }
}
