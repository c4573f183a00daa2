/*
 * Routes two kinds of incoming content for the object passed as target: content that an input
 * method commits, and a Uri returned by an activity result. The commit path wraps the input
 * method's content Uri in a ClipData inside a ContentInfoCompat and hands it to the view's
 * receive-content pipeline. The result path starts an install of the picked file on the IO
 * dispatcher. target is cast to View in one callback and to PairingActivity in the other, so it
 * must have the matching type for each callback that will run.
 */
package app.pairing.input

import android.content.ClipData
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.inputmethod.InputConnection
import android.widget.TextView
import com.selmelin.remote.PairingActivity
import com.selmelin.remote.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.ContentInfoCompat
import androidx.core.view.ViewCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.lifecycle.lifecycleScope

class PairingContentHandler(val target: Any) : ActivityResultCallback<Uri?>, InputConnectionCompat.OnCommitContentListener {

    override fun onCommitContent(holder: InputContentInfoCompat, flags: Int, extras: Bundle?): Boolean {
        // This cast throws ClassCastException if target is not a View, and nothing here catches
        // it.
        val view = target as View
        var extrasToUse = extras

        // Android 7.1+ grant-read-permission flag handling
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // This branch runs only when the input method asked for a temporary read grant on the
            // content Uri.
            if (flags and InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION != 0) {
                try {
                    // Read access must be granted before any receiver opens the Uri, so a failure
                    // here reports the commit as not handled.
                    holder.requestPermission()
                } catch (e: Exception) {
                    Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                    return false
                }
                // The incoming Bundle is copied so that adding the extra never alters the caller's
                // instance.
                extrasToUse = if (extrasToUse == null) Bundle() else Bundle(extrasToUse)
                val inputContentInfo = holder.unwrap() as Parcelable?
                extrasToUse.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo)
            }
        }

        // Build the content URI clip data
        val description = holder.description
        val item = ClipData.Item(holder.contentUri)
        val clip = ClipData(description, item)
        val builder = ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_INPUT_METHOD)
        builder.setLinkUri(holder.linkUri)
        builder.setExtras(extrasToUse)

        val payload = builder.build()
        // performReceiveContent returns the part of the payload that the view's receivers did not
        // consume, and the commit counts as handled only when nothing is left.
        val remaining = ViewCompat.performReceiveContent(view, payload)
        return remaining == null
    }

    override fun onActivityResult(uri: Uri?) {
        val activity = target as PairingActivity
        val actualUri = uri

        // A null Uri starts no install.
        if (actualUri != null) {
            val statusText = activity.findViewById<TextView>(R.id.tvApkFileName)
            val scope = activity.lifecycleScope
            // The TextView is looked up before the launch, on the calling thread. The install then
            // runs on the IO dispatcher in the activity's lifecycle scope, so it is cancelled if
            // the activity is destroyed.
            scope.launch(Dispatchers.IO) {
                activity.installRemoteUpdate(actualUri, statusText)
            }
        }
    }
}
