/*
 * Produces a stream source for a media key. Mode 0 opens the media directly. Other modes try to
 * render a JPEG thumbnail, first from an entry in the documents map and then from a local file,
 * falling back to the media itself. A rendered bitmap is compressed at quality 80 into memory and
 * wrapped with its byte length and the image/jpeg type. Rendering errors are logged rather than
 * thrown.
 */
package app.media

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.util.Size
import app.compat.Logger
import com.selmelin.remote.hub.MediaHubService
import java.io.ByteArrayOutputStream
import java.util.Locale

@Suppress("DEPRECATION")
class ThumbnailLoader(private val service: MediaHubService, private val mode: Int) : (Any?) -> Any? {
    override operator fun invoke(p1: Any?) = run {
        // The key must be a String. It is looked up in the documents map first and only then in
        // the files map.
        val key = p1 as String
        when (mode) {
            // Mode 0 serves the media itself; other modes render a JPEG thumbnail and fall back to the media
            0 -> service.openMedia(key)
            else -> {
                service.documentsByKey[key]?.let { doc ->
                    val thumbnailUri = doc.uri
                    try {
                        // On API 29 and later the content resolver is asked for a 512x512
                        // thumbnail. Older versions decode the content itself at a quarter of its
                        // width and height, because inSampleSize is 4.
                        val bitmap = if (Build.VERSION.SDK_INT >= 29) {
                            service.contentResolver.loadThumbnail(thumbnailUri, Size(512, 512), null)
                        } else {
                            service.contentResolver.openInputStream(thumbnailUri)?.use { stream ->
                                val options = BitmapFactory.Options().apply { inSampleSize = 4 }
                                BitmapFactory.decodeStream(stream, null, options)
                            }
                        }
                        // A null bitmap, such as from content that cannot be decoded, falls
                        // through to serving the media itself.
                        if (bitmap != null) {
                            val output = ByteArrayOutputStream()
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output)
                            val bytes = output.toByteArray()
                            return@run MediaHubStreamSource(bytes.size.toLong(), "image/jpeg", ByteStreamSupplier(0, bytes))
                        }
                    } catch (ex: Exception) {
                        Log.w("MediaHubService", "Failed to render thumbnail for $key: ${ex.message}")
                    }
                    // This is reached after any rendering failure, so a key found among the
                    // documents yields the result of openMedia rather than null.
                    return@run service.openMedia(key)
                }
                val file = service.filesByKey[key]
                // A key found in neither map, or whose file no longer exists, yields null.
                if (file != null && file.exists()) {
                    try {
                        val extension = file.extension.lowercase(Locale.ROOT)
                        // The extension picks the decoder: the listed video containers get a frame
                        // thumbnail, and anything else is decoded as an image at quarter scale.
                        val videoBitmap = if (extension in listOf("mp4", "webm", "mkv", "mov", "ts")) {
                            if (Build.VERSION.SDK_INT >= 29) {
                                ThumbnailUtils.createVideoThumbnail(file, Size(512, 512), null)
                            } else {
                                @Suppress("DEPRECATION")
                                ThumbnailUtils.createVideoThumbnail(file.absolutePath, MediaStore.Video.Thumbnails.MINI_KIND)
                            }
                        } else {
                            val options = BitmapFactory.Options().apply { inSampleSize = 4 }
                            BitmapFactory.decodeFile(file.absolutePath, options)
                        }
                        if (videoBitmap != null) {
                            val output = ByteArrayOutputStream()
                            videoBitmap.compress(Bitmap.CompressFormat.JPEG, 80, output)
                            val bytes = output.toByteArray()
                            return@run MediaHubStreamSource(bytes.size.toLong(), "image/jpeg", ByteStreamSupplier(1, bytes))
                        }
                    } catch (ex: Exception) {
                        Logger.warn("Failed to render local thumbnail: ", ex.message, "MediaHubService")
                    }
                    // As with documents, the media itself is served when no thumbnail could be
                    // made.
                    service.openMedia(key)
                } else {
                    null
                }
            }
        }
    }
}
