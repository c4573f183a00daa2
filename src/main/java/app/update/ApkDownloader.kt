package app.update

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * The context parameter is used only for its own context property, to reach cacheDir. The callback
 * receives percent, bytes written so far and the server-reported total.
 */
class ApkDownloader(
    private val url: String,
    private val context: RemoteUpdateManager,
    private val fileName: String,
    private val progressCallback: (progress: Int, downloadedBytes: Long, totalBytes: Long) -> Unit
) {
    /**
     * Runs on the IO dispatcher. Security checks return a failure early, and any thrown exception
     * is logged and returned as Result.failure instead of propagating.
     */
    suspend fun download(): Result<File> = withContext(Dispatchers.IO) {
        try {
            // This check runs before any directory, file or network work, so a plain http URL
            // leaves nothing behind.
            if (!url.startsWith("https://", ignoreCase = true)) {
                return@withContext Result.failure(SecurityException("Insecure download URL: SelmeLin OTA updates must strictly use HTTPS."))
            }

            val updatesDir = File(context.context.cacheDir, "updates")
            if (!updatesDir.exists()) {
                updatesDir.mkdirs()
            }

            val tempFile = File(updatesDir, "remote_update_download.tmp")
            val destinationFile = File(updatesDir, fileName)
            // Canonical paths resolve ".." segments, so a fileName such as "../evil.apk" resolves
            // outside updatesDir and is rejected before anything is written.
            if (!destinationFile.canonicalPath.startsWith(updatesDir.canonicalPath + File.separator)) {
                return@withContext Result.failure(SecurityException("Invalid update file name: $fileName"))
            }

            // Removes a partial file left by an earlier interrupted attempt before the new
            // download starts writing.
            if (tempFile.exists()) {
                tempFile.delete()
            }

            // Timeouts are in milliseconds: 15 s to connect and 30 s between reads.
            var connection = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 15000
                readTimeout = 30000
                instanceFollowRedirects = true
                setRequestProperty("User-Agent", "SelmeLin-Remote-Updater")
            }

            // Manual redirection handling with HTTPS enforcement to prevent downgrades from HTTPS to HTTP
            var redirectCount = 0
            // Follows at most 6 redirect hops, building a fresh connection for each and checking
            // each target before connecting to it.
            while (redirectCount < 6) {
                connection.connect()
                val responseCode = connection.responseCode
                if (responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                    responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                    responseCode == 307 || // Temporary Redirect
                    responseCode == 308    // Permanent Redirect
                ) {
                    // A redirect without a Location header ends the loop, and that response is
                    // then read as the body.
                    val location = connection.getHeaderField("Location") ?: break
                    val resolvedUrl = location
                    // The raw header value is compared, so a relative Location such as "/file.apk"
                    // also fails this check.
                    if (!resolvedUrl.startsWith("https://", ignoreCase = true)) {
                        connection.disconnect()
                        return@withContext Result.failure(SecurityException("Insecure redirect: OTA update cannot be redirected over cleartext HTTP."))
                    }
                    connection.disconnect()
                    connection = (URL(resolvedUrl).openConnection() as HttpURLConnection).apply {
                        connectTimeout = 15000
                        readTimeout = 30000
                        instanceFollowRedirects = true
                        setRequestProperty("User-Agent", "SelmeLin-Remote-Updater")
                    }
                    redirectCount++
                } else {
                    break
                }
            }

            // contentLength is -1 when the server sends no length, which turns percent reporting
            // off below.
            val fileSize = connection.contentLength.toLong()
            var downloadedSize = 0L
            var lastProgress = -1

            connection.inputStream.use { input ->
                FileOutputStream(tempFile).use { output ->
                    val buffer = ByteArray(8192)
                    var bytesRead: Int
                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        output.write(buffer, 0, bytesRead)
                        downloadedSize += bytesRead
                        // Example: 250 000 of 1 000 000 bytes gives 25. The Long arithmetic avoids
                        // overflow before the division.
                        val progress = if (fileSize > 0) {
                            (downloadedSize * 100 / fileSize).toInt()
                        } else {
                            -1
                        }
                        // The callback fires only when the integer percent changes, not for every
                        // 8 KB buffer.
                        if (progress != lastProgress) {
                            progressCallback(progress, downloadedSize, fileSize)
                            lastProgress = progress
                        }
                    }
                    output.flush()
                }
            }

            // The old file is deleted first so the rename, or the copy fallback, does not collide
            // with it.
            if (destinationFile.exists()) {
                destinationFile.delete()
            }
            // If the rename fails, the bytes are copied and the temporary file is then removed.
            if (!tempFile.renameTo(destinationFile)) {
                tempFile.copyTo(destinationFile)
                tempFile.delete()
            }

            Log.i("RemoteUpdateManager", "Update APK downloaded successfully to: ${destinationFile.absolutePath}")
            Result.success(destinationFile)
        } catch (e: Exception) {
            Log.e("RemoteUpdateManager", "Error downloading update APK", e)
            Result.failure(e)
        }
    }
}
