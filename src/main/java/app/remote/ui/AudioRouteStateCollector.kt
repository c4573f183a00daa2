/*
 * Suspends while pushing each spatial-effects status into the activity's UI.
 */
package app.remote.ui

import com.selmelin.remote.MainActivity

suspend fun AudioRouteStateCollector(activity: MainActivity) {
    activity.mobileAudioRouter.spatialEffects.statusState.collect { activity.updateSpatialUiSync(it) }
}
