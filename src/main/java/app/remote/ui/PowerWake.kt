package app.remote.ui

import app.tv.remote.WakeOnLanSender
import com.selmelin.remote.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** The power button's network paths (MainActivityClickListener 0): power off, Wake-on-LAN, wait for the TV. */
internal suspend fun sendPowerOffRequest(activity: MainActivity) = activity.powerOffTv(false)

/** The standard Wake-on-LAN port. */
private const val WOL_PORT = 9

/** Broadcasts one magic packet for [mac]; true once it was sent. */
@Suppress("UNCHECKED_CAST")
internal suspend fun sendWol(mac: String): Boolean = withContext(Dispatchers.IO) {
    (WakeOnLanSender(WOL_PORT, mac, null) as suspend CoroutineScope.() -> Any?).invoke(this) == true
}

/** Wakes the paired TV: a magic packet for its MAC, then waits for its server to answer. */
internal suspend fun wakeTv(activity: MainActivity, mac: String?) {
    if (!mac.isNullOrBlank()) sendWol(mac)
    runWakeStatusTask(activity)
}

/** Asks for the TV's status every 2 s for up to 20 s after a wake, and shows the first answer. */
internal suspend fun runWakeStatusTask(activity: MainActivity) {
    repeat(10) {
        val status = activity.remoteApp.apiClient.loadServerInfo().getOrNull()
        if (status != null) {
            MainActivity.applyStatus(activity, status)
            return
        }
        delay(2000L)
    }
}
