/*
 * Routes a dialog button press to one of four actions chosen by a kind code fixed at construction.
 * The two untyped fields carry that kind's inputs and are cast back in onClick, so each
 * constructor call must pair the kind with matching argument types or the cast throws at click
 * time.
 */
package app.remote.ui

import android.content.DialogInterface
import android.view.KeyEvent
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.selmelin.remote.MainActivity
import com.selmelin.remote.PairingActivity
import com.selmelin.remote.model.MeshPeerInfo
import kotlinx.coroutines.launch

/**
 * Dialog button handler; [kind] 0 submits an entered PIN, 1 revokes a mesh peer,
 * 2 confirms a TV address, anything else hands the confirm callback back to the pairing screen.
 */
class ConfirmClickListener2 : DialogInterface.OnClickListener {
    val kind: Int
    val first: Any
    val second: Any

    constructor(first: KeyEvent.Callback, second: Any, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Kind 2 only: the address goes into first and the callback into second, matching the casts in
     * branch 2.
     */
    constructor(tvIp: String, onConfirm: (String) -> Unit) {
        kind = 2
        this.second = onConfirm
        this.first = tvIp
    }

    @Suppress("UNCHECKED_CAST")
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                val input = first as EditText
                val onPinEntered = second as (String) -> Unit
                val pin = input.text.toString().trim()
                // A blank or whitespace-only entry is dropped, so the callback never receives an
                // empty PIN.
                if (pin.isNotEmpty()) {
                    onPinEntered(pin)
                }
            }
            1 -> {
                val activity = first as MainActivity
                val peer = second as MeshPeerInfo
                // The revocation runs in the activity's lifecycle scope, so it is cancelled if the
                // activity is destroyed.
                activity.lifecycleScope.launch { revokePeer(activity, peer) }
            }
            2 -> {
                val onConfirm = second as (String) -> Unit
                val tvIp = first as String
                onConfirm(tvIp)
            }
            else -> {
                val activity = first as PairingActivity
                val onConfirm = second as (String) -> Unit
                activity.requestConfirmation(onConfirm)
            }
        }
    }
}
