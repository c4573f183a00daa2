/*
 * Packs two PIN-driven actions into one (String) -> Unit handler. The public constructors fix the
 * kind and decide what the two Any slots hold, and invoke casts them back and launches the
 * matching suspend call in the activity's lifecycleScope. Kind 0 hands the PIN to unblockAllApps
 * along with the blocked set and the status text, and every other kind passes receiverId and
 * packageName to setDeviceRole.
 */
package app.remote.ui

import android.widget.TextView
import app.remote.adapter.TvAppAdapter
import com.selmelin.remote.MainActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope

class PinEntryHandler private constructor(
    // 0 unblocks all apps, 1 sets the device role
    private val kind: Int,
    private val activity: MainActivity,
    private val firstCapture: Any,
    private val appAdapter: Ref.ObjectRef<*>,
    private val secondCapture: Any
) : ((String) -> Unit) {

    constructor(
        activity: MainActivity,
        blockedApps: MutableSet<String>,
        appAdapter: Ref.ObjectRef<TvAppAdapter?>,
        appBlockStatusText: TextView
    ) : this(0, activity, blockedApps, appAdapter, appBlockStatusText)

    constructor(
        receiverId: String,
        packageName: String,
        activity: MainActivity,
        appAdapter: Ref.ObjectRef<*>
    ) : this(1, activity, receiverId, appAdapter, packageName)

    override fun invoke(enteredPin: String) {
        when (kind) {
            0 -> {
                // These casts hold because only the first public constructor sets kind 0 with a
                // set and a TextView; the second constructor stores receiverId first and
                // packageName second, and the else branch reads them in that order.
                @Suppress("UNCHECKED_CAST")
                val blockedApps = firstCapture as MutableSet<String>
                val appBlockStatusText = secondCapture as TextView
                activity.lifecycleScope.launch {
                    unblockAllApps(activity, enteredPin, blockedApps, appAdapter as Ref.ObjectRef<TvAppAdapter?>, appBlockStatusText)
                }
            }
            else -> {
                val receiverId = firstCapture as String
                val packageName = secondCapture as String
                activity.lifecycleScope.launch {
                    setDeviceRole(activity, receiverId, packageName, enteredPin, appAdapter)
                }
            }
        }
    }
}
