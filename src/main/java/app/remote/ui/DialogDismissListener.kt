/*
 * Clears the shared dialog-active flag and cancels the polling job when a dialog closes. Both
 * dialogType branches do the same, so any type value gives this result.
 */
package app.remote.ui

import android.content.DialogInterface
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

class DialogDismissListener(
    private val isDialogActive: Ref.BooleanRef,
    private val pollJob: Job,
    private val dialogType: Int,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface): Unit {
        when (dialogType) {
            0 -> {
                isDialogActive.element = false
                pollJob.cancel()
            }
            else -> {
                isDialogActive.element = false
                pollJob.cancel()
            }
        }
    }
}
