package navigation

import androidx.activity.OnBackPressedCallback
import com.selmelin.remote.PairingActivity

/**
 * Back on the pairing screen returns to the remote when a TV is paired, else closes the screen.
 * [kind] is the variant number the screen passes (2); it has no other.
 */
class BackNavigationCallback(private val activity: PairingActivity, val kind: Int) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        activity.goToRemoteOrFinish()
    }
}
