package app.remote.ui

import android.content.DialogInterface
import com.selmelin.remote.MainActivity
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope

class ConfirmClickListener(
    val activity: MainActivity
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.lifecycleScope.launch {
            activity.remoteApp.apiClient.meshReset()
            activity.finishAffinity()
        }
    }
}
