package com.selmelin.remote.catalog

import com.selmelin.remote.closeApps
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.catalog.CatalogStreamOption
import app.catalog.EpisodeItem
import app.catalog.MovieItem
import app.catalog.SourceType
import app.catalog.ui.MovieClickHandler
import app.catalog.ui.StreamPanel
import app.remote.ui.SwitchLambda
import app.tv.remote.DeliveryMode
import app.tv.remote.StandInProcess
import app.tv.remote.TvStandIn
import app.ui.media.EpisodeListAdapter
import app.ui.media.MovieStreamAdapter
import app.utils.MediaHubUtils
import com.selmelin.remote.MainActivity
import com.selmelin.remote.R
import com.selmelin.remote.RemoteApp
import com.selmelin.remote.hub.MediaHubService
import com.selmelin.remote.launchApp
import com.selmelin.remote.runMainUntil
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.util.Collections
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

// The movie catalog and the catalog half of the media hub (Mobile Cache through TorrServer), from the main screen,
// against the TV stand-in, the catalog addons' stand-in (stubs/CatalogAddons.java: meta, torrent streams, watch
// providers) and the TorrServer stand-in. The TV has its example plugin uninstalled, so streams come from the addons.
@RunWith(RobolectricTestRunner::class)
class MovieCatalogTest {
    @After fun closeTheApp() = closeApps()

    private val app = RuntimeEnvironment.getApplication() as RemoteApp
    private lateinit var tv: TvStandIn
    private lateinit var addons: StandInProcess
    private val hosts = mapOf("v3-cinemeta.strem.io" to "meta", "torrentio.strem.fun" to "torrents", "watchhub.strem.io" to "providers")

    @Before fun startStandIns() {
        tv = TvStandIn("catalog-token")
        app.authStore.setPairedTvIp("127.0.0.1")
        app.authStore.setPairedTvPort(tv.port)
        app.authStore.setAuthToken("catalog-token")
        addons = StandInProcess("CatalogAddons", 0)
        pointAddonsAt("http://127.0.0.1:${addons.port}")
        runBlocking { app.apiClient.sendOpenUrl("example.streams") }.getOrThrow()
    }

    @After fun stopStandIns() {
        hosts.keys.forEach { System.clearProperty("selmelin.addon.$it") }
        System.clearProperty("selmelin.torrserver.port")
        tv.stop()
        addons.stop()
    }

    private fun pointAddonsAt(base: String) = hosts.forEach { (host, addon) -> System.setProperty("selmelin.addon.$host", "$base/$addon") }

