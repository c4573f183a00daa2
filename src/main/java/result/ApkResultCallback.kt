package result

import android.net.Uri
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import app.remote.ui.installApk
import com.selmelin.remote.PairingActivity
import com.selmelin.remote.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Receives the APK picked for upload: copies it to the cache (installApk), names it in
 * tvApkFileName and re-checks whether the install button can be enabled. Cancelling does nothing.
 */
class ApkResultCallback(private val activity: PairingActivity) : ActivityResultCallback<Uri?> {
    override fun onActivityResult(uri: Uri?) {
        if (uri == null) return
        val fileNameView = activity.findViewById<TextView>(R.id.tvApkFileName)
        activity.lifecycleScope.launch(Dispatchers.IO) {
            installApk(activity, uri, fileNameView)
            withContext(Dispatchers.Main) { activity.updateTvUploadButtonState() }
        }
    }
}
