/*
 * Blocks or unblocks one TV app with a PIN, and on success keeps the local blocked set, its cached
 * copy and the header count in step.
 */
package app.remote.ui

import android.widget.TextView
import android.widget.Toast
import app.remote.adapter.TvAppAdapter
import com.selmelin.remote.MainActivity
import com.selmelin.remote.model.TvAppItem
import kotlin.jvm.internal.Ref

internal class SetAppBlockedAction(
    private val block: Boolean,
    private val activity: MainActivity,
    private val tvApp: TvAppItem,
    private val pin: String,
    private val localBlockedApps: MutableSet<String>,
    private val presetApkTitle: TextView,
    private val adapterRef: Ref.ObjectRef<TvAppAdapter?>,
) {
    suspend fun run() {
        // Blocking calls sendPluginCommand and unblocking calls renameDevice, both with the
        // package name and PIN.
        val result = if (block) {
            activity.remoteApp.apiClient.sendPluginCommand(tvApp.packageName, pin)
        } else {
            activity.remoteApp.apiClient.renameDevice(tvApp.packageName, pin)
        }
        result.onSuccess {
            // The set is changed first so the cache and the count match it; for example, adding a
            // third package shows 3 ACTIVE.
            if (block) localBlockedApps.add(tvApp.packageName) else localBlockedApps.remove(tvApp.packageName)
            activity.remoteApp.authStore.setCachedBlockedApps(localBlockedApps)
            presetApkTitle.text = "BLOCKED APPS (${localBlockedApps.size} ACTIVE)"
            activity.refreshAppLaunchers()
        }.onFailure {
            val message = it.message.orEmpty()
            if (message.contains("PIN_REQUIRED", ignoreCase = true) || message.contains("403")) {
                // A PIN error opens the PIN dialog with a callback that carries the same set,
                // title and adapter reference.
                activity.showPinDialog(PinEnteredCallback(tvApp, block, activity, localBlockedApps, presetApkTitle, adapterRef))
            } else {
                Toast.makeText(activity, "Failed: $message", Toast.LENGTH_LONG).show()
                // Other failures redraw the adapter when adapterRef holds one.
                adapterRef.element?.notifyDataSetChanged()
            }
        }
    }
}
