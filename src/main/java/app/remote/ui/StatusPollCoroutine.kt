/*
 * Runs the status screen's polling loop. It first tries to reconnect wireless ADB to the saved TV
 * IP. Then, on each pass while poll.element is true, it shows LIVE or OFFLINE; when connected it
 * parses the media dump on the IO dispatcher and passes the result, with all the views, to
 * MainActivity.showStatus. Setting poll.element to false from outside ends the loop.
 */
package app.remote.ui

import android.widget.TextView
import androidx.core.content.ContextCompat
import app.dumpsys.MediaDumpParser
import com.selmelin.remote.MainActivity
import com.selmelin.remote.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.pollStatus(
    onlineLabel: TextView,
    messageLabel: TextView,
    dumpParser: MediaDumpParser,
    signalButton: TextView,
    mode: TextView,
    latency: TextView,
    resolution: TextView,
    volume: TextView,
    channel: TextView,
    uptime: TextView,
    temperature: TextView,
    cpu: TextView,
    memory: TextView,
    battery: TextView,
    tuners: TextView,
    buildDate: TextView,
    node: TextView,
    mediaState: TextView,
    mediaPosition: TextView,
    bufferHealth: TextView,
    antenna: TextView,
    channelType: TextView,
    signalBars: TextView,
    poll: Ref.BooleanRef,
) {
    // The reconnect is tried only once, before the loop. A null or blank saved IP skips it, and a
    // failed attempt just leaves the loop showing OFFLINE.
    if (!adbManager.isConnected()) {
        val savedIp = remoteApp.authStore.pairedTvIp
        if (!savedIp.isNullOrBlank()) {
            onlineLabel.text = "● CONNECTING"
            onlineLabel.setTextColor(ContextCompat.getColor(this@pollStatus, R.color.camera_yellow))

            // Reconnect wireless ADB to the paired TV
            adbManager.connect(5555, savedIp)
        }
    }

    while (poll.element) {
        if (adbManager.isConnected()) {
            onlineLabel.text = "● LIVE"
            onlineLabel.setTextColor(ContextCompat.getColor(this@pollStatus, R.color.camera_green))

            // Parsing runs on the IO dispatcher, keeping the dump work off the thread that updates
            // the views.
            val status = withContext(Dispatchers.IO) {
                dumpParser.parse()
            }

            // The flag is checked again because polling may have been stopped while the parse was
            // suspended; a result arriving after that is dropped.
            if (poll.element) {
                MainActivity.showStatus(signalButton, mode, this@pollStatus, messageLabel, latency, resolution, volume, channel, uptime, temperature, cpu, memory, battery, tuners, buildDate, node, mediaState, mediaPosition, bufferHealth, antenna, channelType, signalBars, status)
            }
        } else {
            onlineLabel.text = "● OFFLINE"
            onlineLabel.setTextColor(ContextCompat.getColor(this@pollStatus, R.color.camera_red))
            messageLabel.text = "Wireless ADB not connected. Enable Network Debugging on TV."
        }
        // Each pass waits 1.5 s whatever its outcome, so a stop can take effect up to one delay
        // plus one parse later.
        delay(1500)
    }
}
