package com.selmelin.remote

import com.selmelin.remote.closeApps
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.remote.adapter.PairedDeviceAdapter
import app.remote.adapter.TvAppAdapter
import app.tv.remote.SetParentalPinCall
import app.tv.remote.TvStandIn
import com.selmelin.remote.model.PairedDeviceRoleInfo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// Parental controls, the DNS shield and the radar audit against a fresh TV stand-in each.
// The Pro gates in front of the parental dialog and the audits stay: the tests begin behind them.
@RunWith(RobolectricTestRunner::class)
class ParentalAndPrivacyTest {
    @After fun closeTheApp() = closeApps()

    private lateinit var tv: TvStandIn
    private val app = RuntimeEnvironment.getApplication() as RemoteApp

    @Before fun startTv() {
        tv = TvStandIn("parental-token")
        app.authStore.setPairedTvIp("127.0.0.1")
        app.authStore.setPairedTvPort(tv.port)
        app.authStore.setAuthToken("parental-token")
    }

    @After fun stopTv() = tv.stop()

    private fun logged(line: String) = runMainUntil { synchronized(tv.log) { tv.log.any { it.startsWith(line) } } }

    private fun count(line: String) = synchronized(tv.log) { tv.log.count { it.startsWith(line) } }

    private fun tvStatus() = runBlocking { app.apiClient.loadServerInfo() }.getOrThrow()

    private fun setTvPin(pin: String) = assertEquals(true, runBlocking { SetParentalPinCall(app.apiClient, pin, null)() }.getOrThrow())

