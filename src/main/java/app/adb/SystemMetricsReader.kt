/*
 * Reports CPU and memory use as whole percentages, read from /proc/meminfo and /proc/stat through
 * the owner's ADB shell. CPU use needs two /proc/stat samples. The previous sample is kept on the
 * owner in lastActivityMillis and lastCheckMillis between calls, and when there is no usable
 * earlier sample a second one is taken 120 ms later. The result is CPU first and memory second,
 * and any exception is logged and returned as a failure.
 */
package app.adb

import android.util.Log
import app.compat.Logger
import kotlinx.coroutines.delay

class SystemMetricsReader(private val owner: AdbManager) {

    // Without checkSize a line with fewer than four numbers throws and fails the whole read
    private fun cpuTimes(output: String, checkSize: Boolean = true): Pair<Long, Long>? {
        // Only the aggregate line starting with "cpu " matches, not the per-core "cpu0" lines. Its
        // label fails toLongOrNull and drops out, so parts[3] is the idle field and parts[4] is
        // iowait. The first value returned is idle plus iowait ticks, and the second is the sum of
        // all fields.
        val line = output.lines().firstOrNull { it.startsWith("cpu ") } ?: return null
        val parts = line.split(Regex("\\s+")).mapNotNull { it.toLongOrNull() }
        if (checkSize && parts.size < 4) return null
        return Pair(parts[3] + (if (parts.size > 4) parts[4] else 0L), parts.sum())
    }

    suspend fun read(): Result<Pair<Int, Int>> {
        val connection = owner.adb
            ?: return Logger.fail("ADB not connected")
        return try {
            var memTotal = 0L
            var memAvailable = 0L

            connection.shell("cat /proc/meminfo").output.lines().forEach { line ->
                when {
                    line.startsWith("MemTotal:") -> {
                        memTotal = line.substringAfter(":").trim().substringBefore(" ").toLongOrNull() ?: 0L
                    }
                    line.startsWith("MemAvailable:") -> {
                        memAvailable = line.substringAfter(":").trim().substringBefore(" ").toLongOrNull() ?: 0L
                    }
                }
            }
            // Both values are in kB. For example, MemTotal 2000000 and MemAvailable 500000 give
            // 1500000 * 100 / 2000000 = 75.
            val memUse = if (memTotal > 0) ((memTotal - memAvailable) * 100 / memTotal).toInt().coerceIn(0, 100) else 0

            var cpuUse = 0
            
            val cpuLine = connection.shell("cat /proc/stat").output
            cpuTimes(cpuLine)?.let { (active, total) ->
                val prevT = owner.lastActivityMillis
                val prevA = owner.lastCheckMillis
                val deltaT = total - prevT
                val deltaA = active - prevA
                // A prevT of 0 means no earlier sample exists. A deltaT of 0 or less means the
                // counters did not advance or went back.
                if (prevT > 0 && deltaT > 0) {
                    // Use is the non-idle share of elapsed ticks. For example, deltaT 1000 and
                    // deltaA 700 give 30.
                    cpuUse = ((deltaT - deltaA) * 100 / deltaT).toInt().coerceIn(0, 100)
                } else {
                    // Baseline reading — take second sample after brief delay to compute real CPU %
                    delay(120)
                    val cpuLine2 = connection.shell("cat /proc/stat").output
                    cpuTimes(cpuLine2, checkSize = false)?.let { (active2, total2) ->
                        val dT = total2 - total
                        val dA = active2 - active
                        if (dT > 0) cpuUse = ((dT - dA) * 100 / dT).toInt().coerceIn(0, 100)
                    }
                }
                // Stored for the next call. If cpuTimes returns null, the previous sample stays as
                // it was.
                owner.lastActivityMillis = total
                owner.lastCheckMillis = active
            }

            Result.success(Pair(cpuUse, memUse))
        } catch (e: Exception) {
            Log.e(owner.tag, "Failed to get ADB system metrics: " + e.message)
            Result.failure(e)
        }
    }
}
