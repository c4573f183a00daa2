package app.remote.ui

import com.selmelin.remote.PairingActivity

/**
 * The GitHub install's "which TV" callback (PairingPasteClickListener): the chosen TV address
 * starts the install of [repo] on it. Mode 0 comes from the confirmation of the paired TV, mode 1
 * from the manual-connect dialog; both install.
 */
class LambdaAdapter(
    private val activity: PairingActivity,
    private val repo: String,
    private val mode: Int
) : (String) -> Unit {
    override fun invoke(tvIp: String) {
        activity.showInstallProgress(repo, tvIp)
    }
}
