package app.remote.ui

import android.widget.Toast
import app.tv.remote.postEpisodeSleep
import com.selmelin.remote.MainActivity
import kotlin.jvm.internal.Ref

/**
 * Parental "sleep after N episodes" (MainActivity.applyParentalMode, modes 1-3; 0 turns it off),
 * shaped like [ScreenTimerSetter]: a PIN demand opens the PIN dialog, whose entry retries through
 * SleepTimerPinHandler mode 0. On success the parental dialog reloads through [reload].
 */
suspend fun EpisodeSleepSetter(activity: MainActivity, episodes: Int, pin: String?, reload: Ref.ObjectRef<*>) {
    activity.remoteApp.apiClient.postEpisodeSleep(episodes, pin).onSuccess {
        val text = if (episodes > 0) "😴 TV sleeps after $episodes episode${if (episodes > 1) "s" else ""}" else "Episode sleep off"
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
        MainActivity.invokeWith(reload, true)
    }.onFailure { err ->
        val msg = err.message ?: ""
        if (msg.contains("PIN_REQUIRED", ignoreCase = true) || msg.contains("403")) {
            MainActivity.showPinDialog(activity, SleepTimerPinHandler(episodes, activity, reload, 0))
        } else {
            Toast.makeText(activity, "Failed: $msg", Toast.LENGTH_LONG).show()
        }
    }
}
