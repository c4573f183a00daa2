package com.selmelin.remote

import com.selmelin.remote.closeApps
import app.tv.remote.CrashLogFetcher
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.adb.TvProcessItem
import app.remote.adapter.BackgroundAppAdapter
import app.remote.adapter.FilterableDeviceAdapter
import app.tv.remote.TvStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// The main screen's tools against a fresh TV stand-in each, with wireless ADB off: the task
// manager then lists and closes through the TV's HTTP API. The HUD's Supporter gate stays: its test stops at it.
@RunWith(RobolectricTestRunner::class)
class ToolsTest {
    @After fun closeTheApp() = closeApps()

    private lateinit var tv: TvStandIn
    private val app = RuntimeEnvironment.getApplication() as RemoteApp

    @Before fun startTv() {
        tv = TvStandIn("tools-token")
        app.authStore.setPairedTvIp("127.0.0.1")
        app.authStore.setPairedTvPort(tv.port)
        app.authStore.setAuthToken("tools-token")
    }

    @After fun stopTv() = tv.stop()

    private fun logged(line: String) = runMainUntil { synchronized(tv.log) { tv.log.any { it.startsWith(line) } } }

    private fun openTaskManager(): android.app.Dialog {
        val screen = launchApp(app) as MainActivity
        screen.findViewById<View>(R.id.btnTaskManager).performClick()
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun theTaskManagerListsTheTvsProcessesAndKillsOne() {
        val dialog = openTaskManager()
        val adapter = dialog.findViewById<RecyclerView>(R.id.tm_processes_list).adapter as FilterableDeviceAdapter
        assertTrue(logged("GET /api/processes 200"))
        assertTrue(runMainUntil { adapter.allItems.any { (it as TvProcessItem).name == "com.example.tv.launcher" } })
        val victim = adapter.allItems.map { it as TvProcessItem }.first { it.name == "com.example.tv.launcher" }
        adapter.onSecondaryAction.invoke(victim)
        assertTrue(logged("POST /api/processes/kill 200"))
        assertTrue(runMainUntil { adapter.allItems.none { (it as TvProcessItem).pid == victim.pid } })
    }

    @Test
    fun aBackgroundAppIsListedAndClosed() {
        runBlocking { app.apiClient.sendRemoteAction("LAUNCH_APP", mapOf("package" to "com.example.video")) }.getOrThrow()
        val dialog = openTaskManager()
        val adapter = dialog.findViewById<RecyclerView>(R.id.tm_apps_list).adapter as BackgroundAppAdapter
        assertTrue(logged("GET /api/apps/status 200"))
        assertTrue(runMainUntil { adapter.items.any { it.packageName == "com.example.video" } })
        adapter.onToggle(adapter.items.first { it.packageName == "com.example.video" })
        assertTrue(logged("POST /api/apps/close 200"))
        assertTrue(runMainUntil { adapter.items.none { it.packageName == "com.example.video" } })
        assertTrue(dialog.findViewById<TextView>(R.id.tm_cpu_text).text.startsWith("CPU: "))
    }

    @Test
    fun theStreamStatsHudStaysBehindItsGate() {
        val screen = launchApp(app) as MainActivity
        screen.findViewById<View>(R.id.btnStreamHud).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("🔒 Video Stream Stats HUD", dialog.findViewById<TextView>(R.id.title).text.toString())
        assertNull(dialog.findViewById<View>(R.id.hud_status))
    }

    @Test
    fun crashDiagnosticsShowCopyAndClearTheTvsLog() {
        val screen = launchApp(app) as MainActivity
        screen.findViewById<View>(R.id.btnCrashDiagnostics).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(logged("GET /api/diagnostics/crash-logs/latest 200"))
        val details = dialog.findViewById<TextView>(R.id.crash_details)
        assertTrue(runMainUntil { details.text.startsWith("No crash recorded since start") })

        dialog.findViewById<Button>(R.id.crash_share).performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(details.text.toString(), clip.getItemAt(0).text.toString())

        dialog.findViewById<Button>(R.id.crash_dismiss).performClick()
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content", send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.scheme)

        dialog.findViewById<Button>(R.id.crash_retry).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(logged("DELETE /api/diagnostics/crash-logs 200"))
        val status = dialog.findViewById<TextView>(R.id.crash_status)
        assertTrue(runMainUntil { status.text == "✓ No crashes recorded on the TV" })
        assertFalse(dialog.findViewById<Button>(R.id.crash_share).isEnabled)
        assertEquals("", runBlocking { CrashLogFetcher(app.apiClient).fetch() }.getOrThrow())
    }

    @Test
    fun cleanYourTvSendsTheMatchedPackagesOfTwoCategories() {
        val screen = launchApp(app) as MainActivity
        screen.findViewById<View>(R.id.btnCleanYourTv).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(logged("GET /api/info 200"))
        val status = dialog.findViewById<TextView>(R.id.clean_status)
        assertTrue(runMainUntil { status.text.startsWith("Profile: ") })
        dialog.findViewById<CheckBox>(R.id.clean_cb_ads).performClick()
        dialog.findViewById<CheckBox>(R.id.clean_cb_telemetry).performClick()
        dialog.findViewById<CheckBox>(R.id.clean_cb_voice).performClick()
        dialog.findViewById<CheckBox>(R.id.clean_cb_cast).performClick()
        assertTrue(dialog.findViewById<TextView>(R.id.clean_summary).text.contains("package(s) will be disabled"))
        dialog.findViewById<Button>(R.id.clean_start).performClick()
        val action = tv.awaitLine(5000) { it.startsWith("ACTION CLEAN_YOUR_TV_DEBLOAT") }
        assertTrue(action != null && action.contains("packages"))
        assertFalse(dialog.isShowing)
    }
}
