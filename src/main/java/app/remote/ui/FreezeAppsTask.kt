/*
 * Sends one repository command per package in turn and counts the ones that report success. It
 * then hides the loading bar, shows the count and rebuilds the list through loadBuildList with the
 * same views and state it was given.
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

class FreezeAppsTask(
    private val appPackages: List<String>,
    private val activity: MainActivity,
    private val loadingBar: ProgressBar,
    private val restoreList: List<String>,
    private val frozenFlagRef: Ref.ObjectRef<Any?>,
    private val searchField: EditText,
    private val appList: RecyclerView,
    private val statusText: TextView,
    private val primaryButton: Button,
    private val secondaryButton: Button,
    private val countText: TextView,
    private val secondaryBar: ProgressBar,
    private val detailText: TextView,
    private val thirdBar: ProgressBar,
    private val summaryText: TextView,
) {
    suspend fun freezeApps() {
        var count = 0
        for (pkg in appPackages) {
            // getOrDefault(false) turns a failed Result into a miss, so one failing package
            // doesn't stop the loop. With three packages and two successes, the toast reads 2
            // app(s).
            val success = activity.getRepository().sendCommand(pkg).getOrDefault(false)
            if (success) count += 1
        }
        // These view changes follow the suspend calls, so the caller's coroutine has to resume on
        // the main thread.
        loadingBar.visibility = View.GONE
        Toast.makeText(activity, "\u2744\ufe0f Successfully frozen $count app(s)", Toast.LENGTH_SHORT).show()
        MainActivity.loadBuildList(
            primaryButton,
            secondaryButton,
            searchField,
            loadingBar,
            secondaryBar,
            thirdBar,
            statusText,
            countText,
            detailText,
            summaryText,
            appList,
            activity,
            restoreList,
            frozenFlagRef
        )
    }
}
