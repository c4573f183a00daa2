package app.remote.ui

import android.widget.Toast
import app.tv.remote.SetParentalPinCall
import com.selmelin.remote.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The parental PIN dialog's Save (DialogConfirmListener's PIN kind): sets [newPin] on the TV,
 * proving [oldPin] when one is set. The TV answers 200 only when it took the PIN; then [onSaved]
 * marks the PIN as set and reloads the parental dialog.
 */
suspend fun SavePinAction(activity: MainActivity, newPin: String, oldPin: String?, onSaved: () -> Any?) {
    val result = withContext(Dispatchers.IO) { SetParentalPinCall(activity.remoteApp.apiClient, newPin, oldPin)() }
    result.onSuccess { accepted ->
        if (accepted == true) {
            Toast.makeText(activity, "🔐 Parental PIN saved", Toast.LENGTH_SHORT).show()
            onSaved()
        } else {
            Toast.makeText(activity, "PIN not changed: the current PIN is wrong", Toast.LENGTH_LONG).show()
        }
    }.onFailure {
        Toast.makeText(activity, "Failed: ${it.message}", Toast.LENGTH_LONG).show()
    }
}
