package com.selmelin.remote

import com.selmelin.remote.closeApps
import android.view.View
import android.widget.LinearLayout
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

// The main screen's home mesh relay and TV plugin controls against the TV stand-in (not Pro, not Supporter: the
// relay's gated actions show the gate and send nothing).
@RunWith(RobolectricTestRunner::class)
class MeshTest {
    @After fun closeTheApp() = closeApps()

    private val app = RuntimeEnvironment.getApplication() as RemoteApp
    private lateinit var tv: TvStandIn

    @Before
    fun pairWithTheStandIn() {
        tv = TvStandIn("mesh-token")
        app.authStore.setPairedTvIp("127.0.0.1")
        app.authStore.setPairedTvPort(tv.port)
        app.authStore.setAuthToken("mesh-token")
    }

    @After
    fun stop() = tv.stop()

    @Test
    fun joiningTheLastServerShowsTheTunnelAndDisconnectingEndsIt() {
        app.authStore.setLastMeshServerAddress("198.51.100.7:51820")
        app.authStore.setLastMeshServerPin("123456")
        val screen = launchApp(app) as MainActivity
        screen.findViewById<View>(R.id.btnMeshLastServer).performClick()
        assertNotNull(tv.awaitLine { it.startsWith("POST /api/mesh/client/connect 200") })
        assertTrue(runMainUntil { screen.tvMeshClientState.text.startsWith("Tunnel: Connected to 198.51.100.7:51820") })
        assertEquals(View.VISIBLE, screen.btnRemoteMeshClientDisconnect.visibility)

        screen.btnRemoteMeshClientDisconnect.performClick()
        assertNotNull(tv.awaitLine { it.startsWith("POST /api/mesh/client/disconnect 200") })
        assertTrue(runMainUntil { screen.tvMeshClientState.text.toString() == "Tunnel: Disconnected" })
        assertEquals(View.GONE, screen.btnRemoteMeshClientDisconnect.visibility)
    }

    @Test
    fun clientModeReachesTheTvAndTheRelayServerIsGated() {
        val screen = launchApp(app) as MainActivity
        screen.btnMeshModeClient.performClick()
        assertNotNull(tv.awaitLine { it.startsWith("POST /api/mesh/mode 200") })
        assertTrue(runMainUntil { screen.tvMeshStatus.text.startsWith("Client mode") })

        screen.btnMeshModeServer.performClick()
        runMainUntil(300) { false }
        assertTrue("the gate shows the purchase dialog", ShadowDialog.getLatestDialog()?.isShowing == true)
        Thread.sleep(500)
        assertEquals("only the client mode was sent", 1, synchronized(tv.log) { tv.log.count { it.startsWith("POST /api/mesh/mode") } })
        assertEquals(View.GONE, screen.layoutMeshServer.visibility)
    }

    @Test
    fun theSectionMinimisesAndRemembersIt() {
        val screen = launchApp(app) as MainActivity
        screen.findViewById<View>(R.id.tvMeshSectionHeader).performClick()
        assertEquals(View.GONE, screen.layoutMeshContent.visibility)
        assertTrue(app.authStore.isMeshSectionMinimized())
        screen.tvMeshSectionArrow.performClick()
        assertEquals(View.VISIBLE, screen.layoutMeshContent.visibility)
        assertFalse(app.authStore.isMeshSectionMinimized())
    }

    @Test
    fun theSelectorListsStreamProvidersAndTheSidebarToggleReachesTheTv() {
        val screen = launchApp(app) as MainActivity
        screen.tvPluginFilterChip.performClick()
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        val list = popup.contentView.findViewById<LinearLayout>(R.id.plugin_sel_list)
        assertTrue("the TV's stream provider is listed", runMainUntil { list.childCount == 1 })

        list.getChildAt(0).performClick()
        assertNotNull(tv.awaitLine { it.startsWith("ACTION SELECT_PLUGIN_OVERLAY") && it.contains("example.streams") })
        assertEquals("example.streams", screen.filterValue)
        assertEquals("🧩 Plugin: Example Streams", screen.tvPluginFilterChip.text.toString())
        assertFalse(popup.isShowing)

        screen.btnTogglePluginSidebar.performClick()
        assertNotNull(tv.awaitLine { it.startsWith("ACTION TOGGLE_PLUGIN_OVERLAY") && it.contains("example.streams") })
    }

    @Test
    fun thePluginsDialogListsTheTvPluginsAndInstallsFromAUrl() {
        val screen = launchApp(app) as MainActivity
        screen.tvPluginFilterChip.performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.plugin_sel_manage).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val list = dialog.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.friends)
        assertTrue("the TV's plugin is listed", runMainUntil { list.adapter?.itemCount == 1 })

        dialog.findViewById<android.widget.EditText>(R.id.edit).setText("http://plugins.example.org/more/manifest.json")
        dialog.findViewById<View>(R.id.plugins_confirm).performClick()
        assertNotNull(tv.awaitLine { it.startsWith("POST /api/plugins/install 200") })
        assertTrue("the installed plugin is listed", runMainUntil { list.adapter?.itemCount == 2 })
    }
}
