/*
 * Handles the 30-second seek back and seek forward buttons. Each tap is debounced, moves the
 * locally shown playback position at once, sends the seek key to the TV and, when paired, asks for
 * the TV's playback status. An id of 0 seeks back, and any other id seeks forward.
 */
package app.remote.ui

import android.os.SystemClock
import android.view.View
import com.selmelin.remote.MainActivity
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import androidx.lifecycle.lifecycleScope

/**
 * lastClickRef is a mutable LongRef, so listeners given the same ref share one 250 ms debounce
 * window.
 */
class SeekClickListener(val lastClickRef: Ref.LongRef, val activity: MainActivity, val id: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val lastClickRef = lastClickRef
        val activity = activity
        when (id) {
            0 -> {
                // Ignore taps closer than 250 ms apart
                val now = SystemClock.uptimeMillis()
                // uptimeMillis is monotonic, so the gap check is not affected by changes to the
                // wall clock. lastSeekTime, by contrast, is stored as wall-clock time.
                if (now - lastClickRef.element >= 250L) {
                    lastClickRef.element = now
                    activity.lastSeekTime = System.currentTimeMillis()
                    if (activity.durationMs > 0) {
                        // The local position changes only when the duration is known. From 20000
                        // ms, going back 30000 gives -10000, which is clamped to 0.
                        activity.lastPositionMs = (activity.lastPositionMs - 30000).coerceAtLeast(0L)
                        activity.lastSelected = activity.lastPositionMs
                        activity.updatePlaybackTime()
                    }
                    activity.sendRemoteKey("SEEK_BACKWARD_30S")

                    if (activity.remoteApp.authStore.isPaired()) {
                        activity.lifecycleScope.launch {
                            activity.syncTvPlaybackStatus()
                        }
                    }
                }
            }
            else -> {
                val now = SystemClock.uptimeMillis()
                if (now - lastClickRef.element >= 250L) {
                    lastClickRef.element = now
                    activity.lastSeekTime = System.currentTimeMillis()
                    val durationMs = activity.durationMs
                    if (durationMs > 0) {
                        // With a duration of 100000 ms, a position of 90000 plus 30000 is clamped
                        // to 100000.
                        activity.lastPositionMs = (activity.lastPositionMs + 30000).coerceAtMost(durationMs)
                        activity.lastSelected = activity.lastPositionMs
                        activity.updatePlaybackTime()
                    }
                    // The key is sent even when the duration is 0, so the TV still seeks when the
                    // phone has no position to show.
                    activity.sendRemoteKey("SEEK_FORWARD_30S")

                    if (activity.remoteApp.authStore.isPaired()) {
                        activity.lifecycleScope.launch {
                            activity.syncTvPlaybackStatus()
                        }
                    }
                }
            }
        }
    }
}