    private fun pinDialogShown() = runMainUntil {
        ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.parentalPinInput) != null } == true
    }

    private fun enterPin(pin: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.parentalPinInput)!!.setText(pin)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun openParental(): Pair<MainActivity, Dialog> {
        val screen = launchApp(app) as MainActivity
        screen.showStreamPicker()
        return screen to ShadowDialog.getLatestDialog()
    }

    private fun firstEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { firstEditText(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun aThirtyMinuteTimerWithThePinShowsTheOverlayWhenItRunsOut() {
        setTvPin("4321")
        val (screen, dialog) = openParental()
        dialog.findViewById<View>(R.id.btnParentalLimit30).performClick()
        assertTrue(logged("POST /api/parental/screen-timer 403"))
        assertTrue(pinDialogShown())
        enterPin("4321")
        assertTrue(logged("POST /api/parental/screen-timer 200"))
        assertTrue(tvStatus().screenTimerRemainingSeconds in 1..1800)
        advanceTvClock(30 * 60_000L)
        val overlay = screen.findViewById<View>(R.id.screenTimerOverlay)
        assertTrue(runMainUntil { overlay.visibility == View.VISIBLE })
    }

    /** Moves the stand-in's clock on, as if that much time had passed on the TV. */
    private fun advanceTvClock(ms: Long) {
        val url = java.net.URL("http://127.0.0.1:${tv.port}/api/debug/clock")
        (url.openConnection() as java.net.HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Authorization", "Bearer " + app.authStore.getAuthToken())
            outputStream.use { it.write("{\"advanceMs\":$ms}".toByteArray()) }
            assertEquals(200, responseCode)
        }
    }

    @Test
    fun unlockRefusesAWrongPinAndTakesTheRightOne() {
        setTvPin("4321")
        val (_, dialog) = openParental()
        dialog.findViewById<View>(R.id.confirm).performClick()
        assertTrue(pinDialogShown())
        enterPin("0000")
        assertTrue(runMainUntil { count("POST /api/parental/unlock 403") >= 2 })
        assertTrue(pinDialogShown())
        enterPin("4321")
        assertTrue(logged("POST /api/parental/unlock 200"))
    }

    @Test
    fun blockingAnAppListsItAndUnblockAllClearsThem() {
        val (_, dialog) = openParental()
        val list = dialog.findViewById<RecyclerView>(R.id.update_rv)
        assertTrue(runMainUntil { list.adapter is TvAppAdapter })
        val adapter = list.adapter as TvAppAdapter
        adapter.onToggle(adapter.apps.first(), true)
        assertTrue(logged("POST /api/parental/blocked-apps 200"))
        assertEquals(1, tvStatus().blockedAppsCount)
        val label = dialog.findViewById<TextView>(R.id.update_status)
        assertTrue(runMainUntil { label.text == "BLOCKED APPS (1 ACTIVE)" })
        dialog.findViewById<View>(R.id.clear_all).performClick()
        assertTrue(logged("POST /api/parental/blocked-apps/clear 200"))
        assertEquals(0, tvStatus().blockedAppsCount)
        assertTrue(runMainUntil { label.text == "BLOCKED APPS (0 ACTIVE)" })
    }

    @Test
    fun changingThisPhonesRoleShowsTheNewBadge() {
        val (screen, dialog) = openParental()
        val devices = dialog.findViewById<RecyclerView>(R.id.security_rv).adapter as PairedDeviceAdapter
        assertTrue(runMainUntil { devices.itemCount > 0 })
        val me = devices.devices.map { it as PairedDeviceRoleInfo }.first { it.isCurrentDevice }
        devices.onDeviceAction.invoke(me, "PARTNER")
        assertTrue(logged("POST /api/parental/device-role 200"))
        assertTrue(runMainUntil(8000) { screen.findViewById<Button>(R.id.btnScreenTimer).text.startsWith("👥 Partner") })
    }

    @Test
    fun aDnsPresetReachesTheTv() {
        val screen = launchApp(app) as MainActivity
        screen.showDnsPopup(screen.btnToggleDns)
        val popup = shadowOf(app).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.dns_preset_row_3).performClick()
        assertTrue(logged("ACTION SET_DNS_PRESET"))
        assertEquals("adguard", tvStatus().dnsPresetId)
    }

    @Test
    fun aBlockRuleShowsInTheAuditAndAllowRemovesIt() {
        val screen = launchApp(app) as MainActivity
        screen.showRadarAuditDialog(false)
        val audit = screen.openDialog!!
        val rows = audit.findViewById<LinearLayout>(R.id.audit_domain_list)
        assertTrue(runMainUntil { rows.childCount > 0 })
        audit.findViewById<View>(R.id.audit_add_rule).performClick()
        val ruleDialog = ShadowDialog.getLatestDialog() as AlertDialog
        firstEditText(ruleDialog.window!!.decorView)!!.setText("tracker.example.net")
        ruleDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(logged("POST /api/dns/block 200"))
        fun row() = (0 until rows.childCount).map { rows.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.domain_name).text == "tracker.example.net" }
        assertTrue(runMainUntil { row()?.findViewById<TextView>(R.id.domain_status)?.text == "🚫 Blocked" })
        row()!!.findViewById<View>(R.id.domain_action).performClick()
        assertTrue(logged("POST /api/dns/allow 200"))
        assertTrue(runMainUntil { row()?.findViewById<TextView>(R.id.domain_status)?.text == "✅ Allowed" })
    }

    @Test
    fun theStandbyAuditListsFiltersSharesAndClears() {
        val screen = launchApp(app) as MainActivity
        screen.showRadarAuditDialog(false)
        val audit = screen.openDialog!!
        val rows = audit.findViewById<LinearLayout>(R.id.audit_domain_list)
        assertTrue(runMainUntil { rows.childCount == 2 })
        audit.findViewById<EditText>(R.id.audit_search).setText("acr")
        assertEquals(1, rows.childCount)
        assertEquals("acr.vision.example", rows.getChildAt(0).findViewById<TextView>(R.id.domain_name).text)
        audit.findViewById<View>(R.id.audit_share).performClick()
        val share = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        audit.findViewById<EditText>(R.id.audit_search).setText("")
        audit.findViewById<View>(R.id.audit_clear).performClick()
        assertTrue(logged("POST /api/standby-report/clear-log 200"))
        assertTrue(runMainUntil { rows.childCount == 0 })
    }
}
