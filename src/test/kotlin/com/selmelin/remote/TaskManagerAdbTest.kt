package com.selmelin.remote

import com.selmelin.remote.closeApps
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.adb.TvProcessItem
import app.remote.adapter.BackgroundAppAdapter
import app.remote.adapter.FilterableDeviceAdapter
import app.tv.remote.AdbStandIn
import app.tv.remote.TvStandIn
import androidx.lifecycle.lifecycleScope
import app.remote.ui.pollStatus
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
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

// The task manager over wireless ADB: the task manager with its ADB switch on, against the TV stand-in and the TV's adbd
// stand-in (stubs/AdbDaemon.java, reached through the "adb_port" setting). ToolsTest covers the switch-off path.
@RunWith(RobolectricTestRunner::class)
class TaskManagerAdbTest {
    @After fun closeTheApp() = closeApps()

    private lateinit var tv: TvStandIn
    private lateinit var adbd: AdbStandIn
    private lateinit var screen: MainActivity
    private val app = RuntimeEnvironment.getApplication() as RemoteApp

    @Before fun startStandIns() {
        tv = TvStandIn("adb-token")
        adbd = AdbStandIn()
        app.authStore.setPairedTvIp("127.0.0.1")
        app.authStore.setPairedTvPort(tv.port)
        app.authStore.setAuthToken("adb-token")
        app.getSharedPreferences("selmelin_remote_auth", 0).edit().putInt("adb_port", adbd.port).commit()
    }

    @After fun stopStandIns() {
        if (::screen.isInitialized) screen.adbManager.disconnect()
        tv.stop()
        adbd.stop()
    }

    private fun ran(command: String) = runMainUntil { synchronized(adbd.log) { adbd.log.any { it.startsWith("shell: $command") } } }

