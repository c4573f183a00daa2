/*
 * Reports a cast session to the server. On success it saves the returned TV's host, port, name and
 * any server id, resets the retry count and shows the connected badge. On failure the offline
 * badge appears only once the retry count is at least 3. The dirty flag is cleared whatever the
 * outcome.
 */
package app.remote.ui

import com.selmelin.remote.MainActivity

suspend fun connectTv(activity: MainActivity) {
    try {
        val result = activity.remoteApp.apiClient.reportCastSession(activity)
        result.onSuccess { tv ->
            activity.remoteApp.authStore.setPairedTvIp(tv.host)
            activity.remoteApp.authStore.setPairedTvPort(tv.port)
            activity.remoteApp.authStore.setPairedTvName(tv.name)
            val serverId = tv.serverId
            // A null server id leaves any previously stored id unchanged.
            if (serverId != null) {
                activity.remoteApp.authStore.setPairedTvServerId(serverId)
            }
            activity.retryCount = 0
            activity.tvConnectionStatus.text = "● Server: Connected"
            // Connected badge background and text color.
            activity.tvConnectionStatus.setBackgroundResource(2131165367)
            activity.tvConnectionStatus.setTextColor(activity.getColor(2131034140))
        }
        // This code never changes retryCount on failure, so below 3 a failure leaves the badge as
        // it was.
        if (result.isFailure && activity.retryCount >= 3) {
            activity.tvConnectionStatus.text = "⚪ Server: Offline"
            // Offline badge background and text color.
            activity.tvConnectionStatus.setBackgroundResource(2131165366)
            activity.tvConnectionStatus.setTextColor(activity.getColor(2131034894))
        }
    } finally {
        activity.isDirty = false
    }
}
