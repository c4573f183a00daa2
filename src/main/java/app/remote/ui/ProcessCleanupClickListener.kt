/*
 * Handles the buttons of the process cleanup dialogs. Which of the three constructors ran sets the
 * kind code, and onClick uses it to launch one of three suspend helpers in the activity's
 * lifecycle scope. Each helper gets the same set of views and the shared adapter reference. The
 * payload and packages fields swap roles by kind, so onClick casts payload back to the type its
 * constructor stored. The helpers below only forward to FreezeAppsTask, the activity's
 * freezeDevice and restoreTask.
 */
package app.remote.ui

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.selmelin.remote.MainActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Button handler shared by the process cleanup dialogs.
 * [kind] 0 cleans a list of packages, 1 cleans a single package,
 * 2 runs the option picked from a list.
 */
class ProcessCleanupClickListener : DialogInterface.OnClickListener {
    /**
     * Fixed by the constructor: 1 for a single package, 0 for a package list, 2 for an options
     * list.
     */
    val kind: Int
    val progressBar: ProgressBar
    val activity: MainActivity
    /**
     * Holds the kind's main input: the package name for kind 1, the process list for kind 0 and
     * the options array for kind 2.
     */
    val payload: Any
    /**
     * Holds the package list for kind 0 and the process list for kinds 1 and 2.
     */
    val packages: List<*>
    /**
     * A reference cell passed unchanged to each helper, which casts its element type as needed:
     * Any? for kind 0 and a no-argument function for kind 2.
     */
    val processesAdapter: Ref.ObjectRef<*>
    val editText: EditText
    val recyclerView: RecyclerView
    val statusText: TextView
    val actionButton: Button
    val secondaryButton: Button
    val detailText: TextView
    val spinner: ProgressBar
    val countText: TextView
    val loader: ProgressBar
    val summaryText: TextView

    /**
     * Kind 1: the package name goes into payload and the process list into packages.
     */
    constructor(
        progressBar: ProgressBar,
        activity: MainActivity,
        cleanPkg: String,
        processList: List<*>,
        processesAdapter: Ref.ObjectRef<*>,
        editText: EditText,
        recyclerView: RecyclerView,
        statusText: TextView,
        actionButton: Button,
        secondaryButton: Button,
        detailText: TextView,
        spinner: ProgressBar,
        countText: TextView,
        loader: ProgressBar,
        summaryText: TextView,
    ) {
        kind = 1
        this.progressBar = progressBar
        this.activity = activity
        this.payload = cleanPkg
        this.packages = processList
        this.processesAdapter = processesAdapter
        this.editText = editText
        this.recyclerView = recyclerView
        this.statusText = statusText
        this.actionButton = actionButton
        this.secondaryButton = secondaryButton
        this.detailText = detailText
        this.spinner = spinner
        this.countText = countText
        this.loader = loader
        this.summaryText = summaryText
    }

    /**
     * Kind 0 reverses the single-package layout: the package list goes into packages and the
     * process list into payload.
     */
    constructor(
        progressBar: ProgressBar,
        activity: MainActivity,
        cleanPkgs: List<*>,
        processList: List<*>,
        processesAdapter: Ref.ObjectRef<*>,
        editText: EditText,
        recyclerView: RecyclerView,
        statusText: TextView,
        actionButton: Button,
        secondaryButton: Button,
        detailText: TextView,
        spinner: ProgressBar,
        countText: TextView,
        loader: ProgressBar,
        summaryText: TextView,
    ) {
        kind = 0
        this.progressBar = progressBar
        this.activity = activity
        this.packages = cleanPkgs
        this.payload = processList
        this.processesAdapter = processesAdapter
        this.editText = editText
        this.recyclerView = recyclerView
        this.statusText = statusText
        this.actionButton = actionButton
        this.secondaryButton = secondaryButton
        this.detailText = detailText
        this.spinner = spinner
        this.countText = countText
        this.loader = loader
        this.summaryText = summaryText
    }

    /**
     * Kind 2: the options array goes into payload, and which later selects one entry from it.
     */
    constructor(
        options: Array<String>,
        activity: MainActivity,
        progressBar: ProgressBar,
        processList: List<*>,
        processesAdapter: Ref.ObjectRef<*>,
        editText: EditText,
        recyclerView: RecyclerView,
        statusText: TextView,
        actionButton: Button,
        secondaryButton: Button,
        detailText: TextView,
        spinner: ProgressBar,
        countText: TextView,
        loader: ProgressBar,
        summaryText: TextView,
    ) {
        kind = 2
        this.payload = options
        this.activity = activity
        this.progressBar = progressBar
        this.packages = processList
        this.processesAdapter = processesAdapter
        this.editText = editText
        this.recyclerView = recyclerView
        this.statusText = statusText
        this.actionButton = actionButton
        this.secondaryButton = secondaryButton
        this.detailText = detailText
        this.spinner = spinner
        this.countText = countText
        this.loader = loader
        this.summaryText = summaryText
    }

