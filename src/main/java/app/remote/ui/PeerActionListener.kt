package app.remote.ui

import android.view.View
import com.selmelin.remote.MainActivity
import com.selmelin.remote.model.MeshPeerInfo
import com.google.android.material.dialog.MaterialAlertDialogBuilder as DialogBuilder
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope

class PeerActionListener(
    val activity: MainActivity,
    val peer: MeshPeerInfo,
    val actionType: Int
) : View.OnClickListener {
    override fun onClick(v: View?) = when (actionType) {
        0 -> {
            activity.performClickHaptic()
            // Cycle OTT_ONLY -> FULL_LAN -> LOCAL_ONLY -> OTT_ONLY
            val next = when (peer.routingProfile) {
                "OTT_ONLY" -> "FULL_LAN"
                "FULL_LAN" -> "LOCAL_ONLY"
                else -> "OTT_ONLY"
            }
            activity.lifecycleScope.launch { activity.remoteApp.apiClient.updatePeerRouting(peer.clientHash, next) }
            Unit
        }
        1 -> {
            activity.performClickHaptic()
            activity.lifecycleScope.launch {
                activity.remoteApp.apiClient.updatePeerProfile(
                    peer.clientHash, peer.displayAlias, peer.profileColor, peer.profileIcon
                )
            }
            Unit
        }
        else -> {
            activity.performClickHaptic()
            DialogBuilder(activity).apply {
                setTitle("Revoke Peer")
                setMessage("Revoke device '${peer.clientName}'? It will be disconnected immediately and cannot reconnect without re-pairing.")
                setPositiveButton("Revoke", ConfirmClickListener2(activity, peer, 1))
                setNegativeButton("Cancel", null)
            }.show()
            Unit
        }
    }
}
