/*
 * Drives one SeekBar in one of three roles picked by mode: 0 sets phone volume, 1 sets TV volume,
 * and any other value scrubs playback. The volume roles act on every change the user makes and
 * give a click haptic when the drag ends. The playback role only previews a time while dragging
 * and sends a command on release. That command is an absolute SEEK_TO when durationMs is known, or
 * a 30-second step when only lastPositionMs is known.
 */
package app.remote.ui

import android.widget.SeekBar
import com.selmelin.remote.MainActivity
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope

internal class MediaSeekBarListener(
    private val activity: MainActivity,
    private val mode: Int,
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        when (mode) {
            0 -> if (fromUser) {
                activity.mobileAudioRouter.setPhoneVolume(progress)
                activity.updatePhoneVolume(progress)
            }
            1 -> if (fromUser) {
                activity.mobileAudioRouter.setTvVolume(progress)
                activity.updateTvAudioVolumeDisplay(progress)
            }
            else -> {
                // Progress set by code rather than by the user's drag leaves the time labels
                // untouched.
                if (!fromUser) return
                if (activity.durationMs > 0) {
                    // Maps progress linearly onto the duration in Long arithmetic, using max 1000
                    // when seekBar is null; for example, max 1000, progress 250 and durationMs
                    // 200000 give 50000 ms.
                    val fraction = progress.toLong() * activity.durationMs / (seekBar?.max ?: 1000).toLong()
                    val currentText = MainActivity.formatTime(fraction)
                    val totalText = MainActivity.formatTime(activity.durationMs)
                    activity.tvCurrentTime.text = currentText
                    activity.tvTotalDuration.text = "$currentText / $totalText"
                } else if (activity.lastPositionMs > 0L) {
                    // Without a duration, the bar is read as an offset of up to 60 seconds either
                    // side of its midpoint: max 1000 and progress 750 give halfMax 500 and
                    // relative 30000 ms, which is added to lastPositionMs and clamped at zero.
                    val halfMax = (seekBar?.max?.div(2.0f)) ?: 500f
                    val relative = ((progress.toFloat() - halfMax) / halfMax) * 60_000.0f
                    val absolute = (activity.lastPositionMs + relative.toLong()).coerceAtLeast(0L)
                    activity.tvCurrentTime.text = MainActivity.formatTime(absolute)
                    activity.tvTotalDuration.text = "${MainActivity.formatTime(absolute)} / --:--"
                }
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        when (mode) {
            0 -> Unit
            1 -> Unit
            else -> activity.isVisible = true
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        when (mode) {
            0 -> activity.performClickHaptic()
            1 -> activity.performClickHaptic()
            else -> {
                if (seekBar != null) {
                    if (activity.durationMs > 0) {
                        val position = seekBar.progress.toLong() * activity.durationMs / seekBar.max.toLong()
                        // Stores the seek time and position in the activity's shared state before
                        // SEEK_TO is sent.
                        activity.lastSeekTime = System.currentTimeMillis()
                        activity.lastSelected = position
                        activity.lastPositionMs = position
                        val currentText = MainActivity.formatTime(position)
                        val totalText = MainActivity.formatTime(activity.durationMs)
                        activity.tvCurrentTime.text = currentText
                        activity.tvTotalDuration.text = "$currentText / $totalText"
                        MainActivity.performClickFeedback(activity)
                        MainActivity.sendRemoteKey(activity, "SEEK_TO", mapOf("position" to position))
                    } else if (activity.lastPositionMs > 0L) {
                        val progress = seekBar.progress
                        val max = seekBar.max
                        MainActivity.performClickFeedback(activity)
                        // Between 45% and 55% of max nothing is sent; with max 1000, progress 560
                        // steps forward and 440 steps back.
                        if (progress.toDouble() > max.toDouble() * 0.55) {
                            MainActivity.sendRemoteKey(activity, "SEEK_FORWARD_30S")
                        } else if (progress.toDouble() < max.toDouble() * 0.45) {
                            MainActivity.sendRemoteKey(activity, "SEEK_BACKWARD_30S")
                        }
                    }
                }
                // Launched even when seekBar is null or no seek was sent.
                activity.lifecycleScope.launch(block = ResetFlagsDelayCoroutine(activity))
            }
        }
    }
}