    /** The main screen's tools menu, its "Movie catalog" row, and the screen it starts. */
    private fun startCatalog(): ActivityController<MovieCatalogActivity> {
        val main = launchApp(app) as MainActivity
        main.findViewById<View>(R.id.btnToolsMenu).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.menu_movie_catalog).performClick()
        return Robolectric.buildActivity(MovieCatalogActivity::class.java, shadowOf(main).nextStartedActivity).setup()
    }

    private fun openCatalog() = startCatalog().get()

    private fun titles(adapter: RecyclerView.Adapter<*>?) = ((adapter as MovieStreamAdapter).items ?: emptyList<Any>()).map { (it as MovieItem).title }

    private fun shown(catalog: MovieCatalogActivity, vararg expected: String) =
        runMainUntil { catalog.rvMovies.visibility == View.VISIBLE && titles(catalog.adapter).toSet() == expected.toSet() }

    /** Taps the row at [position] of [list], as a finger does. */
    private fun tapRow(list: RecyclerView, position: Int) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** Opens [title]'s detail sheet from the grid and waits for its streams. */
    private fun openDetails(catalog: MovieCatalogActivity, title: String): android.app.Dialog {
        assertTrue(runMainUntil { title in titles(catalog.adapter) })
        tapRow(catalog.rvMovies, titles(catalog.adapter).indexOf(title))
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(runMainUntil { sheet.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount > 0 })
        return sheet
    }

    /** The TV stand-in's line for the PLAY_NATIVE_STREAM it was sent. */
    private fun played(): String? {
        runMainUntil(10_000) { synchronized(tv.log) { tv.log.any { it.startsWith("ACTION PLAY_NATIVE_STREAM ") } } }
        return tv.awaitLine { it.startsWith("ACTION PLAY_NATIVE_STREAM ") }
    }

    private fun streams(sheet: android.app.Dialog) =
        (sheet.findViewById<RecyclerView>(R.id.recyclerView).adapter as MovieStreamAdapter).items.map { it as CatalogStreamOption }

    @Test
    fun openingTheCatalogShowsTheAddonsTrendingTitles() {
        val catalog = openCatalog()
        assertTrue(shown(catalog, "Star Harbor", "Starlight Station", "The Quiet Orchard", "Kitchen Wars", "Laugh Track Heist",
            "Inkwell Tales", "Paper Lanterns", "Starfall Protocol"))
        assertEquals(listOf("Star Harbor", "Starlight Station", "The Quiet Orchard"), titles(catalog.adapter).take(3))
        assertNotNull(addons.awaitLine { it == "GET /meta/catalog/movie/top.json 200" })
    }

    @Test
    fun theMoviesChipAndAGenreChipFilterTheTitles() {
        val catalog = openCatalog()
        assertTrue(runMainUntil { catalog.items.isNotEmpty() })
        catalog.chipMovies.performClick()
        assertTrue(shown(catalog, "Star Harbor", "The Quiet Orchard", "Laugh Track Heist", "Paper Lanterns", "Starfall Protocol"))
        catalog.chipSciFi.performClick()
        assertTrue(shown(catalog, "Star Harbor", "Starlight Station", "Starfall Protocol"))
    }

    @Test
    fun searchingStarListsTheMatchingTitles() {
        val catalog = openCatalog()
        assertTrue(runMainUntil { catalog.items.isNotEmpty() })
        catalog.etSearch.setText("star")
        assertTrue(shown(catalog, "Star Harbor", "Starfall Protocol", "Starlight Station"))
        assertNotNull(addons.awaitLine { it == "GET /meta/catalog/series/top/search=star.json 200" })
    }

    @Test
    fun aSeriesShowsItsSeasonsAndEpisodes() {
        val sheet = openDetails(openCatalog(), "Starlight Station")
        val tabs = sheet.findViewById<LinearLayout>(R.id.layoutSeasonsTabsInner)
        assertEquals(listOf("Season 1", "Season 2"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() })
        val episodes = sheet.findViewById<RecyclerView>(R.id.rvSeasons).adapter as EpisodeListAdapter
        fun names() = episodes.items.map { (it as EpisodeItem).title }
        assertEquals(listOf("Arrival", "Cold Start", "Drift"), names())
        tabs.getChildAt(1).performClick()
        assertTrue(runMainUntil { names() == listOf("Relief Crew", "Blackout") })
        assertTrue(runMainUntil { streams(sheet).any { it.title.startsWith("Starlight.Station.S02E01") } })
    }

    @Test
    fun itsStreamsListWithSourceFilters() {
        val sheet = openDetails(openCatalog(), "Star Harbor")
        assertEquals(4, streams(sheet).size)
        val chips = sheet.findViewById<LinearLayout>(R.id.layoutEpisodesStrip)
        val labels = (0 until chips.childCount).map { (chips.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("✨ All (4)", "🎬 Vidy Embed (1)", "🧲 Torrentio (3)"), labels)
        chips.getChildAt(labels.indexOf("🧲 Torrentio (3)")).performClick()
        assertTrue(runMainUntil { streams(sheet).map { it.sourceName }.toSet() == setOf("Torrentio") })
        assertEquals(listOf("4K", "1080p", "720p"), streams(sheet).map { it.resolution })
    }

    @Test
    fun playingAStreamSendsItToTheTvAndAddsTheTitleToContinueWatching() {
        val catalog = openCatalog()
        val sheet = openDetails(catalog, "Star Harbor")
        val chosen = streams(sheet).first { it.streamType == SourceType.TORRENT }
        tapRow(sheet.findViewById(R.id.recyclerView), streams(sheet).indexOf(chosen))
        val line = played()
        assertEquals(chosen.buildPlaybackUrl(), JSONObject(line!!.substringAfter("PLAY_NATIVE_STREAM ")).getString("url"))
        assertTrue(runMainUntil { catalog.isFinishing })

        val again = openCatalog()
        assertEquals(View.VISIBLE, again.layoutResumeSection.visibility)
        assertEquals("Star Harbor", (again.resumeAdapter.items.first() as app.catalog.ResumeItem).movie.title)
    }

    @Test
    fun theWatchlistKeepsAnAddedTitleAfterRestart() {
        val first = startCatalog()
        val sheet = openDetails(first.get(), "Paper Lanterns")
        val add = sheet.findViewById<Button>(R.id.btnAddWatchlist)
        add.performClick()
        assertEquals("✓ In Watchlist", add.text.toString())
        sheet.dismiss()
        first.pause().stop().destroy()

        val catalog = openCatalog()
        catalog.chipWatchlist.performClick()
        assertTrue(shown(catalog, "Paper Lanterns"))
    }

    @Test
    fun anUnreachableAddonShowsTheRetryState() {
        val closed = ServerSocket(0).use { it.localPort }
        pointAddonsAt("http://127.0.0.1:$closed")
        val catalog = openCatalog()
        assertTrue(runMainUntil { catalog.layoutError.visibility == View.VISIBLE })
        assertEquals("Unable to fetch media catalog. Check network connection.", catalog.tvErrorMessage.text.toString())
        assertEquals(View.VISIBLE, catalog.btnRetry.visibility)

        pointAddonsAt("http://127.0.0.1:${addons.port}")
        catalog.btnRetry.performClick()
        assertTrue(runMainUntil { "Star Harbor" in titles(catalog.adapter) && catalog.rvMovies.visibility == View.VISIBLE })
    }

    @Test
    fun mobileCachePlaysATorrentThroughTorrServerAndThePhonesProxy() {
        val torrServer = StandInProcess("TorrServer", 0)
        try {
            System.setProperty("selmelin.torrserver.port", torrServer.port.toString())
            val hubPort = ServerSocket(0).use { it.localPort }
            app.getSharedPreferences("selmelin_media_hub", Context.MODE_PRIVATE).edit().putInt("server_port", hubPort).commit()
            val catalog = openCatalog()
            val sheet = openDetails(catalog, "Star Harbor")
            val chosen = streams(sheet).first { it.streamType == SourceType.TORRENT && it.resolution == "1080p" }

            // The gate: the TV is not Pro, so Mobile Cache stays off and no hub starts.
            sheet.findViewById<Button>(R.id.btnTabScroll).performClick()
            assertTrue(ShadowToast.getTextOfLatestToast().contains("Pro licence"))
            assertNull(shadowOf(app).nextStartedService)

            // Behind the gate, the first commit's own path: a panel in Mobile Cache mode plays the torrent.
            val panel = StreamPanel(catalog, chosenMovie(catalog, "Star Harbor"), app.apiClient, MediaHubService.serverRegistry,
                MediaHubUtils.getLocalIpAddress() ?: "127.0.0.1", MovieClickHandler(catalog, 0))
            panel.deliveryMode = DeliveryMode.MOBILE_CACHE
            SwitchLambda(5, panel).invoke(chosen)
            val line = played()
            val url = JSONObject(line!!.substringAfter("PLAY_NATIVE_STREAM ")).getString("url")
            assertTrue(url, url.matches(Regex("http://[0-9.]+:$hubPort/proxy/stream/stream_\\d+_\\d+")))
            assertNotNull(torrServer.awaitLine { it == "GET /echo 200" })
            assertNotNull(torrServer.awaitLine { it == "POST /settings 200" })

            // Android runs the hub service the catalog started; the TV's request for the URL gets the torrent's bytes.
            val service = Robolectric.buildService(MediaHubService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).get()
            try {
                assertTrue(runMainUntil { service.server?.running?.get() == true })
                val conn = URL(url).openConnection() as HttpURLConnection
                conn.setRequestProperty("Range", "bytes=0-99")
                val file = File("stubs/data/torrserver/${chosen.infoHash}").listFiles()!!.sorted()[chosen.fileIdx!!]
                assertEquals(206, conn.responseCode)
                assertArrayEquals(file.readBytes().copyOf(100), conn.inputStream.readBytes())
                assertNotNull(torrServer.awaitLine { it.startsWith("GET /stream/") && "btih%3A${chosen.infoHash}" in it && it.endsWith(" 206") })
            } finally {
                service.onStartCommand(android.content.Intent(MediaHubService.ACTION_STOP), 0, 2)
            }
        } finally {
            torrServer.stop()
        }
    }

    private fun chosenMovie(catalog: MovieCatalogActivity, title: String) = catalog.items.first { it.title == title }
}
