/*
 * Suspends while pushing each lip-sync offset in milliseconds into the activity's UI.
 */
package app.remote.ui

import com.selmelin.remote.MainActivity

suspend fun AudioRouterCollector(activity: MainActivity) {
    activity.mobileAudioRouter.lipSyncOffsetFlow.collect { offsetMs: Int -> activity.updateOffsetUiSync(offsetMs) }
}
