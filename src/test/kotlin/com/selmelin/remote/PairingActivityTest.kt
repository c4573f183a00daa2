package com.selmelin.remote

import com.selmelin.remote.closeApps
import android.os.Looper
import android.view.View
import android.widget.Button
import app.tv.remote.TvStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The pairing screen against the stand-in TV: find it, ask for a PIN, type the PIN the TV printed, land on the remote.
@RunWith(RobolectricTestRunner::class)
class PairingActivityTest {
    @After fun closeTheApp() = closeApps()

    private val app = RuntimeEnvironment.getApplication() as RemoteApp

    /** Runs the main looper until [done] holds (network replies arrive from IO threads). */
    private fun waitFor(timeoutMs: Long = 8000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun printedPin(tv: TvStandIn) = tv.awaitLine { it.startsWith("PIN: ") }!!.removePrefix("PIN: ")

    private fun requestPinByHand(tv: TvStandIn): PairingActivity {
        val activity = start(PairingActivity::class.java)
        activity.etTvIp.setText("127.0.0.1:${tv.port}")
        activity.btnConnectManual.performClick()
        waitFor { activity.containerPinEntry.visibility == View.VISIBLE }
        return activity
    }

    @Test
    fun manualEntryPairsWithThePinTheTvPrinted() {
        val tv = TvStandIn("unused-token")
        try {
            val activity = requestPinByHand(tv)
            activity.etPairingPin.setText(printedPin(tv)) // six digits verify at once
            waitFor { app.authStore.isPaired() }
            assertEquals(listOf("127.0.0.1", tv.port), listOf(app.authStore.getPairedTvIp(), app.authStore.getPairedTvPort()))
            waitFor { activity.isFinishing }
            assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        } finally {
            tv.stop()
        }
    }

    @Test
    fun aWrongPinShowsTheTvsRefusal() {
        val tv = TvStandIn("unused-token")
        try {
            val activity = requestPinByHand(tv)
            val wrong = if (printedPin(tv) == "000000") "111111" else "000000"
            activity.etPairingPin.setText(wrong)
            waitFor { activity.tvPinStatus.text.contains("Wrong PIN") }
            assertTrue(tv.awaitLine { it.startsWith("POST /api/pair/verify 403") } != null)
            assertFalse(app.authStore.isPaired())
        } finally {
            tv.stop()
        }
    }

    @Test
    fun theScreenListsTheTvOnThisDeviceAndPairsWithIt() {
        val tv = TvStandIn("unused-token", 8765) // discovery probes the companion's port on this device
        try {
            val launcher = launchApp(app) // nothing paired: the launcher hands over to pairing
            val activity = start(PairingActivity::class.java, shadowOf(launcher).nextStartedActivity)
            waitFor { activity.containerDiscoveredTvs.childCount > 0 }
            (activity.containerDiscoveredTvs.getChildAt(0) as Button).performClick()
            waitFor { activity.containerPinEntry.visibility == View.VISIBLE }
            activity.etPairingPin.setText(printedPin(tv))
            waitFor { app.authStore.isPaired() }
            assertEquals(listOf("127.0.0.1", 8765), listOf(app.authStore.getPairedTvIp(), app.authStore.getPairedTvPort()))
            waitFor { activity.isFinishing }
            val remote = start(MainActivity::class.java, shadowOf(activity).nextStartedActivity)
            assertTrue(remote.tvPairedTvName.text.contains("Stand-in TV"))
        } finally {
            tv.stop()
        }
    }

    @Test
    fun aTvAtAnEmulatorHostAddressKeepsItOnADevice() {
        app.authStore.setPairedTvIp("10.0.2.2")
        assertEquals("10.0.2.2", app.authStore.getPairedTvIp())
        app.authStore.setPairedTvIp("localhost")
        assertEquals("127.0.0.1", app.authStore.getPairedTvIp())
    }

    @Test
    fun backToRemoteWhenAlreadyPaired() {
        app.authStore.setPairedTvIp("127.0.0.1")
        app.authStore.setAuthToken("some-token")
        val activity = start(PairingActivity::class.java)
        assertEquals(View.VISIBLE, activity.layoutPairingTopBar.visibility)
        activity.btnBackToRemote.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
