package com.selmelin.remote

import com.selmelin.remote.closeApps
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.remote.ui.refreshMeshPin
import app.tv.remote.TvStandIn
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/** One request to the stand-in as the paired device ([token]); the JSON it answers. */
fun standInCall(tv: TvStandIn, token: String, method: String, path: String, body: String? = null): JSONObject {
    val conn = URL("http://127.0.0.1:${tv.port}$path").openConnection() as HttpURLConnection
    conn.requestMethod = method
    conn.setRequestProperty("Authorization", "Bearer $token")
    if (body != null) {
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        conn.outputStream.use { it.write(body.toByteArray()) }
    }
    val stream = if (conn.responseCode < 400) conn.inputStream else conn.errorStream
    return JSONObject(stream.bufferedReader().readText()).put("httpCode", conn.responseCode)
}

/** The first EditText inside [view]. */
fun firstEditText(view: View): EditText? = when (view) {
    is EditText -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { firstEditText(view.getChildAt(it)) }
    else -> null
}

/**
 * The home mesh relay on the main screen against the TV stand-in: the relay's PIN, a device joining it (approved, renamed,
 * revoked) and the panic reset. The stand-in never grants Supporter, so the relay's gated buttons show the gate; where
 * the job needs its effect, the test puts the TV in the state through its own endpoints and runs the first commit's
 * code behind the gate.
 */
@RunWith(RobolectricTestRunner::class)
class MeshRelayTest {
    @After fun closeTheApp() = closeApps()

    private val app = RuntimeEnvironment.getApplication() as RemoteApp
    private lateinit var tv: TvStandIn

    @Before
    fun pairWithTheStandIn() {
        tv = TvStandIn("relay-token")
        app.authStore.setPairedTvIp("127.0.0.1")
        app.authStore.setPairedTvPort(tv.port)
        app.authStore.setAuthToken("relay-token")
    }

    @After
    fun stop() = tv.stop()

    private fun call(method: String, path: String, body: String? = null) = standInCall(tv, "relay-token", method, path, body)

    private fun tvMesh() = call("GET", "/api/mesh/status")

    private fun sent(prefix: String) = synchronized(tv.log) { tv.log.count { it.startsWith(prefix) } }

    /** Taps [button], sees the Supporter gate of the relay, closes it. */
    private fun assertGated(button: View) {
        button.performClick()
        val gate = ShadowDialog.getLatestDialog()
        assertTrue(gate.isShowing)
        assertEquals("🔒 Home Mesh Residential Relay", gate.findViewById<TextView>(R.id.title).text.toString())
        gate.dismiss()
    }

    /** The TV runs the relay with a PIN, and a device named [name] joins with that PIN; the key it joined with. */
    private fun deviceJoins(name: String): String {
        call("POST", "/api/mesh/mode", """{"mode":"SERVER"}""")
        val pin = call("POST", "/api/mesh/pin/generate").getString("pin")
        val join = call("POST", "/api/debug/mesh/join", """{"clientName":"$name","pin":"$pin"}""")
        return join.getJSONObject("pendingApproval").getString("clientPubKeyHex")
    }

    private fun peerRows(screen: MainActivity) = (0 until screen.layoutMeshPeers.childCount).map { screen.layoutMeshPeers.getChildAt(it) }

    private fun peerRow(screen: MainActivity, name: String) =
        peerRows(screen).firstOrNull { it.findViewById<TextView>(R.id.tv_peer_name).text.startsWith("$name · ") }

    private fun confirm() =
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun enablingTheRelayShowsTheTvPinAndRefreshingGivesANewOne() {
        val screen = launchApp(app) as MainActivity
        assertGated(screen.btnMeshModeServer)
        assertEquals(0, sent("POST /api/mesh/mode"))

        call("POST", "/api/mesh/mode", """{"mode":"SERVER"}""")
        screen.lifecycleScope.launch { screen.refreshMeshPin() }
        assertNotNull(tv.awaitLine { it.startsWith("POST /api/mesh/pin/generate 200") })
        val first = tvMesh().getString("activePin")
        assertTrue("the TV's PIN is shown", runMainUntil { screen.tvRemoteMeshPairPin.text.toString() == first })
        assertTrue(runMainUntil { screen.layoutMeshServer.visibility == View.VISIBLE })

        assertGated(screen.btnGenerateMeshPin)
        assertEquals(1, sent("POST /api/mesh/pin/generate"))
        screen.lifecycleScope.launch { screen.refreshMeshPin() }
        assertTrue(runMainUntil { sent("POST /api/mesh/pin/generate 200") == 2 })
        val second = tvMesh().getString("activePin")
        assertNotEquals(first, second)
        assertTrue("the new PIN is shown", runMainUntil { screen.tvRemoteMeshPairPin.text.toString() == second })
    }

