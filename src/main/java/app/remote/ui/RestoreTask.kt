/*
 * Restores a named package through the activity's repository while a progress view is shown. After
 * success it reloads the build list, passing on every view and the load ref it was given. A failed
 * Result shows its message in a toast instead.
 */
package app.remote.ui

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.selmelin.remote.MainActivity
import kotlin.jvm.internal.Ref

suspend fun restoreTask(
    rollbackButton: Button,
    secondaryButton: Button,
    searchField: EditText,
    progressView: ProgressBar,
    loadingBar: ProgressBar,
    errorBar: ProgressBar,
    statusText: TextView,
    label: TextView,
    detailText: TextView,
    errorText: TextView,
    recyclerView: RecyclerView,
    activity: MainActivity,
    profileName: String,
    items: List<*>,
    loadRef: Ref.ObjectRef<() -> Unit>
) {
    // The progress view is shown before the suspending call, so it stays visible while the install
    // is awaited.
    progressView.visibility = View.VISIBLE
    val result = activity.getRepository().installPackage(profileName)
    progressView.visibility = View.GONE
    // Success and failure are exclusive on a Result, so only one of the two toasts appears.
    if (result.isSuccess) {
        Toast.makeText(activity, "🔓 Restored $profileName", Toast.LENGTH_SHORT).show()
        MainActivity.loadBuildList(
            rollbackButton,
            secondaryButton,
            searchField,
            progressView,
            loadingBar,
            errorBar,
            statusText,
            label,
            detailText,
            errorText,
            recyclerView,
            activity,
            items,
            loadRef
        )
    }
    // exceptionOrNull is null on success; a failure with no message reads "Restore failed: null".
    result.exceptionOrNull()?.let { throwable ->
        Toast.makeText(activity, "Restore failed: ${throwable.message}", Toast.LENGTH_SHORT).show()
    }
}
