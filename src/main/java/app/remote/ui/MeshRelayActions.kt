package app.remote.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.tv.remote.FetchMeshStatusCall
import app.tv.remote.pausePeer
import com.selmelin.remote.MainActivity
import com.selmelin.remote.model.MeshPeerInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

// The home mesh relay's actions as MeshActionClickListener and MainClickListener name them; each runs in the
// activity's lifecycleScope and joins the in-tree body of its job.

/** MeshActionClickListener 0: the TV becomes a mesh client (mode CLIENT). */
suspend fun runMeshClientConnect(activity: MainActivity) = activity.enableMeshClient()

/** MeshActionClickListener 4: the relay is turned off (mode OFF). */
suspend fun runMeshServerStop(activity: MainActivity) = activity.disableMeshRelay()

/** MeshActionClickListener 7: a new pairing PIN for the relay server. */
suspend fun runMeshPinRefresh(activity: MainActivity) = activity.refreshMeshPin()

/** MeshActionClickListener 5: the client tunnel is closed. */
suspend fun runMeshClientDisconnect(activity: MainActivity) = coroutineScope { DisconnectTunnelCoroutine(activity)(this) }

/** MeshActionClickListener 1: the tunnel to the server last joined. */
suspend fun runMeshLastServerConnect(activity: MainActivity, serverAddress: String, pin: String) =
    connectTunnelCoroutine(activity, serverAddress, pin)

/** MainClickListener's else branch: the tunnel to the typed server, with its PIN. */
suspend fun connectTunnelCoroutine(activity: MainActivity, serverAddress: String, pin: String) =
    coroutineScope { ConnectTunnelCoroutine(activity, serverAddress, pin)(this) }

/**
 * MeshActionClickListener 3: the TV becomes the relay server (mode SERVER), then a pairing PIN is generated so that
 * the section shows one at once.
 */
suspend fun runMeshServerStart(activity: MainActivity) {
    activity.btnMeshModeServer.isEnabled = false
    activity.remoteApp.apiClient.approvePeer("SERVER")
        .onSuccess {
            Toast.makeText(activity, "Mesh Relay server started", Toast.LENGTH_SHORT).show()
            activity.refreshMeshPin()
        }
        .onFailure { Toast.makeText(activity, "Failed to start the relay: ${it.message}", Toast.LENGTH_LONG).show() }
    activity.btnMeshModeServer.isEnabled = true
}

/** Pauses a peer, or resumes a paused one (the TV flips it). */
suspend fun pauseMeshPeer(activity: MainActivity, peer: MeshPeerInfo) {
    activity.remoteApp.apiClient.pausePeer(peer.publicKeyHex)
        .onSuccess {
            Toast.makeText(activity, if (peer.isPaused) "Peer resumed" else "Peer paused", Toast.LENGTH_SHORT).show()
            activity.startStatusRefresh()
        }
        .onFailure { Toast.makeText(activity, "Failed: ${it.message}", Toast.LENGTH_SHORT).show() }
}

/**
 * MeshStateUpdater's body: reads the TV's mesh state once (none while one read is running, [busy]), keeps it in
 * [statusRef], shows it on the main screen and in the given status, server-id and PIN views; [show] shows or hides
 * [meshLayoutView].
 */
@Suppress("UNUSED_PARAMETER")
suspend fun runMeshStateRefresh(
    busy: Ref.BooleanRef,
    activity: MainActivity,
    show: Boolean,
    statusRef: Ref.ObjectRef<Any?>,
    booleanFlag: Boolean,
    taskHolder: AlertDialog,
    relayRef: Ref.ObjectRef<Any?>,
    serverRef: Ref.ObjectRef<Any?>,
    pinRef: Ref.ObjectRef<Any?>,
    statusView: TextView,
    meshLayoutView: View,
    serverAddressView: TextView,
    serverPinView: TextView,
    pairingView: TextView,
    pendingOttView: TextView,
    pendingFullView: TextView,
    radarView: TextView,
    discoverView: TextView,
    hintView: TextView,
    chipLayout: LinearLayout,
    footerView: TextView,
    activeRef: Ref.ObjectRef<Any?>,
    enabledRef: Ref.ObjectRef<Any?>,
) {
    if (busy.element) return
    busy.element = true
    try {
        withContext(Dispatchers.IO) { FetchMeshStatusCall(activity.remoteApp.apiClient)() }
            .onSuccess { status ->
                statusRef.element = status
                activity.updateMeshStatus(status)
                statusView.text = "Mesh: ${status.mode} · ${status.clientConnectionState}"
                serverAddressView.text = status.serverId.orEmpty()
                serverPinView.text = status.activePin ?: "------"
                meshLayoutView.visibility = if (show) View.VISIBLE else View.GONE
            }
            .onFailure { statusView.text = "Mesh state unavailable: ${it.message}" }
    } finally {
        busy.element = false
    }
}