    @Test
    fun aPendingDeviceIsApprovedWithTheChosenProfile() {
        deviceJoins("Kitchen tablet")
        val screen = launchApp(app) as MainActivity
        assertTrue(runMainUntil { screen.layoutMeshPending.visibility == View.VISIBLE })
        assertTrue(screen.tvMeshPendingDevice.text.contains("Kitchen tablet"))

        screen.chipPendingProfileFull.performClick()
        screen.findViewById<View>(R.id.btnMeshApprove).performClick()
        assertNotNull(tv.awaitLine { it.startsWith("POST /api/mesh/peer/profile 200") })
        assertTrue("the device is listed as a peer", runMainUntil { peerRow(screen, "Kitchen tablet") != null })
        assertTrue(peerRow(screen, "Kitchen tablet")!!.findViewById<TextView>(R.id.tv_peer_address).text.contains("FULL_LAN"))
        assertEquals(View.GONE, screen.layoutMeshPending.visibility)
        assertEquals("Peers (2)", screen.tvMeshPeersTitle.text.toString())
    }

    @Test
    fun aPendingDeviceIsDenied() {
        deviceJoins("Unknown phone")
        val screen = launchApp(app) as MainActivity
        assertTrue(runMainUntil { screen.layoutMeshPending.visibility == View.VISIBLE })

        screen.findViewById<View>(R.id.btnMeshDeny).performClick()
        assertTrue(runMainUntil { sent("POST /api/mesh/peer/revoke 200") == 1 })
        assertTrue("the request is gone", runMainUntil { screen.layoutMeshPending.visibility == View.GONE })
        assertNull(peerRow(screen, "Unknown phone"))
        assertTrue(tvMesh().isNull("pendingApproval"))
    }

    @Test
    fun aPeerIsPausedAndTheRowShowsIt() {
        val screen = launchApp(app) as MainActivity
        assertTrue(runMainUntil { peerRow(screen, "Living-room phone") != null })

        peerRow(screen, "Living-room phone")!!.findViewById<View>(R.id.btn_vpn_remote).performClick()
        assertTrue(runMainUntil { sent("POST /api/mesh/peer/pause 200") == 1 })
        assertTrue("the row shows the pause", runMainUntil {
            peerRow(screen, "Living-room phone")?.findViewById<TextView>(R.id.tv_peer_address)?.text?.contains("paused") == true
        })
    }

    @Test
    fun anApprovedPeerIsRenamed() {
        val key = deviceJoins("Kitchen tablet")
        call("POST", "/api/mesh/peer/profile", """{"publicKeyHex":"$key","profile":"OTT_ONLY"}""")
        val screen = launchApp(app) as MainActivity
        assertTrue(runMainUntil { peerRow(screen, "Kitchen tablet") != null })

        peerRow(screen, "Kitchen tablet")!!.findViewById<View>(R.id.btn_join_peer).performClick()
        firstEditText(ShadowDialog.getLatestDialog().window!!.decorView)!!.setText("Grandma's tablet")
        confirm()
        assertTrue(runMainUntil { sent("POST /api/mesh/peer/update 200") == 1 })
        assertTrue("the new name is listed", runMainUntil { peerRow(screen, "Grandma's tablet") != null })
        assertNull(peerRow(screen, "Kitchen tablet"))
    }

    @Test
    fun anApprovedPeerIsRevokedAfterTheConfirm() {
        val key = deviceJoins("Kitchen tablet")
        call("POST", "/api/mesh/peer/profile", """{"publicKeyHex":"$key","profile":"OTT_ONLY"}""")
        val screen = launchApp(app) as MainActivity
        assertTrue(runMainUntil { peerRow(screen, "Kitchen tablet") != null })

        peerRow(screen, "Kitchen tablet")!!.findViewById<View>(R.id.btn_disconnect_peer).performClick()
        assertEquals(0, sent("POST /api/mesh/peer/revoke"))
        confirm()
        assertTrue(runMainUntil { sent("POST /api/mesh/peer/revoke 200") == 1 })
        assertTrue("the peer is gone from the list", runMainUntil { peerRow(screen, "Kitchen tablet") == null })
        assertEquals(1, peerRows(screen).size)
        assertEquals(1, tvMesh().getJSONArray("peers").length())
    }

    @Test
    fun panicResetClearsTheTvMeshAndClosesTheApp() {
        deviceJoins("Kitchen tablet")
        val screen = launchApp(app) as MainActivity
        assertTrue(runMainUntil { screen.layoutMeshPending.visibility == View.VISIBLE })
        assertGated(screen.findViewById(R.id.btnMeshPanicReset))
        assertEquals(0, sent("POST /api/mesh/panic-reset"))

        screen.runMeshPanicReset() // the confirm dialog's "Reset Everything" behind the gate
        assertNotNull(tv.awaitLine { it.startsWith("POST /api/mesh/panic-reset 200") })
        assertTrue("the app closes", runMainUntil { screen.isFinishing })
        val mesh = tvMesh()
        assertEquals("OFF", mesh.getString("mode"))
        assertEquals(0, mesh.getJSONArray("peers").length())
        assertEquals("", mesh.getString("activePin"))
        assertTrue(mesh.isNull("pendingApproval"))
        assertFalse(mesh.getBoolean("isServerRunning"))
    }
}