    /** Opens the task manager from the main screen and turns its ADB switch on; waits for the list from adbd. */
    private fun openOverAdb(): Dialog {
        screen = launchApp(app) as MainActivity
        screen.findViewById<View>(R.id.btnTaskManager).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tm_connect_adb).performClick()
        assertTrue(runMainUntil(15000) { names(dialog).contains("surfaceflinger") })
        return dialog
    }

    private fun adapter(dialog: Dialog) = dialog.findViewById<RecyclerView>(R.id.tm_processes_list).adapter as FilterableDeviceAdapter
    private fun items(dialog: Dialog) = adapter(dialog).allItems.map { it as TvProcessItem }
    private fun names(dialog: Dialog) = items(dialog).map { it.name }

    @Test
    fun theTaskManagerListsTheTvsProcessesWithMemoryAndCpuOverAdb() {
        val dialog = openOverAdb()
        assertTrue(ran("echo connected -> 0") && ran("ps -A -> 0"))
        assertEquals("ADB: connected to 127.0.0.1", dialog.findViewById<TextView>(R.id.tm_adb_status).text.toString())
        val launcher = items(dialog).first { it.name == "com.example.tv.launcher" }
        val psRow = adbd.shell("ps -A").lines().first { it.endsWith(" com.example.tv.launcher") }.trim().split(Regex("\\s+"))
        assertEquals(psRow[1].toInt(), launcher.pid)
        assertEquals("${psRow[4].toLong() / 1024} MB", launcher.memory)
        assertFalse(names(dialog).any { it.startsWith("[") })
        assertTrue(runMainUntil { dialog.findViewById<TextView>(R.id.tm_ram_text).text.matches(Regex("RAM: [1-9]\\d*%")) })
        assertTrue(dialog.findViewById<TextView>(R.id.tm_cpu_text).text.matches(Regex("CPU: \\d+%")))
        assertTrue(ran("cat /proc/meminfo") && ran("cat /proc/stat"))
    }

    @Test
    fun killingAProcessEndsItOnTheTvAndDropsItFromTheList() {
        val dialog = openOverAdb()
        val victim = items(dialog).first { it.name == "com.example.tv.news" }
        adapter(dialog).onSecondaryAction.invoke(victim)
        assertTrue(ran("kill -9 ${victim.pid} -> 0"))
        assertFalse(adbd.shell("ps -A").contains("com.example.tv.news"))
        assertTrue(runMainUntil { "com.example.tv.news" !in names(dialog) })
    }

    @Test
    fun forceStoppingABackgroundAppStopsItsProcessesAndDropsIt() {
        runBlocking { app.apiClient.sendRemoteAction("LAUNCH_APP", mapOf("package" to "com.example.tv.music")) }.getOrThrow()
        val dialog = openOverAdb()
        assertTrue("com.example.tv.music" in names(dialog))
        val apps = dialog.findViewById<RecyclerView>(R.id.tm_apps_list).adapter as BackgroundAppAdapter
        assertTrue(runMainUntil { apps.items.any { it.packageName == "com.example.tv.music" } })
        apps.onToggle(apps.items.first { it.packageName == "com.example.tv.music" })
        assertTrue(ran("am force-stop com.example.tv.music -> 0"))
        assertFalse(adbd.shell("ps -A").contains("com.example.tv.music"))
        assertTrue(runMainUntil { apps.items.none { it.packageName == "com.example.tv.music" } })
        dialog.findViewById<View>(R.id.tm_refresh).performClick()
        assertTrue(runMainUntil { names(dialog).isNotEmpty() && "com.example.tv.music" !in names(dialog) })
    }

    @Test
    fun freezingAnAppDisablesItOnTheTvAndDropsItFromTheList() {
        val dialog = openOverAdb()
        adapter(dialog).onPrimaryAction.invoke(items(dialog).first { it.name == "com.example.tv.news" })
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(ran("pm disable-user --user 0 com.example.tv.news -> 0"))
        assertEquals("package:com.example.tv.news", adbd.shell("pm list packages -d").trim())
        assertTrue(runMainUntil { "com.example.tv.news" !in names(dialog) })
        assertTrue(runMainUntil { ShadowToast.getTextOfLatestToast() == "❄️ Frozen com.example.tv.news" })
    }

    @Test
    fun restoringAFrozenAppEnablesItOnTheTv() {
        adbd.shell("pm disable-user --user 0 com.example.tv.games")
        val dialog = openOverAdb()
        dialog.findViewById<View>(R.id.tm_restore).performClick()
        assertTrue(runMainUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView?.adapter?.count == 1 })
        val frozen = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("com.example.tv.games", frozen.listView.adapter.getItem(0).toString())
        frozen.listView.performItemClick(null, 0, 0)
        assertTrue(ran("pm enable com.example.tv.games -> 0"))
        assertEquals("", adbd.shell("pm list packages -d").trim())
        assertTrue(runMainUntil { ShadowToast.getTextOfLatestToast() == "🔓 Restored com.example.tv.games" })
    }

    // The HUD stays behind its Supporter gate; behind it, pollStatus reads the stand-in's dumpsys.
    @Test
    fun theHudsFiguresComeFromTheTvsDumpsysBehindItsGate() {
        screen = launchApp(app) as MainActivity
        screen.findViewById<View>(R.id.btnStreamHud).performClick()
        assertEquals("🔒 Video Stream Stats HUD", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title).text.toString())

        adbd.shell("monkey -p com.example.tv.video -c android.intent.category.LAUNCHER 1") // a film starts on the TV
        val v = List(22) { TextView(screen) }
        val poll = Ref.BooleanRef().apply { element = true }
        screen.lifecycleScope.launch {
            screen.pollStatus(v[0], v[1], screen.secondaryLazy.value, v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10],
                v[11], v[12], v[13], v[14], v[15], v[16], v[17], v[18], v[19], v[20], v[21], poll)
        }
        assertTrue(runMainUntil(15000) { v[4].text.startsWith("Decoder: ") })
        poll.element = false
        assertTrue(ran("dumpsys media.metrics -> 0") && ran("dumpsys SurfaceFlinger -> 0"))
        assertEquals("● LIVE", v[0].text.toString())
        val shown = v.map { it.text.toString() }
        for (line in listOf("App: Video", "Package: com.example.tv.video", "▶ 1 video stream(s) decoding",
                "Decoder: c2.example.hevc.decoder", "Format: video/hevc", "Video: 3840×2160", "HDR: HDR10",
                "Display: 3840×2160 @ 23.98 Hz", "Surface: 3840×2160 10-bit", "Audio: E_AC3", "Channels: 6", "Passthrough: yes"))
            assertTrue("$line in $shown", line in shown)
    }
}
