package app.download

import app.remote.ui.ProgressUpdateHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

internal class ApkDownloader {
    suspend fun download(
        url: String,
        target: File,
        onProgress: ProgressUpdateHandler
    ): Result<File> {
        // The blocking network and file work runs on the IO dispatcher, not on the caller's
        // thread.
        return withContext(Dispatchers.IO) {
            ApkDownloadCoroutine(url, target, this@ApkDownloader, onProgress).execute()
        }
    }
    private val userAgent = "ExampleApp-Downloader"

    internal fun openConnection(url: String): HttpURLConnection {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 15_000
        connection.readTimeout = 30_000
        // HttpURLConnection will not follow a redirect that switches between http and https.
        connection.instanceFollowRedirects = true
        connection.setRequestProperty("User-Agent", userAgent)
        return connection
    }

}
