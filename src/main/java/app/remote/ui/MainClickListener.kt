/*
 * Routes taps from the main remote screen's buttons to actions on MainActivity, with one listener
 * instance per button and an integer id choosing the branch. Most branches give tap feedback,
 * change state held by the activity or its mobileAudioRouter, then refresh the matching view so
 * the screen shows the value just set. Paid features are checked first with hasSupporterAccess or
 * hasProAccess, and a denied tap only calls requireFeature with a feature label and a plan key.
 * Network and service work runs in coroutines on the router's scope or the activity's
 * lifecycleScope, so onClick returns at once.
 */
package app.remote.ui

import android.content.Intent
import android.view.View
import android.widget.Toast
import app.audio.AudioMixingMode
import com.google.android.material.dialog.MaterialAlertDialogBuilder as DialogBuilder
import app.utils.MediaHubUtils
import com.selmelin.remote.MainActivity
import com.selmelin.remote.hub.MediaHubService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope

/**
 * Holds no state of its own: every read and write goes through activity, so listeners with
 * different ids all act on the same screen state. The id is fixed at construction, and any value
 * outside 0 to 28 falls to the mesh client branch.
 */
class MainClickListener(val activity: MainActivity, val id: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val activity = activity
        when (id) {
            0 -> {
                // Subtitle presets update the phone's view first and then send the same style name
                // to the TV, so both show the same preset.
                if (!activity.hasSupporterAccess()) {
                    activity.requireFeature("Subtitle & Caption Controls", "supporter_yearly")
                } else {
                    MainActivity.performClickFeedback(activity)
                    activity.updateSubtitleStyle("YELLOW")
                    activity.sendRemoteKey("SET_SUBTITLE_STYLE", mapOf("style" to "YELLOW"))
                }
            }
            1 -> {
                if (!activity.hasSupporterAccess()) {
                    activity.requireFeature("Subtitle & Caption Controls", "supporter_yearly")
                } else {
                    MainActivity.performClickFeedback(activity)
                    activity.updateSubtitleStyle("DIM")
                    activity.sendRemoteKey("SET_SUBTITLE_STYLE", mapOf("style" to "DIM"))
                }
            }
            2 -> {
                MainActivity.performClickFeedback(activity)
                activity.showAppOrderDialog()
            }
            3 -> {
                activity.connectBluetooth()
            }
            4 -> {
                MainActivity.performClickFeedback(activity)
                // Passing the current visibility makes the tap a toggle: while the content is
                // VISIBLE the call receives true, and while it is hidden the call receives false.
                activity.setAudioRoutingMinimized(activity.layoutAudioRoutingContent.visibility == View.VISIBLE)
            }
            5 -> {
                MainActivity.performClickFeedback(activity)
                // The mixing mode is set on the router before updateAudioModeUi, so the UI shows
                // the mode the router now holds.
                activity.mobileAudioRouter.setMixingMode(AudioMixingMode.MIX_BOTH)
                activity.updateAudioModeUi(AudioMixingMode.MIX_BOTH)
            }
            6 -> {
                MainActivity.performClickFeedback(activity)
                activity.mobileAudioRouter.setMixingMode(AudioMixingMode.AUTO_DUCK)
                activity.updateAudioModeUi(AudioMixingMode.AUTO_DUCK)
            }
            7 -> {
                MainActivity.performClickFeedback(activity)
                activity.mobileAudioRouter.setMixingMode(AudioMixingMode.FOCUS_TV)
                activity.updateAudioModeUi(AudioMixingMode.FOCUS_TV)
            }
            8 -> {
                activity.performClickHaptic()
                // The lip-sync offset moves in steps of 10 within -100 to 300. From -95, one step
                // down gives -105, which is clamped to -100.
                val offset = (activity.mobileAudioRouter.lipSyncOffsetFlow.value - 10).coerceAtLeast(-100)
                activity.mobileAudioRouter.setLipSyncOffset(offset)
                activity.updateLipSyncOffset(offset)
            }
            9 -> {
                activity.performClickHaptic()
                // From 295, one step up gives 305, which is clamped to 300, so repeated taps stop
                // at the limit.
                val offset = (activity.mobileAudioRouter.lipSyncOffsetFlow.value + 10).coerceAtMost(300)
                activity.mobileAudioRouter.setLipSyncOffset(offset)
                activity.updateLipSyncOffset(offset)
            }
            10 -> {
                activity.performClickHaptic()
                // The new state is the inverse of the enabled value read just before the write, so
                // each tap flips it once.
                val newState = !activity.mobileAudioRouter.spatialEffects.enabledState.value
                activity.mobileAudioRouter.spatialEffects.setSurroundEnabled(newState)
                activity.updateSurroundUi(newState, activity.mobileAudioRouter.spatialEffects.modeState.value)
                Toast.makeText(activity, if (newState) "🎧 Spatial 3D Surround Sound: ON" else "Spatial Surround Sound: OFF (Stereo)", Toast.LENGTH_SHORT).show()
            }
            11 -> {
                MainActivity.performClickFeedback(activity)
                activity.setAudioRoutingMinimized(activity.layoutAudioRoutingContent.visibility == View.VISIBLE)
            }
            12 -> {
                if (!activity.hasSupporterAccess()) {
                    activity.requireFeature("Live TV Audio Streaming", "supporter_yearly")
                } else {
                    activity.performClickHaptic()
                    // The start or stop call runs in the router's own scope. It receives the
                    // activity's sendProtectedCommand and refreshAudioStreamUi as function
                    // references, so the router sends the command and refreshes the UI itself when
                    // done.
                    activity.mobileAudioRouter.apply {
                        // Toggle streaming of the TV's audio to the phone
                        if (streamingState.value) {
                            scope.launch {
                                stopTvAudioStream(activity::sendProtectedCommand, activity::refreshAudioStreamUi)
                            }
                        } else {
                            scope.launch {
                                startTvAudioStream(activity::sendProtectedCommand, activity::refreshAudioStreamUi)
                            }
                        }
                    }
                }
            }
            13 -> {
                if (!activity.hasSupporterAccess()) {
                    activity.requireFeature("Live TV Audio Streaming", "supporter_yearly")
                } else {
                    MainActivity.performClickFeedback(activity)
                    // The new value is written to muteTvState and saved through authStore before
                    // the coroutine applies it to the TV speakers, so the setting is already
                    // stored whatever that call does. updateMuteStatus runs right away without
                    // waiting for the coroutine.
                    val newMute = !activity.mobileAudioRouter.muteTvFlow.value
                    activity.mobileAudioRouter.apply {
                        muteTvState.value = newMute
                        authStore.setMuteTvSpeakersOnRouting(newMute)
                        scope.launch {
                            applyTvSpeakerMute(newMute)
                        }
                    }
                    activity.updateMuteStatus(newMute)
                }
            }
            14 -> {
                activity.performClickHaptic()
                // TV volume moves in steps of 5 within 0 to 150. From 3, one step down gives -2,
                // which is clamped to 0.
                val vol = (activity.mobileAudioRouter.tvVolumeFlow.value - 5).coerceAtLeast(0)
                activity.mobileAudioRouter.setTvVolume(vol)
                activity.updateTvAudioVolumeDisplay(vol)
            }
            15 -> {
                activity.performClickHaptic()
                // From 148, one step up gives 153, which is clamped to 150.
                val vol = (activity.mobileAudioRouter.tvVolumeFlow.value + 5).coerceAtMost(150)
                activity.mobileAudioRouter.setTvVolume(vol)
                activity.updateTvAudioVolumeDisplay(vol)
            }
            16 -> {
                activity.performClickHaptic()
                // Phone volume uses the same step of 5 but a range of 0 to 100.
                val vol = (activity.mobileAudioRouter.phoneVolumeFlow.value - 5).coerceAtLeast(0)
                activity.mobileAudioRouter.setPhoneVolume(vol)
                activity.updatePhoneVolume(vol)
            }
            17 -> {
                activity.performClickHaptic()
                val vol = (activity.mobileAudioRouter.phoneVolumeFlow.value + 5).coerceAtMost(100)
                activity.mobileAudioRouter.setPhoneVolume(vol)
                activity.updatePhoneVolume(vol)
            }
            18 -> {
                // Unlike the supporter-gated branches, feedback comes before the access check
                // here, so a denied tap still gives feedback.
                MainActivity.performClickFeedback(activity)
                if (!activity.hasProAccess()) {
                    activity.requireFeature("Mobile Media Hub", "lifetime")
                } else {
                    try {
                        // Launching with null passes no starting folder. Any exception from the
                        // launch is shown in a toast instead of leaving onClick.
                        activity.pickFolderLauncher.launch(null)
                    } catch (e: Exception) {
                        Toast.makeText(activity, "Unable to launch folder picker: " + e.message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            19 -> {
                MainActivity.performClickFeedback(activity)
                if (!activity.hasProAccess()) {
                    activity.requireFeature("Mobile Media Hub", "lifetime")
                } else {
                    // The service's static streamingStateFlow decides whether this tap stops or
                    // starts the service, so the button acts as a toggle. Each toast shows as soon
                    // as the request is made, not after the service confirms.
                    if (MediaHubService.streamingStateFlow.value) {
                        val stopIntent = Intent(activity, MediaHubService::class.java).apply {
                            // A stop is sent to the service as this action string, while a start
                            // goes through MediaHubUtils.
                            action = "com.selmelin.remote.hub.STOP"
                        }
                        activity.startService(stopIntent)
                        Toast.makeText(activity, "Media Hub Server Stopped", Toast.LENGTH_SHORT).show()

                        // The TV is told of the change only when paired, and the notification runs
                        // on Dispatchers.IO so the work stays off the main thread.
                        if (activity.remoteApp.authStore.isPaired()) {
                            activity.lifecycleScope.launch(Dispatchers.IO) {
                                activity.notifyTvMediaHubStopped()
                            }
                        }
                    } else {
                        MediaHubUtils.startMediaHubService(activity)
                        Toast.makeText(activity, "Media Hub Streaming Started (USB/Wi-Fi)", Toast.LENGTH_SHORT).show()

                        if (activity.remoteApp.authStore.isPaired()) {
                            activity.lifecycleScope.launch(Dispatchers.IO) {
                                activity.notifyTvMediaHubStarted()
                            }
                        }
                    }
                }
            }
            20 -> {
                activity.performClickHaptic()
                val defaultItems = MainActivity.getDeckPanelItems()
                // Only the adapter's items are replaced here, and nothing is saved until the Save
                // branch runs.
                activity.floatingDeckAdapter.setItems(defaultItems)
                Toast.makeText(activity, "↺ Reset to default deck positions. Tap Save to apply.", Toast.LENGTH_SHORT).show()
            }
            21 -> {
                activity.performClickHaptic()
                // The full id order is saved alongside the set of hidden ids, so a hidden item
                // keeps its place in the saved order.
                val allIds = activity.floatingDeckAdapter.items.map { it.id }
                val hiddenIds = activity.floatingDeckAdapter.items.filter { it.isHidden }.map { it.id }.toSet()
                activity.remoteApp.authStore.saveCustomSectionOrder(allIds)
                activity.remoteApp.authStore.saveHiddenSectionIds(hiddenIds)
                activity.setDeckReorderVisible(true)
                Toast.makeText(activity, "✓ Remote deck layout saved & applied", Toast.LENGTH_SHORT).show()
            }
            22 -> {
                activity.performClickHaptic()
                // Cancelling only hides the reorder view and writes nothing to authStore, so the
                // stored order and hidden set stay as they were.
                activity.setDeckReorderVisible(false)
                Toast.makeText(activity, "Deck reorder cancelled", Toast.LENGTH_SHORT).show()
            }
            23 -> {
                MainActivity.performClickFeedback(activity)
                activity.showDpadOrderDialog()
            }
            24 -> {
                MainActivity.performClickFeedback(activity)
                activity.showThemePicker()
            }
            25 -> {
                MainActivity.performClickFeedback(activity)
                activity.setMeshSectionMinimized(activity.layoutMeshContent.visibility == View.VISIBLE)
            }
            26 -> {
                activity.performClickHaptic()
                // Approval and denial are suspend calls launched in lifecycleScope, which cancels
                // them if the activity's lifecycle is destroyed.
                activity.lifecycleScope.launch {
                    activity.approvePendingMeshDevice()
                }
            }
            27 -> {
                activity.performClickHaptic()
                activity.lifecycleScope.launch {
                    activity.denyPendingMeshDevice()
                }
            }
            28 -> {
                if (!activity.hasSupporterAccess()) {
                    activity.requireFeature("Home Mesh Residential Relay", "supporter_yearly")
                } else {
                    activity.performClickHaptic()
                    // The reset revokes devices and keys, so it only runs from the dialog's
                    // positive button. The null listener on Cancel just closes the dialog.
                    val dialog = DialogBuilder(activity)
                    dialog.setTitle("⚠️ Mesh Panic Reset")
                    dialog.setMessage("This will revoke ALL paired client devices, regenerate encryption keys, and close the tunnel. Continue?")
                    dialog.setPositiveButton("Reset Everything") { _, _ ->
                        activity.runMeshPanicReset()
                    }
                    dialog.setNegativeButton("Cancel", null)
                    dialog.show()
                }
            }
            else -> { // Connect as a client to a remote mesh server
                if (!activity.hasSupporterAccess()) {
                    activity.requireFeature("Home Mesh Residential Relay", "supporter_yearly")
                } else {
                    activity.performClickHaptic()
                    val serverAddr = activity.etRemoteMeshClientAddress.text.toString().trim()
                    val pinCode = activity.etRemoteMeshClientPin.text.toString().trim()
                    // An address made only of spaces is empty after trimming. The PIN must be
                    // exactly 6 characters after trimming, and only its length is checked.
                    if (serverAddr.isEmpty()) {
                        Toast.makeText(activity, "Please enter Server ID or IP:Port", Toast.LENGTH_SHORT).show()
                    } else if (pinCode.length != 6) {
                        Toast.makeText(activity, "Please enter a valid 6-digit PIN", Toast.LENGTH_SHORT).show()
                    } else {
                        // The address and PIN are stored before the connection attempt, so they
                        // stay saved whatever connectTunnelCoroutine does.
                        activity.remoteApp.authStore.setLastMeshServerAddress(serverAddr)
                        activity.remoteApp.authStore.setLastMeshServerPin(pinCode)
                        activity.lifecycleScope.launch {
                            connectTunnelCoroutine(activity, serverAddr, pinCode)
                        }
                    }
                }
            }
        }
    }
}
