/*
 * Suspends while collecting the router status flow, feeding each value to MainActivityCollector.
 */
package app.remote.ui

import com.selmelin.remote.MainActivity

suspend fun AudioRouteCollector2(activity: MainActivity) {
    activity.mobileAudioRouter.statusFlow.collect(
        MainActivityCollector(
            activity, 1
        )
    )
}
