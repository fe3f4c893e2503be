/*
 * Loads the home catalog through HomeInfoLoader and HomeRepository.loadSection against the backend
 * server, then stops the server to check failure handling. runBlocking supplies the scope for
 * HomeInfoLoader, whose callback reports success. loadSection is given MainScope, so the helper
 * pumps the main looper until its callback fires. A failed section load keeps the data already
 * loaded, while a failed full load sets homeInfo back to emptyInfo.
 */
package app.home

import backend.BackendServer
import android.os.Looper
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeRepositoryTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun homeInfoLoaderLoadsTheCatalogThroughTheServer() = runBlocking {
        var loaded: Boolean? = null
        HomeInfoLoader { loaded = it }.load(this)
        assertEquals(true, loaded)
        val info = HomeRepository.homeInfo
        assertEquals(listOf("热门", "冒险", "休闲"), info.gameData!!.map { it.title })
        assertEquals(listOf("文件管家"), info.appData!![0].data.map { it.name })
        val banner = info.recommendData!!.bannerData[0].gameItemData
        // The banner path is built from the server origin, so it follows whatever origin the
        // server runs on.
        assertEquals(server.origin() + "/files/starexplore.apk", banner.path)
        // the reservation game has no download path
        assertEquals("", info.gameData!![1].data.first { it.id == "103" }.path)

        // the app page's refresh: one section, stored on the main thread
        HomeRepository.homeInfo.appData = null
        // appData was set to null just before, so a non-null list afterwards shows that the
        // section load wrote it.
        assertEquals(true, loadSection(HomeRepository.HomeSection.APPLICATION))
        assertEquals(listOf("工具", "影音"), HomeRepository.homeInfo.appData!!.map { it.title })

        server.stop()
        // a failed refresh keeps the loaded section
        assertEquals(false, loadSection(HomeRepository.HomeSection.GAME))
        assertEquals(3, HomeRepository.homeInfo.gameData!!.size)
        HomeInfoLoader { loaded = it }.load(this)
        assertEquals(false, loaded)
        assertSame(HomeRepository.emptyInfo, HomeRepository.homeInfo)
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms per turn (about 5 s). It
     * returns null if the callback never ran.
     */
    private fun loadSection(section: HomeRepository.HomeSection): Boolean? {
        var loaded: Boolean? = null
        HomeRepository.loadSection(MainScope(), section) { loaded = it }
        for (i in 0 until 500) {
            if (loaded != null) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return loaded
    }
}
