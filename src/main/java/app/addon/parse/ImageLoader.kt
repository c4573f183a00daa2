/*
 * Shows an image from a URL in an ImageView, using the in-memory bitmap cache first and falling
 * back to a background BitmapLoader download.
 */
package app.addon.parse

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import app.remote.ui.BitmapCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ImageLoader {
    /**
     * One eighth of the maximum heap, in kilobytes. For example, a 256 MB heap gives 32768.
     */
    @JvmField
    val memoryCache = BitmapCache(((Runtime.getRuntime().maxMemory() / 1024).toInt()) / 8)
    private val mainHandler = Handler(Looper.getMainLooper())
    private val ioScope = CoroutineScope(Dispatchers.IO)

    @JvmStatic
    @JvmOverloads
    fun loadImage(url: String?, imageView: ImageView, placeholderRes: Int? = null) {
        if (url.isNullOrBlank()) {
            imageView.tag = null
            if (placeholderRes != null) imageView.setImageResource(placeholderRes)
            return
        }
        // The tag records the latest URL requested for this view, and a blank URL clears it.
        imageView.tag = url
        val cached = memoryCache.get(url) as Bitmap?
        if (cached != null) {
            imageView.setImageBitmap(cached)
            return
        }
        if (placeholderRes != null) imageView.setImageResource(placeholderRes)
        ioScope.launch { BitmapLoader(url, 300, 450, imageView).run() }
    }
}
