package com.selmelin.remote.hub

import com.selmelin.remote.closeApps
import android.app.Activity
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.tv.remote.TvStandIn
import app.utils.MediaHubUtils
import com.selmelin.remote.MainActivity
import com.selmelin.remote.R
import com.selmelin.remote.RemoteApp
import com.selmelin.remote.launchApp
import com.selmelin.remote.runMainUntil
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.nio.file.Files
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

// The media hub from the main screen: its buttons show the Pro gate (the TV stand-in never grants it);
// behind the gate, as MainClickListener 18 and 19 would, a folder of two media files picked through the system's
// folder picker (a document tree, served by FolderProvider) is served to the TV with its token, and starting and
// stopping tell the TV (MEDIA_HUB_STATUS). MediaHubServiceTest covers the server itself on a plain folder.
@RunWith(RobolectricTestRunner::class)
class MediaHubMainScreenTest {
    @After fun closeTheApp() = closeApps()

    private val tv = TvStandIn("hub-token")
    private val app = RuntimeEnvironment.getApplication() as RemoteApp
    private val port = ServerSocket(0).use { it.localPort }
    private val base = "http://127.0.0.1:$port"
    private lateinit var screen: MainActivity
    private var service: MediaHubService? = null

    @After
    fun stop() {
        service?.onStartCommand(Intent(MediaHubService.ACTION_STOP), 0, 9)
        tv.stop()
    }

    /** The main screen paired with the stand-in, over a picker's folder "Movies" holding clip.mp4 and photo.jpg. */
    private fun start() {
        FolderProvider.root = Files.createTempDirectory("media").toFile().resolve("Movies").apply {
            mkdirs()
            resolve("clip.mp4").writeBytes(ByteArray(1000) { it.toByte() })
            resolve("photo.jpg").outputStream().use { Bitmap.createBitmap(2048, 1536, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        Robolectric.setupContentProvider(FolderProvider::class.java, FolderProvider.AUTHORITY)
        app.authStore.setPairedTvIp("127.0.0.1")
        app.authStore.setPairedTvPort(tv.port)
        app.authStore.setAuthToken("hub-token")
        app.getSharedPreferences("selmelin_media_hub", Context.MODE_PRIVATE).edit().putInt("server_port", port).commit()
        screen = launchApp(app) as MainActivity
        runMainUntil(200) { false }
    }

    private fun assertGate(button: android.view.View) {
        button.performClick()
        runMainUntil(200) { false }
        val gate = ShadowDialog.getLatestDialog()
        assertTrue(gate.isShowing)
        assertEquals("🔒 Mobile Media Hub", gate.findViewById<TextView>(R.id.title).text.toString())
        gate.dismiss()
    }

    /** Behind the gates: 18 picks the folder, 19 starts the hub (the service takes the started intent) and tells the TV. */
    private fun pickAndStart(): MediaHubService {
        assertGate(screen.btnPickMediaFolder)
        screen.pickFolderLauncher.launch(null)
        val pick = generateSequence { shadowOf(screen).nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_OPEN_DOCUMENT_TREE }
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(FolderProvider.TREE))
        assertEquals("📂 Movies", screen.tvMediaHubFolder.text.toString())

        assertGate(screen.btnToggleMediaHub)
        assertNull(shadowOf(app).nextStartedService)
        MediaHubUtils.startMediaHubService(screen)
        screen.lifecycleScope.launch(Dispatchers.IO) { screen.notifyTvMediaHubStarted() }
        val started = shadowOf(app).nextStartedService
        assertEquals(MediaHubService.ACTION_START, started.action)
        val hub = Robolectric.buildService(MediaHubService::class.java, started).create().startCommand(0, 1).get()
        service = hub
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertTrue(runMainUntil {
            notifications.allNotifications.any { it.extras.getCharSequence("android.text")?.startsWith("Serving 2 file(s)") == true }
        })
        assertTrue(hub.server!!.running.get())
        return hub
    }

    @Test
    fun theHubsButtonsShowTheProGate() {
        start()
        assertGate(screen.btnPickMediaFolder)
        assertGate(screen.btnToggleMediaHub)
        assertTrue(generateSequence { shadowOf(screen).nextStartedActivityForResult }.none { it.intent.action == Intent.ACTION_OPEN_DOCUMENT_TREE })
        assertNull(shadowOf(app).nextStartedService)
        assertFalse(MediaHubService.streamingStateFlow.value)
        assertNull(tv.awaitLine(500) { it.startsWith("ACTION MEDIA_HUB_STATUS") })
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE) // the thumbnail is drawn by Robolectric's native graphics
    fun thePickedFolderIsServedWithTheTokenOnly() {
        start()
        pickAndStart()
        assertEquals(401, get("$base/api/hub/catalog").first)
        val items = JSONArray(String(get("$base/api/hub/catalog", token = true).second))
        assertEquals(listOf("clip.mp4", "photo.jpg"), (0 until items.length()).map { items.getJSONObject(it).getString("name") })
        assertTrue(items.getJSONObject(0).getString("uri").startsWith("content://${FolderProvider.AUTHORITY}/tree/"))
        val clip = items.getJSONObject(0).getString("id")
        val (status, part) = get("$base/api/hub/stream?id=$clip", token = true, range = "bytes=100-109")
        assertEquals(206, status)
        assertEquals((100 until 110).map { it.toByte() }, part.toList())
        val (thumbStatus, thumb) = get("$base/api/hub/thumb?id=${items.getJSONObject(1).getString("id")}", token = true)
        assertEquals(200, thumbStatus)
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), thumb.take(2))
        assertEquals(512, BitmapFactory.decodeByteArray(thumb, 0, thumb.size).width)
    }

