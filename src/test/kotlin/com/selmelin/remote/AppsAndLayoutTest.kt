package com.selmelin.remote

import com.selmelin.remote.closeApps
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.remote.adapter.PanelAdapter
import app.tv.remote.TvStandIn
import app.tv.remote.blockApp
import com.selmelin.remote.model.TvAppItem
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

// The TV's apps, inputs, quick actions and subtitles, themes and the deck layout from the
// main screen against a fresh TV stand-in each. The licence gates stay: the stand-in never reports Pro or Supporter.
@RunWith(RobolectricTestRunner::class)
class AppsAndLayoutTest {
    @After fun closeTheApp() = closeApps()

    private lateinit var tv: TvStandIn
    private val app = RuntimeEnvironment.getApplication() as RemoteApp

    @Before fun startTv() {
        tv = TvStandIn("apps-token")
        app.authStore.setPairedTvIp("127.0.0.1")
        app.authStore.setPairedTvPort(tv.port)
        app.authStore.setAuthToken("apps-token")
    }

    @After fun stopTv() = tv.stop()

    private fun logged(prefix: String) = runMainUntil { synchronized(tv.log) { tv.log.any { it.startsWith(prefix) } } }

    private fun sent(prefix: String, part: String) = synchronized(tv.log) { tv.log.any { it.startsWith(prefix) && it.contains(part) } }

    private fun tiles(screen: MainActivity) = (0 until screen.gridAppLaunchers.childCount).map { screen.gridAppLaunchers.getChildAt(it) }

    private fun openWithApps(): MainActivity {
        val screen = launchApp(app) as MainActivity
        screen.loadInstalledApps(true)
        assertTrue("the TV's apps fill the grid", runMainUntil { tiles(screen).size == 6 })
        return screen
    }

    /** The stand-in's seeded device (the token above) gets [role], as a parent remote would set it. */
    private fun setTvRole(role: String) {
        val conn = URL("http://127.0.0.1:${tv.port}/api/parental/device-role").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Authorization", "Bearer apps-token")
        conn.setRequestProperty("Content-Type", "application/json")
        conn.outputStream.use { it.write("""{"deviceId":"seeded-device","role":"$role"}""".toByteArray()) }
        assertEquals(200, conn.responseCode)
    }

