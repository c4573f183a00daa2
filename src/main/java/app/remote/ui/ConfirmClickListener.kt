package app.remote.ui

import android.content.DialogInterface
import com.selmelin.remote.MainActivity
import scope.ActivityScopes
import kotlinx.coroutines.launch

class ConfirmClickListener(
    val activity: MainActivity
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        ActivityScopes.scopeOf(activity).launch {
            activity.remoteApp.api.meshReset()
            activity.finishAffinity()
        }
    }
}
