/*
 * Opens an HTTP GET to an upstream URL, forwarding an optional Range header, and packs the status,
 * length, content type, Content-Range and body stream into an UpstreamStream. Any exception gives
 * null, and the caller owns the returned stream.
 */
package app.upstream

import java.net.HttpURLConnection
import java.net.URL

internal class ProxyStreamOpener : (String, String?) -> UpstreamStream? {
    override fun invoke(urlString: String, rangeHeader: String?): UpstreamStream? {
        return try {
            val connection = (URL(urlString).openConnection() as HttpURLConnection).apply {
                connectTimeout = 15_000
                readTimeout = 30_000
                requestMethod = "GET"
                setRequestProperty("User-Agent", "SampleApp-StreamProxy/1.0")
                if (!rangeHeader.isNullOrBlank()) {
                    setRequestProperty("Range", rangeHeader)
                }
            }

            // Reading responseCode performs the connection, so timeout and network errors surface
            // here as null.
            val status = connection.responseCode
            // This is -1 when the upstream sends no length.
            val contentLength = connection.contentLengthLong
            val contentType = connection.contentType ?: "video/mp4"
            val contentRange = connection.getHeaderField("Content-Range")
            // Non-2xx replies pass on errorStream, which can be null when there is no body.
            val body = if (status in 200..299) {
                connection.inputStream
            } else {
                connection.errorStream
            }

            UpstreamStream(
                status,
                contentLength,
                contentType,
                contentRange,
                body
            )
        } catch (_: Exception) {
            null
        }
    }

    companion object {
        /**
         * Holds no state, so a single instance can be shared.
         */
        val instance = ProxyStreamOpener()
    }
}
