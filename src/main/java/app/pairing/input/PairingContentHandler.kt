package app.pairing.input

import M.Y_2
import M.e_2
import M.f_2
import M.g_2
import N.d_2
import P.h_2
import a.a_2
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
import androidx.core.view.inputmethod.InputContentInfoCompat

class PairingContentHandler(val target: Any) : ActivityResultCallback, d_2 {

    override fun b(holder: InputContentInfoCompat, flags: Int, extras: Bundle?): Boolean {
        val view = target as View
        var extrasToUse = extras

        // Android 7.1+ grant-read-permission flag handling
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            if (flags and InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION != 0) {
                try {
                    (holder.b as h_2).a()
                } catch (e: Exception) {
                    Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                    return false
                }
                extrasToUse = if (extrasToUse == null) Bundle() else Bundle(extrasToUse)
                val inputContentInfo = (holder.b as h_2).d() as Parcelable?
                extrasToUse.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo)
            }
        }

        // Build the content URI clip data
        val description = (holder.b as h_2).c()
        val item = ClipData.Item((holder.b as h_2).e())
        val clip = ClipData(description, item)
        val builder: f_2 = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            e_2(clip, 2)
        } else {
            g_2(clip, 2)
        }
        builder.d((holder.b as h_2).b())
        builder.c(extrasToUse)

        val payload = builder.b()
        val remaining = Y_2.h(view, payload)
        return remaining == null
    }

    override fun a(uri: Any?) {
        val activity = target as PairingActivity
        val actualUri = uri as Uri?

        if (actualUri != null) {
            val statusText = activity.findViewById<TextView>(R.id.status_text)
            val scope = a_2.x(activity)
            scope.launch(Dispatchers.IO) {
                activity.installRemoteUpdate(actualUri, statusText)
            }
        }
    }
}