    /**
     * All casts are unchecked, so a kind that does not match the stored types shows up as a
     * ClassCastException when the button is clicked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                val processList = payload as List<*>
                // The bar is made visible before the coroutine starts, and nothing in this class
                // hides it again.
                progressBar.visibility = View.VISIBLE
                // Because the work runs in the lifecycle scope, it is cancelled together with the
                // activity.
                activity.lifecycleScope.launch {
                    cleanPackages(
                        packages, activity, progressBar, processList, processesAdapter, editText, recyclerView,
                        statusText, actionButton, secondaryButton, detailText, spinner, countText, loader, summaryText,
                    )
                }
            }
            1 -> {
                val cleanPkg = payload as String
                // As in kind 0, the progress bar is shown before the single-package clean is
                // launched.
                progressBar.visibility = View.VISIBLE
                activity.lifecycleScope.launch {
                    cleanPackage(
                        actionButton, secondaryButton, editText, progressBar, spinner, loader, statusText, detailText,
                        countText, summaryText, recyclerView, activity, cleanPkg, packages, processesAdapter,
                    )
                }
            }
            else -> {
                // which is used as the index into the options array, so this branch expects a
                // list-item tap, where which is the item position. Negative button codes are not
                // valid indices here.
                val option = (payload as Array<String>)[which]
                // Unlike kinds 0 and 1, this branch does not show the progress bar before
                // launching.
                activity.lifecycleScope.launch {
                    applyProcessOption(
                        actionButton, secondaryButton, editText, progressBar, spinner, loader, statusText, detailText,
                        countText, summaryText, recyclerView, activity, option, packages, processesAdapter,
                    )
                }
            }
        }
    }
}

/** Kind 0: freezes the picked packages one by one ([FreezeAppsTask]), then reloads the process list. */
@Suppress("UNCHECKED_CAST")
internal suspend fun cleanPackages(
    packages: List<*>, activity: MainActivity, progressBar: ProgressBar, processList: List<*>,
    processesAdapter: Ref.ObjectRef<*>, editText: EditText, recyclerView: RecyclerView, statusText: TextView,
    actionButton: Button, secondaryButton: Button, detailText: TextView, spinner: ProgressBar,
    countText: TextView, loader: ProgressBar, summaryText: TextView,
) = FreezeAppsTask(
    packages as List<String>, activity, progressBar, processList as List<String>, processesAdapter as Ref.ObjectRef<Any?>,
    editText, recyclerView, statusText, actionButton, secondaryButton, detailText, spinner, countText, loader, summaryText,
).freezeApps()

/** Kind 1: freezes one package ([freezeDevice]). */
internal suspend fun cleanPackage(
    actionButton: Button, secondaryButton: Button, editText: EditText, progressBar: ProgressBar,
    spinner: ProgressBar, loader: ProgressBar, statusText: TextView, detailText: TextView, countText: TextView,
    summaryText: TextView, recyclerView: RecyclerView, activity: MainActivity, packageName: String,
    packages: List<*>, processesAdapter: Ref.ObjectRef<*>,
) = activity.freezeDevice(
    packageName, actionButton, secondaryButton, editText, progressBar, spinner, loader, statusText, detailText,
    countText, summaryText, recyclerView, packages, processesAdapter,
)

/** Kind 2: restores (re-enables) the frozen package picked from the list ([restoreTask]). */
@Suppress("UNCHECKED_CAST")
internal suspend fun applyProcessOption(
    actionButton: Button, secondaryButton: Button, editText: EditText, progressBar: ProgressBar,
    spinner: ProgressBar, loader: ProgressBar, statusText: TextView, detailText: TextView, countText: TextView,
    summaryText: TextView, recyclerView: RecyclerView, activity: MainActivity, option: String,
    packages: List<*>, processesAdapter: Ref.ObjectRef<*>,
) = restoreTask(
    actionButton, secondaryButton, editText, progressBar, spinner, loader, statusText, detailText, countText,
    summaryText, recyclerView, activity, option, packages, processesAdapter as Ref.ObjectRef<() -> Unit>,
)
