/*
 * Answers a local HTTP request for a catalog stream option given by id. It looks the option up in
 * a shared registry map and works out an upstream URL from the option, a resolver or the local
 * torrent stream server. It then fetches that URL through a fetcher taken from the registry,
 * passing along the client's Range header, and writes a raw HTTP/1.1 response to the given output
 * stream. The result is true once headers are written, and false when the option, URL or upstream
 * is missing or writing the headers fails.
 */
package app.media

import app.catalog.CatalogStreamOption
import app.torrent.MagnetLinks
import app.torrent.TorrServerClient
import app.upstream.UpstreamStream
import com.selmelin.remote.hub.MediaHubService
import java.io.OutputStream
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

object HttpRangeWriter : (Any?, Any?, Any?, Any?) -> Any? {
    /**
     * The arguments are the option id, the Range header or null, the HEAD flag and the output
     * stream, in that order. Any argument of another type throws at the cast.
     */
    override operator fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?) = run {
        val registry = MediaHubService.serverRegistry
        run {
            val id = p1 as String
            val range = p2 as String?
            val head = p3 as Boolean
            val out = p4 as OutputStream
            // The tertiary registry map is keyed by option id. An unknown id returns false before
            // any byte is written.
            val option = (registry.tertiary as ConcurrentHashMap<String, *>)[id] as CatalogStreamOption? ?: return@run false
            val upstreamUrl = run {
                // Plain links are played as they are; magnets and streamable options go through the resolver or the local stream server
                val ready = !option.isStreamable() && option.url?.startsWith("magnet:", ignoreCase = true) != true
                if (ready) {
                    option.buildPlaybackUrl()
                } else {
                    // If the secondary registry entry is present, it is asked first to turn the
                    // option into a URL. A null answer falls through to building a local
                    // stream-server URL.
                    val resolver = registry.secondary as ((Any?) -> Any?)?
                    val resolved = resolver?.invoke(option) as String?
                    if (resolved != null) {
                        resolved
                    } else {
                        // Without an infoHash, the hash is matched from the playback URL as 20 to
                        // 40 letters or digits, lowercased. For example,
                        // "magnet:?xt=urn:btih:ABC…" yields "abc…", and a URL containing "hash="
                        // is matched the same way.
                        val hash = option.infoHash ?: run {
                            val url = option.buildPlaybackUrl()
                            fun extractHash(pattern: String): String? =
                                Regex(pattern, RegexOption.IGNORE_CASE).find(url)?.groupValues?.getOrNull(1)?.lowercase()
                            when {
                                url.startsWith("magnet:", ignoreCase = true) -> extractHash("xt=urn:btih:([a-zA-Z0-9]{20,40})")
                                url.contains("hash=") -> extractHash("hash=([a-zA-Z0-9]{20,40})")
                                else -> null
                            }
                        } ?: ""
                        val baseUrl = option.buildPlaybackUrl()
                        val hashTrimmed = hash.trim().lowercase(Locale.ROOT)
                        val rawTitle = option.title ?: "video"
                        // Makes the title usable as a path segment: "My Film!" becomes "My_Film_",
                        // and an empty title becomes "video".
                        val title = rawTitle.replace(Regex("[^a-zA-Z0-9.-]"), "_").ifBlank { "video" }
                        val linkTarget = baseUrl?.takeIf { it.startsWith("magnet:", ignoreCase = true) }
                        // A magnet playback URL is reused as it is. Otherwise a magnet is built
                        // from the hash and the first line of the title, with spaces sent as %20.
                        // Either way, MagnetLinks appends trackers.
                        val magnetLink = linkTarget?.let { MagnetLinks.appendTrackers(it) } ?: MagnetLinks.appendTrackers("magnet:?xt=urn:btih:${hashTrimmed.trim().lowercase(Locale.ROOT)}&dn=${rawTitle.substringBefore("\n").trim().run { try { URLEncoder.encode(this, "UTF-8").replace("+", "%20") } catch (e: Exception) { replace(" ", "%20") } }}")
                        // The whole magnet is percent-encoded so it travels as the single link
                        // query parameter.
                        val encodedLink = try { URLEncoder.encode(magnetLink, "UTF-8").replace("+", "%20") } catch (e: Exception) { magnetLink }
                        // The option's index is zero-based but the stream server's is one-based,
                        // so fileIdx 0 becomes 1 and 3 becomes 4. A null or negative index becomes
                        // 1.
                        val fileIndex = option.fileIdx?.takeIf { it >= 0 }?.let { it + 1 } ?: 1
                        "http://127.0.0.1:${TorrServerClient.serverPort}/stream/$title.mp4?link=$encodedLink&play=1&index=$fileIndex"
                    }
                }
            }
            if (!upstreamUrl.isNullOrEmpty()) {
                // The primary registry entry fetches the URL with the client's range and yields an
                // UpstreamStream, or null.
                val fetcher = registry.primary as (Any?, Any?) -> Any?
                val upstream = fetcher(upstreamUrl, range) as UpstreamStream? ?: return@run false
                // Only an upstream 206 is passed on as Partial Content; every other upstream code
                // is reported as 200.
                val statusLine = if (upstream.statusCode == 206) "HTTP/1.1 206 Partial Content" else "HTTP/1.1 200 OK"
                val responseHeaders = buildString {
                    append(statusLine).append("\r\n")
                    append("Content-Type: ").append(upstream.mimeType).append("\r\n")
                    // A negative upstream length is treated as unknown and no Content-Length is
                    // sent.
                    if (upstream.contentLength >= 0L) append("Content-Length: ").append(upstream.contentLength).append("\r\n")
                    val contentRange = upstream.contentRange
                    if (!contentRange.isNullOrBlank()) append("Content-Range: ").append(contentRange).append("\r\n")
                    // Connection: close plus the blank line ends the header block, so the
                    // connection carries just this response.
                    append("Accept-Ranges: bytes\r\n").append("X-Content-Type-Options: nosniff\r\n").append("Connection: close\r\n\r\n")
                }
                val writeOk = try {
                    out.write(responseHeaders.toByteArray(Charsets.UTF_8))
                    out.flush()
                    true
                } catch (e: Exception) {
                    false
                }
                // A failed header write means the client is gone, so the upstream stream is closed
                // to release it before returning false.
                if (!writeOk) {
                    try { upstream.inputStream?.close() } catch (e: Exception) {}
                    return@run false
                }
                if (!head) {
                    upstream.inputStream?.use { input ->
                        val buffer = ByteArray(65536)
                        var bytesRead: Int
                        // Copies 64 KiB at a time until upstream ends or the first write fails,
                        // without throwing. `use` closes the input in both cases.
                        while (input.read(buffer).also { bytesRead = it } != -1 && try { out.write(buffer, 0, bytesRead); true } catch (e: Exception) { false }) {}
                        try { out.flush() } catch (e: Exception) {}
                    }
                } else {
                    // A HEAD request gets headers only, and the body stream is closed unread.
                    try { upstream.inputStream?.close() } catch (e: Exception) {}
                }
                // True is returned even when the body copy stopped early.
                true
            } else false
        }
    }
}
