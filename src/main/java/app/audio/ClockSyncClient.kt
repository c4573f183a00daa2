package app.audio

import android.util.Log
import app.compat.Logger
import app.utils.MediaHubUtils.parseSyncHeader
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Phone-side clock sync client. Periodically pings the TV and
 * computes the replies with an NTP-like formula:
 *
 * ```
 *   offset      = ((t1 - t0) + (t2 - t3)) / 2
 *   roundTripUs = (t3 - t0) - (t2 - t1)
 * ```
 *
 * [offsetMicros] is the value to add to the local clock to get TV
 * time: `tvTimeUs = phoneTimeUs + offsetMicros`.
 */
class ClockSyncClient(private val tvIp: String) {

    private val tag = "ClockSyncClient"
    private val port = Integer.getInteger("selmelin.clockSyncPort", 8769) // a setting only tests change
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    internal var job: Job? = null

    @Volatile var offsetMicros: Long = 0L
        private set

    @Volatile var roundTripMicros: Long = 0L
        private set

    @Volatile var synced: Boolean = false
        private set

    /**
     * One probe cycle every 30 s. A failed cycle is logged and the loop keeps running.
     */
    fun start() {
        job = scope.launch {
            Log.i(tag, "Starting ClockSyncClient for TV at $tvIp:$port")
            var isInitialSync = true
            while (isActive) {
                try {
                    withContext(Dispatchers.IO) { probe() }
                    if (isInitialSync && synced) {
                        isInitialSync = false
                        Log.i(tag, "Initial clock sync complete: offset=${offsetMicros / 1000}ms, rtt=${roundTripMicros / 1000}ms")
                    }
                } catch (e: Exception) {
                    Logger.w("Clock sync iteration error: ", e.message, tag)
                }
                delay(30000L)
            }
        }
    }

    fun stop() {
        // Only the job is cancelled. The scope stays usable, so start can be called again.
        job?.cancel()
        job = null
    }

    /** Sends five pings and keeps the reply with the lowest round trip.
     *  Samples whose round trip lies outside 0..100 ms are dropped. */
    private suspend fun probe() {
        val socket = DatagramSocket()
        try {
            // Each lost reply costs at most 250 ms.
            socket.soTimeout = 250
            val tvAddress = InetAddress.getByName(tvIp)

            // 34 bytes is the 2-byte header plus four 8-byte longs.
            val sendBuffer = ByteArray(34)
            val recvBuffer = ByteArray(34)

            // Five probes per cycle; the one with the lowest RTT wins.
            val samples = mutableListOf<Pair<Long, Long>>() // (offset, rtt)

            repeat(5) {
                // Once cancelled, the remaining probes are skipped.
                if (!currentCoroutineContext().isActive) return@repeat
                // nanoTime is monotonic, so offsets compare the two monotonic clocks. The TV must
                // echo this value back as t0.
                val sendWallUs = System.nanoTime() / 1000L
                val sendBuf = sendBuffer.takeIf { it.size >= 34 }
                    ?.let { buf ->
                        ByteBuffer.wrap(buf).order(ByteOrder.BIG_ENDIAN).apply {
                            // 'S', 'Y' header
                            put(83.toByte())
                            put(89.toByte())
                            putLong(sendWallUs)
                            // The zero longs pad the packet to the fixed 34-byte size.
                            putLong(0L)
                            putLong(0L)
                            putLong(0L)
                        }
                        34
                    } ?: 0
                socket.send(DatagramPacket(sendBuffer, sendBuf, tvAddress, port))

                val recv = DatagramPacket(recvBuffer, recvBuffer.size)
                try {
                    socket.receive(recv)
                    val arrivalWallUs = System.nanoTime() / 1000L
                    val mapped = parseSyncHeader(recv.length, recvBuffer)
                    // Matching t0 drops late replies to an earlier probe that had already timed
                    // out.
                    if (mapped == null || mapped.t0Android != sendWallUs) {
                        // Mismatched or wrong format — try again next iteration.
                    } else {
                        // Example: t0=1000, t1=5000, t2=5100, t3=1300 gives
                        // offset=(4000+3800)/2=3900 and rtt=300-100=200.
                        val offsetEstimate =
                            ((mapped.t1Obs - mapped.t0Android) + (mapped.t2Obs - arrivalWallUs)) / 2L
                        val processingTime = mapped.t2Obs - mapped.t1Obs
                        val rttEstimate = (arrivalWallUs - mapped.t0Android) - processingTime
                        // A negative round trip, or one over 100 ms, gives an offset too
                        // unreliable to keep.
                        if (rttEstimate in 0L..100000L) {
                            samples.add(offsetEstimate to rttEstimate)
                        }
                    }
                } catch (_: SocketTimeoutException) {
                    // Lost packet — skip this sample.
                }
                delay(20L)
            }

            val bestSample = samples.minByOrNull { it.second }
            // With no usable sample, the previous offset and synced flag are left unchanged.
            if (bestSample != null) {
                offsetMicros = bestSample.first
                roundTripMicros = bestSample.second
                synced = true
            }
        } finally {
            try { socket.close() } catch (_: Exception) { }
        }
    }
}
