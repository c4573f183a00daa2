/*
 * Receives an entered PIN and launches a SetAppBlockedAction in the activity's lifecycle scope
 * with that PIN and the stored app, enabled flag, selection and status view.
 */
package app.remote.ui

import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.selmelin.remote.MainActivity
import app.remote.adapter.TvAppAdapter
import com.selmelin.remote.model.TvAppItem
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class PinEnteredCallback(
    val item: TvAppItem,
    val enabled: Boolean,
    val activity: MainActivity,
    val selected: Set<String>,
    val statusView: TextView,
    val refreshRef: Ref.ObjectRef<*>,
) : (String) -> Unit {

    override fun invoke(enteredPin: String) {
        activity.lifecycleScope.launch {
            // The unchecked casts require callers to pass a mutable set and a reference that holds
            // a TvAppAdapter or null.
            SetAppBlockedAction(enabled, activity, item, enteredPin, selected as MutableSet<String>, statusView, refreshRef as Ref.ObjectRef<TvAppAdapter?>).run()
        }
    }
}
