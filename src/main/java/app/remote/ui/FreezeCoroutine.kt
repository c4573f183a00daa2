/*
 * Freezes a package on the TV through the ADB manager and reports the result in a toast. On
 * success it rebuilds the package list by passing every view and the list state to
 * MainActivity.loadBuildList, so the frozen package shows in the refreshed list.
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

internal suspend fun MainActivity.freezeDevice(
    packageName: String,
    searchButton: Button,
    resetButton: Button,
    searchInput: EditText,
    freezeProgress: ProgressBar,
    statusProgress: ProgressBar,
    listProgress: ProgressBar,
    statusText: TextView,
    loadingLabel: TextView,
    countLabel: TextView,
    emptyLabel: TextView,
    packageList: RecyclerView,
    packages: List<*>,
    retryOnFreeze: Ref.ObjectRef<*>,
) {
    val result = adbManager.freezePackage(packageName)
    // The freeze spinner is hidden before the result is checked, so it stops on both success and
    // failure.
    freezeProgress.visibility = View.GONE
    result.onSuccess {
        // Inside the lambda, this@freezeDevice names the activity as the toast's Context.
        Toast.makeText(this@freezeDevice, "\u2744\ufe0f Frozen $packageName", Toast.LENGTH_SHORT).show()
        // Refresh the list after freeze
        MainActivity.loadBuildList(searchButton, resetButton, searchInput, freezeProgress, statusProgress, listProgress, statusText, loadingLabel, countLabel, emptyLabel, packageList, this@freezeDevice, packages, retryOnFreeze)
    }.onFailure {
        // On failure only the exception message is shown; the list is not reloaded.
        Toast.makeText(this@freezeDevice, "Freeze failed: ${it.message}", Toast.LENGTH_SHORT).show()
    }
}