    private fun gateTitle() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title).text.toString()

    @Test
    fun tappingAnAppLaunchesItOnTheTv() {
        val screen = openWithApps()
        tiles(screen).first { it.contentDescription == "Video" }.performClick()
        assertTrue(logged("ACTION LAUNCH_APP"))
        assertTrue(sent("ACTION LAUNCH_APP", "com.example.tv.video"))
    }

    @Test
    fun aBlockedAppOnAChildRemoteShowsTheBlockAndSendsNothing() {
        assertTrue(runBlocking { app.apiClient.blockApp("com.example.tv.video") }.getOrThrow())
        setTvRole("CHILD")
        app.authStore.setDeviceRole("CHILD")
        app.authStore.setCachedBlockedApps(setOf("com.example.tv.video"))
        val screen = openWithApps()
        tiles(screen).first { it.contentDescription == "Video" }.performClick()
        assertEquals("🔒 Blocked: Video is restricted by Parent Remote", ShadowToast.getTextOfLatestToast())
        runMainUntil(800) { false }
        assertFalse(sent("ACTION LAUNCH_APP", ""))
    }

    @Test
    fun aNewAppOrderIsKeptAfterRestart() {
        val screen = openWithApps()
        screen.showAppOrderDialog()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        @Suppress("UNCHECKED_CAST")
        val adapter = dialog.findViewById<RecyclerView>(R.id.rearrange_apps)!!.adapter as PanelAdapter<TvAppItem>
        val last = adapter.items.last()
        adapter.moveItem(adapter.items.size - 1, 0)
        dialog.findViewById<View>(R.id.btn_confirm)!!.performClick()
        assertEquals(last.packageName, app.authStore.getCustomAppOrder().first())
        val again = launchApp(app) as MainActivity
        assertEquals(last.label, tiles(again).first().contentDescription)
    }

    @Test
    fun choosingAnInputSwitchesTheTv() {
        val screen = launchApp(app) as MainActivity
        screen.findViewById<View>(R.id.btnTvInputs).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val rows = dialog.findViewById<LinearLayout>(R.id.tv_inputs_list)
        assertTrue("the TV's inputs are listed", runMainUntil { rows.childCount == 3 })
        rows.getChildAt(1).performClick()
        assertTrue(logged("ACTION SWITCH_TV_INPUT"))
        assertTrue(sent("ACTION SWITCH_TV_INPUT", "hdmi2"))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun quickActionsReachTheTv() {
        val screen = launchApp(app) as MainActivity
        screen.findViewById<View>(R.id.btnActionAdSkip).performClick()
        assertTrue(logged("ACTION TOGGLE_AD_SKIP"))
        screen.findViewById<View>(R.id.btnAutoPlay10).performClick()
        screen.findViewById<View>(R.id.btnActionAutoAdSkip).performClick()
        assertTrue(logged("ACTION AUTO_AD_SKIP"))
        assertTrue(sent("ACTION AUTO_AD_SKIP", "MEDIUM"))
        assertEquals(10, app.authStore.getAutoPlayMinutes())
    }

    @Test
    fun subtitleStylesStayGatedTheSectionFoldsAndTheCcKeyReachesTheTv() {
        val screen = launchApp(app) as MainActivity
        screen.findViewById<View>(R.id.btnSubtitleSize15).performClick()
        assertEquals("🔒 Subtitle & Caption Controls", gateTitle())
        runMainUntil(800) { false }
        assertFalse(sent("ACTION SET_SUBTITLE_SIZE", ""))
        screen.findViewById<View>(R.id.tvSubtitleHeader).performClick()
        assertEquals(View.GONE, screen.layoutSubtitleContent.visibility)
        assertTrue(app.authStore.isSubtitleSectionMinimized())
        screen.findViewById<View>(R.id.btnSubtitleCycle).performClick()
        assertTrue(logged("ACTION TOGGLE_SUBTITLES"))
    }

    @Test
    fun aFreeThemeRestartsTheScreenInItAndAPremiumOneShowsItsGate() {
        val screen = launchApp(app) as MainActivity
        screen.showThemePicker()
        ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.theme_presets).getChildAt(2).performClick()
        assertEquals("🔒 Remote Themes", gateTitle())
        assertEquals("cyber_cyan", app.authStore.selectedTheme)
        screen.showThemePicker()
        ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.theme_presets).getChildAt(1).performClick()
        assertEquals("emerald", app.authStore.selectedTheme)
        val again = launchApp(app) as MainActivity
        val root = again.scrollMainContent.parent as View
        assertEquals(again.getColor(R.color.theme_emerald_bg), (root.background as ColorDrawable).color)
    }

    @Test
    fun aMovedAndAHiddenSectionStaySoAfterRestart() {
        val screen = launchApp(app) as MainActivity
        screen.openDeckReorder()
        val adapter = screen.floatingDeckAdapter
        adapter.moveItem(adapter.items.indexOfFirst { it.id == "subtitles" }, 0)
        adapter.items.first { it.id == "quick_actions" }.isHidden = true
        screen.findViewById<View>(R.id.btnDeckSave).performClick()
        assertTrue("the editor closes", runMainUntil { screen.scrollMainContent.visibility == View.VISIBLE })
        val again = launchApp(app) as MainActivity
        val content = (again.scrollMainContent as ViewGroup).getChildAt(0) as ViewGroup
        val subtitles = again.findViewById<View>(R.id.sectionSubtitles)
        val dpad = again.findViewById<View>(R.id.btnDpadUp).parent as View
        assertTrue("subtitles come first", runMainUntil { content.indexOfChild(subtitles) < content.indexOfChild(dpad) })
        assertEquals(View.GONE, again.findViewById<View>(R.id.sectionQuickActions).visibility)
    }
}