    @Test
    fun startAndStopTellTheTvAndStopEndsTheServerAndItsNotification() {
        start()
        val hub = pickAndStart()
        assertNotNull(tv.awaitLine { it.startsWith("ACTION MEDIA_HUB_STATUS {\"streaming\":true") })
        assertTrue(runMainUntil { screen.tvMediaHubStatus.text.startsWith("● Serving 1 video(s), 1 image(s)") })

        // 19 again, behind the gate: the hub is streaming, so it stops and tells the TV.
        screen.startService(Intent(screen, MediaHubService::class.java).setAction(MediaHubService.ACTION_STOP))
        screen.lifecycleScope.launch(Dispatchers.IO) { screen.notifyTvMediaHubStopped() }
        hub.onStartCommand(shadowOf(app).nextStartedService, 0, 2)
        assertNotNull(tv.awaitLine { it == "ACTION MEDIA_HUB_STATUS {\"streaming\":false}" })
        assertNull(hub.server)
        assertTrue(shadowOf(hub).isForegroundStopped)
        val notifications = app.getSystemService(NotificationManager::class.java)
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
        assertTrue(runMainUntil { screen.tvMediaHubStatus.text.toString() == "○ Stopped" })
        assertTrue(runCatching { URL("$base/api/hub/status").openConnection().getInputStream() }.isFailure)
    }

    private fun get(url: String, token: Boolean = false, range: String? = null): Pair<Int, ByteArray> {
        val c = URL(url).openConnection() as HttpURLConnection
        if (token) c.setRequestProperty("Authorization", "Bearer hub-token")
        if (range != null) c.setRequestProperty("Range", range)
        val status = c.responseCode
        val stream = if (status < 400) c.inputStream else c.errorStream
        return status to (stream?.use { it.readBytes() } ?: ByteArray(0))
    }

    /**
     * The documents provider behind the picked folder, as the system's serves a tree: document ids are paths under
     * [root]'s parent; it answers document and children queries and opens documents. (Robolectric's content resolver
     * queries providers in the pre-O form, which android.provider.DocumentsProvider refuses, hence a plain provider.)
     */
    class FolderProvider : ContentProvider() {
        companion object {
            const val AUTHORITY = "com.example.documents"
            lateinit var root: File
            val TREE: Uri = Uri.parse("content://$AUTHORITY/tree/Movies")
        }

        private fun fileOf(uri: Uri) = File(root.parentFile, DocumentsContract.getDocumentId(uri))

        private fun mimeOf(file: File) = when (file.extension) { "mp4" -> "video/mp4"; "jpg" -> "image/jpeg"; else -> Document.MIME_TYPE_DIR }

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val cursor = MatrixCursor(projection ?: arrayOf(Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
                Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS))
            val files = if (uri.lastPathSegment == "children") fileOf(uri).listFiles()!!.sortedBy { it.name } else listOf(fileOf(uri))
            for (file in files) {
                cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, file.relativeTo(root.parentFile!!).path)
                    .add(Document.COLUMN_DISPLAY_NAME, file.name).add(Document.COLUMN_MIME_TYPE, mimeOf(file))
                    .add(Document.COLUMN_SIZE, file.length()).add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
                    .add(Document.COLUMN_FLAGS, 0)
            }
            return cursor
        }

        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY)

        override fun onCreate() = true
        override fun getType(uri: Uri): String? = mimeOf(fileOf(uri))
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }
}
