/*
 * Makes sure a local torrent server answers /echo on the given port and pushes memory-sized
 * settings each time it is found alive. If it is not already up, the first installed package from
 * a fixed list is launched. /echo is then polled ten times, 300 ms apart, with one last check at
 * the end. The companion wraps the outcome in a Result that carries the base URL.
 */
package app.torrent

import android.content.Context
import android.content.Intent
import android.util.Log
import kotlinx.coroutines.delay

internal class TorrServerStarter(
    private val port: Int,
    private val context: Context
) {
    suspend fun start(): Boolean {
        if (TorrServerClient.isEchoOk(port)) {
            TorrServerClient.applySettings(context, port)
            return true
        }

        val torrServerPackages = listOf(
            "ru.yourok.torrserve",
            "ru.yourok.torrserver",
            "ru.yourok.torrserve.client"
        )
        torrServerPackages.firstOrNull { packageName ->
            try {
                // getPackageInfo throws when the package is not installed, which moves the search
                // to the next name.
                context.packageManager.getPackageInfo(packageName, 0)
                true
            } catch (_: Exception) {
                false
            }
        }?.let { detectedPackage ->
            try {
                // A package without a launch intent is silently skipped. Launch failures are
                // logged, and polling still runs.
                context.packageManager.getLaunchIntentForPackage(detectedPackage)?.apply {
                    // A NEW_TASK flag is needed because context may not be an Activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(this)
                }
            } catch (e: Exception) {
                Log.w("MobileTorrentEngine", "Failed to launch $detectedPackage: ${e.message}")
            }
        }

        for (attempt in 0 until 10) {
            try {
                // Cancelling the coroutine makes delay throw. Polling then stops early, and
                // control goes straight to the final check.
                delay(300)
            } catch (_: Exception) {
                break
            }
            if (TorrServerClient.isEchoOk(port)) {
                TorrServerClient.applySettings(context, port)
                Log.i("MobileTorrentEngine", "Mobile TorrServer daemon active on port $port (Dynamic RAM cache enforced)")
                return true
            }
        }

        // One last check after about 3 s of polling decides success. Settings are applied here too
        // if the server came up late.
        return TorrServerClient.isEchoOk(port).also { healthy ->
            if (healthy) {
                TorrServerClient.applySettings(context, port)
            }
        }
    }

    companion object {
        /**
         * Brings up TorrServer on [port] as the catalog's cache mode needs it. Success carries the
         * server's base URL, failure says it did not answer.
         */
        suspend fun start(port: Int, context: Context): Result<String?> =
            if (TorrServerStarter(port, context).start()) Result.success("http://127.0.0.1:$port")
            else Result.failure(IllegalStateException("TorrServer is not reachable on port $port"))
    }
}
