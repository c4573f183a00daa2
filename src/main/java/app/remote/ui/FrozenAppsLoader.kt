/*
 * Asks the repository for the list of frozen apps via reconnect and shows them in a dialog where a
 * tap restores one. The loading bar is hidden before the result is checked, so it disappears on
 * success, on an empty list and on failure alike. ProcessCleanupClickListener handles a tapped row
 * and also receives the views and shared state it needs to refresh the screen afterwards.
 */
package app.remote.ui

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder as DialogBuilder
import com.selmelin.remote.MainActivity
import kotlin.jvm.internal.Ref

class FrozenAppsLoader(
    private val activity: MainActivity,
    private val loadingBar: ProgressBar,
    private val packages: List<String>,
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
    suspend fun load() {
        val result = activity.getRepository().reconnect()
        loadingBar.visibility = View.GONE
        
        result.onSuccess { frozenApps ->
            if (frozenApps.isEmpty()) {
                // An empty success shows a toast and opens no dialog.
                Toast.makeText(activity, "No frozen apps found on TV", Toast.LENGTH_SHORT).show()
            } else {
                // Both arrays come from the same list in the same order, so the index the dialog
                // reports for a tapped row picks the matching entry in options.
                val options = frozenApps.toTypedArray()
                val items = frozenApps.toTypedArray<CharSequence>()
                DialogBuilder(activity).apply {
                    setTitle("Frozen Apps (Tap to Restore)")
                    setItems(
                        items,
                        app.remote.ui.ProcessCleanupClickListener(
                            options,
                            activity,
                            loadingBar,
                            packages,
                            frozenFlagRef,
                            searchField,
                            appList,
                            statusText,
                            primaryButton,
                            secondaryButton,
                            countText,
                            secondaryBar,
                            detailText,
                            thirdBar,
                            summaryText
                        )
                    )
                    // A null listener means the button only dismisses the dialog.
                    setNegativeButton("Close", null)
                    show()
                }
            }
        }.onFailure { ex ->
            app.compat.Logger.v("Failed to get frozen apps: ", ex.message, activity, 0)
        }
    }
}
