/*
 * Sends the peer's public key through sendOpenPlugin. Success shows "Peer revoked" and restarts
 * the status refresh, and failure shows the error message in a toast.
 */
package app.remote.ui

import android.widget.Toast
import com.selmelin.remote.MainActivity
import com.selmelin.remote.model.MeshPeerInfo

suspend fun revokePeer(activity: MainActivity, peer: MeshPeerInfo) {
    val result = activity.remoteApp.apiClient.sendOpenPlugin(peer.publicKeyHex)
    result.onSuccess {
        Toast.makeText(activity, "Peer revoked", Toast.LENGTH_SHORT).show()
        activity.startStatusRefresh()
    }
    result.onFailure { error ->
        Toast.makeText(activity, "Failed: " + error.message, Toast.LENGTH_SHORT).show()
    }
}
