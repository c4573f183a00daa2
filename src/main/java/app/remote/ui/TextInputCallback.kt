/*
 * Handles entered text by a fixed kind, where each kind casts the target to its own type. Kind 0
 * posts a ResolveTimeoutTask to the UI thread. Kind 1 and any other kind start their work in the
 * activity's lifecycleScope.
 */
package app.remote.ui

import android.widget.EditText
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.selmelin.remote.MainActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class TextInputCallback(
    private val activity: MainActivity,
    private val target: Any?,
    private val kind: Int
) : Function1<String, Unit> {

    /**
     * Kinds other than 0 and 1 all take the else branch and expect a LinearLayout target.
     */
    fun onTextEntered(text: String) {
        when (kind) {
            0 -> {
                val edCustomDns = target as EditText
                activity.runOnUiThread(ResolveTimeoutTask(text, edCustomDns, activity, 2))
            }
            1 -> {
                val pendingLoad = target as Ref.ObjectRef<*>
                activity.lifecycleScope.launch {
                    ScreenTimeUnlockJob(activity, text, pendingLoad)
                }
            }
            else -> {
                val llForm = target as LinearLayout
                activity.lifecycleScope.launch {
                    UnlockScreenTimeAction(activity, text, llForm).run()
                }
            }
        }
    }

    /**
     * Lets the object be used directly as a (String) -> Unit function.
     */
    override fun invoke(value: String) {
        onTextEntered(value)
    }
}
