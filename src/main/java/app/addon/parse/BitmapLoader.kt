/*
 * Downloads an image over HTTP, decodes it scaled down toward a requested size, caches it in
 * ImageLoader's shared cache and hands it to PosterImageSetter on the main thread. run drives
 * this: loadBitmap reads the whole body, decodeSampled decodes it twice (bounds, then pixels), and
 * only a non-null result is cached and delivered.
 */
package app.addon.parse

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL

class BitmapLoader(private val url: String, private val reqWidth: Int, private val reqHeight: Int, private val imageView: ImageView) {
    suspend fun run() {
        val bitmap = loadBitmap()
        if (bitmap != null) {
            ImageLoader.memoryCache.put(url, bitmap)
            // Download and decoding stay on the caller's dispatcher, and only the handoff to the
            // view switches to Main. A failed load leaves both the cache and the view untouched.
            withContext(Dispatchers.Main, PosterImageSetter(imageView, url, bitmap, null) as suspend CoroutineScope.() -> Unit)
        }
    }

    private fun loadBitmap(): Bitmap? {
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 8000
            connection.readTimeout = 8000
            connection.requestMethod = "GET"
            connection.setRequestProperty("User-Agent", "SelmeLin-Remote/1.0")
            val responseCode = connection.responseCode
            // Any non-2xx status gives null, and so does any exception caught below.
            if (responseCode !in 200..299) return null
            connection.inputStream.use { input -> decodeSampled(input.readBytes()) }
        } catch (exception: Exception) {
            null
        }
    }

    private fun decodeSampled(bytes: ByteArray): Bitmap? {
        // First pass reads only the image bounds.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        var sampleSize = 1
        var resizedHeight = options.outHeight
        var resizedWidth = options.outWidth
        if (resizedHeight > reqHeight || resizedWidth > reqWidth) {
            // Example: a 1200x1800 source with 300x450 requested has halves of 600x900, so
            // sampleSize goes 1, 2, 4 and stops because 150 < 300, giving a 300x450 decode.
            val halfHeight = resizedHeight / 2
            val halfWidth = resizedWidth / 2
            // Largest power of two that keeps both sides at or above the requested size.
            while (halfHeight / sampleSize >= reqHeight && halfWidth / sampleSize >= reqWidth) sampleSize *= 2
        }
        options.inSampleSize = sampleSize
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
    }
}
