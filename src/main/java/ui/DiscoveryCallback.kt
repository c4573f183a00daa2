package ui

import app.remote.ui.PairingStatusTask
import com.selmelin.remote.PairingActivity

/**
 * Called by TvDiscoverer when the NSD browse stops: runs PairingStatusTask [mode] on the main
 * thread (mode 1 shows the "no TVs found" hint if none were listed).
 */
class DiscoveryCallback(private val activity: PairingActivity, private val mode: Int) : () -> Unit {
    override fun invoke() {
        activity.runOnUiThread(PairingStatusTask(activity, mode))
    }
}
