/*
 * Copies a user-picked APK from a content URI into the app cache and stores that file on the
 * pairing activity for a later install on the TV. It then reports the picked name and size, or the
 * failure message, in a status view. Both view updates switch to the main dispatcher.
 */
package app.remote.ui

import android.net.Uri
import android.widget.TextView
import com.selmelin.remote.PairingActivity
import com.selmelin.remote.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun installApk(activity: PairingActivity, uri: Uri, statusView: TextView) {
        // Fallback used when the query returns null or the provider gives no display name.
        var fileName = "ExampleRemote-TV.apk"
        try {
            // Get filename
            activity.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val nameIndex = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
                if (cursor.moveToFirst() && nameIndex != -1) {
                    fileName = cursor.getString(nameIndex) ?: fileName
                }
            }
            // Because the name is fixed, each new selection overwrites the previous cached copy.
            val cacheFile = java.io.File(activity.cacheDir, "tv_install_temp.apk")
            activity.contentResolver.openInputStream(uri)?.use { inputStream ->
                cacheFile.outputStream().use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            }
            activity.apkFile = cacheFile
            // Bytes are divided by 1,048,576 and shown with one decimal, e.g. 5,242,880 bytes
            // gives "5.0 MB".
            val sizeMb = String.format("%.1f MB", cacheFile.length() / (1024f * 1024f))
            withContext(Dispatchers.Main) {
                statusView.run {
                    text = "✅ Selected Package: $fileName ($sizeMb). Click to install on TV."
                    setTextColor(activity.getColor(R.color.text_primary))
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                statusView.run {
                    text = "❌ Failed to load APK: ${e.message}"
                    setTextColor(activity.getColor(R.color.text_error))
                }
            }
        }
    }
