package com.selmelin.remote

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.remote.ui.RemoteMenuClickListener
import app.tv.remote.TvStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// The licence gates on the main screen against the TV stand-in, whose activation and restore always refuse and
// whose status says not Pro: a gated feature shows the purchase dialog, a key goes to the TV and its refusal is
// shown, restore is refused the same way, and the gates stay closed.
@RunWith(RobolectricTestRunner::class)
class LicenceTest {
    private val app = RuntimeEnvironment.getApplication() as RemoteApp
    private lateinit var tv: TvStandIn

    @Before
    fun pairWithTheStandIn() {
        tv = TvStandIn("paired-token")
        app.authStore.setPairedTvIp("127.0.0.1")
        app.authStore.setPairedTvPort(tv.port)
        app.authStore.setAuthToken("paired-token")
    }

    @After
    fun stop() = tv.stop()

    @After fun closeTheApp() = closeApps()

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(what, cond())
    }

    /** Taps the subtitle-settings entry, a Supporter feature, and returns the gate it shows. */
    private fun openGate(activity: MainActivity): Dialog {
        RemoteMenuClickListener(activity, 18).onClick(null)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull("the gate shows the purchase dialog", dialog)
        assertTrue(dialog.isShowing)
        assertEquals("🔒 Subtitle & Caption Controls", dialog.findViewById<TextView>(R.id.title).text.toString())
        return dialog
    }

    private fun assertGatesClosed(activity: MainActivity) {
        assertFalse(activity.hasProAccess())
        assertFalse(activity.hasSupporterAccess())
    }

    @Test
    fun aGatedFeatureShowsItsGateAndTheTvRefusesTheKey() {
        val activity = start(MainActivity::class.java)
        val dialog = openGate(activity)
        assertNull("the gated action is not sent", tv.awaitLine(500) { it.startsWith("ACTION OPEN_SUBTITLE_SETTINGS") })

        dialog.findViewById<EditText>(R.id.pin_input).setText("ABCD-1234-EFGH")
        dialog.findViewById<Button>(R.id.btn_continue).performClick()
        val status = dialog.findViewById<TextView>(R.id.purchase_status)
        assertEquals("no answer yet right after the tap", View.GONE, status.visibility)
        assertNotNull(tv.awaitLine { it.startsWith("POST /api/pro/activate 403") })
        waitFor("the TV's refusal is shown") { status.text.toString() == "License activation refused by this stand-in" }
        assertEquals(View.VISIBLE, status.visibility)
        assertTrue("the dialog stays open", dialog.isShowing)
        assertGatesClosed(activity)
    }

    @Test
    fun restoreIsRefusedByTheTvAndTheGatesStayClosed() {
        val activity = start(MainActivity::class.java)
        val dialog = openGate(activity)

        dialog.findViewById<Button>(R.id.btn_purchase).performClick()
        assertNotNull(tv.awaitLine { it.startsWith("POST /api/pro/restore 403") })
        val status = dialog.findViewById<TextView>(R.id.purchase_status)
        waitFor("the refusal is shown") { status.text.toString() == "The TV restored no Supporter licence." }
        assertGatesClosed(activity)
    }

    @Test
    fun theExperimentalSwitchPicksTheUpdateChannel() {
        val activity = start(MainActivity::class.java)
        assertFalse(activity.updateManager.isExperimentalUpdatesEnabled())
        activity.findViewById<View>(R.id.switchExperimentalUpdates).performClick()
        assertTrue(activity.updateManager.isExperimentalUpdatesEnabled())
        activity.findViewById<View>(R.id.switchExperimentalUpdates).performClick()
        assertFalse(activity.updateManager.isExperimentalUpdatesEnabled())
    }
}
