package com.selmelin.remote.hub

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.bridge.MultiHolder
import app.catalog.CatalogStreamOption
import app.catalog.SourceType
import com.selmelin.remote.RemoteApp
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.nio.file.Files
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The hub serves a picked folder of two media files to the TV: its catalog with the token, a file with a range, and
// refuses a request without the token; STOP ends the server and the foreground notification. A stream the catalog
// registers (Mobile Cache) is relayed at /proxy/stream/<id>.
@RunWith(RobolectricTestRunner::class)
class MediaHubServiceTest {
    @Test
    fun theHubServesThePickedFolder() {
        val app = RuntimeEnvironment.getApplication() as RemoteApp
        app.authStore.setAuthToken("hub-token")
        val folder = Files.createTempDirectory("hub").toFile()
        File(folder, "clip.mp4").writeBytes(ByteArray(1000) { it.toByte() })
        File(folder, "photo.jpg").writeBytes(ByteArray(10) { 7 })
        val port = ServerSocket(0).use { it.localPort }
        app.getSharedPreferences("selmelin_media_hub", Context.MODE_PRIVATE).edit()
            .putInt("server_port", port).putString("selected_folder_uri", Uri.fromFile(folder).toString()).commit()

        val service = Robolectric.buildService(MediaHubService::class.java,
            Intent(MediaHubService.ACTION_START)).create().startCommand(0, 1).get()
        try {
            val base = "http://127.0.0.1:$port"
            waitFor { service.server?.running?.get() == true }

            assertEquals(401, get("$base/api/hub/catalog").first)
            val (status, body) = get("$base/api/hub/catalog?token=hub-token")
            assertEquals(200, status)
            val items = JSONArray(String(body))
            assertEquals(listOf("clip.mp4", "photo.jpg"), (0 until items.length()).map { items.getJSONObject(it).getString("name") })

            val clipId = items.getJSONObject(0).getString("id")
            val (rangeStatus, part) = get("$base/api/hub/stream?id=$clipId&token=hub-token", "bytes=10-19")
            assertEquals(206, rangeStatus)
            assertEquals((10 until 20).map { it.toByte() }, part.toList())
            assertEquals(200, get("$base/api/hub/thumb?id=$clipId&token=hub-token").first)
            assertTrue(MediaHubService.streamingStateFlow.value)
            assertEquals("media_hub_stream_channel", shadowOf(service).lastForegroundNotification.channelId)
        } finally {
            service.onStartCommand(Intent(MediaHubService.ACTION_STOP), 0, 2)
        }
        assertFalse(MediaHubService.streamingStateFlow.value)
        assertEquals(null, service.server)
        assertTrue(shadowOf(service).isForegroundStopped)
    }

    @Test
    fun theHubRelaysARegisteredStream() {
        val upstream = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        upstream.createContext("/movie.mp4") { ex ->
            val bytes = ByteArray(100) { it.toByte() }
            ex.responseHeaders.add("Content-Type", "video/mp4")
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        upstream.start()
        val app = RuntimeEnvironment.getApplication() as RemoteApp
        val port = ServerSocket(0).use { it.localPort }
        app.getSharedPreferences("selmelin_media_hub", Context.MODE_PRIVATE).edit().putInt("server_port", port).commit()
        val service = Robolectric.buildService(MediaHubService::class.java,
            Intent(MediaHubService.ACTION_START)).create().startCommand(0, 1).get()
        try {
            waitFor { service.server?.running?.get() == true }
            val option = CatalogStreamOption("s1", "Movie", "1080p", SourceType.DIRECT_URL, null, null,
                "http://127.0.0.1:${upstream.address.port}/movie.mp4", null, null, "Plugin", null, null, emptyMap<String, Any>())
            val url = MultiHolder.buildStreamUrl(MediaHubService.serverRegistry.createStreamId(option), port, "127.0.0.1")
            val (status, body) = get(url)
            assertEquals(200, status)
            assertEquals((0 until 100).map { it.toByte() }, body.toList())
        } finally {
            service.onStartCommand(Intent(MediaHubService.ACTION_STOP), 0, 2)
            upstream.stop(0)
        }
    }

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!check()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    private fun get(url: String, range: String? = null): Pair<Int, ByteArray> {
        val c = URL(url).openConnection() as HttpURLConnection
        if (range != null) c.setRequestProperty("Range", range)
        val status = c.responseCode
        val stream = if (status < 400) c.inputStream else c.errorStream
        return status to (stream?.use { it.readBytes() } ?: ByteArray(0))
    }
}
