/*
 * Shows the value in the ref and the client device name in green as ready, then has the activity
 * refresh its install button.
 */
package app.remote.ui

import android.widget.TextView
import com.selmelin.remote.PairingActivity
import com.selmelin.remote.R
import kotlin.jvm.internal.Ref

/** Update UI to reflect pairing status */
fun updatePairingStatus(
    statusText: TextView,
    result: Ref.ObjectRef<*>,
    clientDeviceName: String,
    activity: PairingActivity
) {
    statusText.text = "✓ ${result.element} (${clientDeviceName}) ready"
    statusText.setTextColor(activity.getColor(R.color.green))
    activity.updateInstallButton()
}
