/*
 * Moves APK download work onto the IO dispatcher and sets up its HTTP connections. download hands
 * its arguments and this downloader to ApkDownloadCoroutine, which gets connections through the
 * static companion form of openConnection.
 */
package app.download

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

internal class ApkDownloader {
    @JvmName("download")
    suspend fun download(
        url: String,
        target: File,
        onProgress: (progress: Int, downloadedBytes: Long, totalBytes: Long) -> Unit
    ): Result<File> {
        // The cast lets the coroutine object act as the block withContext runs, and its result
        // becomes download's result.
        return withContext(Dispatchers.IO,
            ApkDownloadCoroutine(url, target, this@ApkDownloader, onProgress, null) as suspend CoroutineScope.() -> Result<File>
        )
    }
    private val userAgent = "ExampleApp-Downloader"

    internal fun openConnection(url: String): HttpURLConnection {
        val connection = URL(url).openConnection() as HttpURLConnection
        // Connecting may take up to 15 s and each read up to 30 s before a timeout.
        connection.connectTimeout = 15_000
        connection.readTimeout = 30_000
        connection.instanceFollowRedirects = true
        connection.setRequestProperty("User-Agent", userAgent)
        return connection
    }

    companion object {
        /** The form ApkDownloadCoroutine calls: [downloader]'s connection setup for [url]. */
        @JvmStatic
        fun openConnection(downloader: ApkDownloader, url: String): HttpURLConnection = downloader.openConnection(url)
    }

}
