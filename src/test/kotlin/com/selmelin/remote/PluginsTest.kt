package com.selmelin.remote

import com.selmelin.remote.closeApps
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.plugins.PluginAdapter
import app.tv.remote.TvStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The main screen's plugins dialog against the TV stand-in: toggle, restart one, restart all, uninstall. */
@RunWith(RobolectricTestRunner::class)
class PluginsTest {
    @After fun closeTheApp() = closeApps()

    private val app = RuntimeEnvironment.getApplication() as RemoteApp
    private lateinit var tv: TvStandIn

    @Before
    fun pairWithTheStandIn() {
        tv = TvStandIn("plugins-token")
        app.authStore.setPairedTvIp("127.0.0.1")
        app.authStore.setPairedTvPort(tv.port)
        app.authStore.setAuthToken("plugins-token")
    }

    @After
    fun stop() = tv.stop()

    private fun tvPlugins() = standInCall(tv, "plugins-token", "GET", "/api/plugins").getJSONArray("plugins")

    /** The index in the stand-in's log of the first line [match] takes, or -1. */
    private fun logIndex(from: Int = 0, match: (String) -> Boolean) = synchronized(tv.log) { tv.log.drop(from).indexOfFirst(match).let { if (it < 0) -1 else it + from } }

    /** The list is read again after the line at [index]. */
    private fun reloadedAfter(index: Int) = runMainUntil { logIndex(index + 1) { it.startsWith("GET /api/plugins 200") } >= 0 }

    /** Opens the plugins dialog from the selector chip, as a person does, and waits for the TV's plugin card. */
    private fun openPlugins(): Pair<Dialog, RecyclerView> {
        val screen = launchApp(app) as MainActivity
        screen.tvPluginFilterChip.performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.plugin_sel_manage).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.friends)
        assertTrue("the TV's plugin card is shown", runMainUntil { card(list) != null })
        return dialog to list
    }

    private fun card(list: RecyclerView) = list.findViewHolderForAdapterPosition(0) as PluginAdapter.Holder?

    private fun status(list: RecyclerView) = card(list)?.statusText?.text?.toString()

    @Test
    fun togglingAPluginReachesTheTvAndTheCardShowsIt() {
        val (_, list) = openPlugins()
        assertEquals("Enabled", status(list))
        card(list)!!.enabled.performClick()
        assertNotNull(tv.awaitLine { it.startsWith("POST /api/plugins/toggle 200 encrypted-body") })
        assertFalse(tvPlugins().getJSONObject(0).getBoolean("isEnabled"))
        assertTrue("the card shows it disabled", runMainUntil { status(list) == "Disabled" })
        assertFalse(card(list)!!.enabled.isChecked)
    }

    @Test
    fun restartingOnePluginReachesTheTvAndTheListIsReadAgain() {
        val (_, list) = openPlugins()
        card(list)!!.restart.performClick()
        assertNotNull(tv.awaitLine { it.startsWith("POST /api/plugins/restart 200") })
        assertTrue(runMainUntil { ShadowToast.getTextOfLatestToast() == "🔄 Restarted 'Example Streams' on TV" })
        assertTrue(reloadedAfter(logIndex { it.startsWith("POST /api/plugins/restart") }))
        assertTrue(tvPlugins().getJSONObject(0).has("restartedAtMs"))
        assertTrue("still listed and running", runMainUntil { status(list) == "Enabled" && list.adapter?.itemCount == 1 })
    }

    @Test
    fun restartingAllPluginsReachesTheTvAndTheListIsReadAgain() {
        val (dialog, list) = openPlugins()
        dialog.findViewById<TextView>(R.id.button_copy).apply { assertEquals("Restart all", text.toString()) }.performClick()
        assertNotNull(tv.awaitLine { it.startsWith("ACTION RESTART_ALL_PLUGINS") })
        assertTrue(runMainUntil { ShadowToast.getTextOfLatestToast() == "🔄 Restarted all plugins on TV" })
        assertTrue(reloadedAfter(logIndex { it.startsWith("POST /api/action 200") }))
        assertTrue(runMainUntil { status(list) == "Enabled" && list.adapter?.itemCount == 1 })
    }

    @Test
    fun uninstallingAPluginAfterTheConfirmRemovesItFromTheList() {
        val (dialog, list) = openPlugins()
        card(list)!!.uninstall.performClick()
        val confirm = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(confirm.isShowing)
        Thread.sleep(300)
        assertEquals("nothing is sent before the confirm", -1, logIndex { it.startsWith("POST /api/plugins/uninstall") })

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(runMainUntil { logIndex { it.startsWith("POST /api/plugins/uninstall 200") } >= 0 })
        assertEquals(0, tvPlugins().length())
        assertTrue("the list is empty", runMainUntil { list.adapter?.itemCount == 0 })
        assertEquals("INSTALLED ON TV (0)", dialog.findViewById<TextView>(R.id.plugins_title).text.toString())
        assertEquals(View.GONE, list.visibility)
    }
}
