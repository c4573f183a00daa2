/*
 * One click listener serves three unrelated actions, chosen by kind, which each constructor fixes.
 * Kind 0 applies a stream filter on a StreamPanel, kind 1 hands a reference and six checkboxes to
 * CleanupOverlay.bindCleanReady, and kind 2 starts a plugin install from a typed manifest URL.
 * Every constructor stores its arguments in the same eight loosely typed fields, and onClick casts
 * them back to the types that kind's constructor took. The field names therefore describe only the
 * kind-0 use.
 */
package app.catalog.ui

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.catalog.CatalogStreamOption
import app.plugins.InstallPluginAction
import app.plugins.PluginListController
import app.ui.media.MovieStreamAdapter
import app.ui2.CleanupOverlay
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class FilterActionClickListener : View.OnClickListener {
    /**
     * Fixed by the constructor: 2 for the install one, 1 for the checkbox one and 0 for the
     * StreamPanel one. onClick treats any value other than 0 or 1 as the install case.
     */
    val kind: Int
    val owner: Any?
    val emptyView: TextView
    val filterKey: Any?
    val streams: Any?
    val scrollFilters: View
    val layoutFilters: View
    val streamAdapter: Any?
    val rvStreams: View

    /**
     * Install case: the URL field goes in owner, the controller in filterKey, the install progress
     * bar in streams, the button in scrollFilters, the list progress bar in streamAdapter, the
     * list layout in layoutFilters and the list in rvStreams.
     */
    constructor(urlInput: EditText, controller: PluginListController, progressBar: ProgressBar, installButton: Button, statusView: TextView, listProgress: ProgressBar, listLayout: LinearLayout, listView: RecyclerView) {
        kind = 2
        this.owner = urlInput
        this.filterKey = controller
        this.streams = progressBar
        this.scrollFilters = installButton
        this.emptyView = statusView
        this.streamAdapter = listProgress
        this.layoutFilters = listLayout
        this.rvStreams = listView
    }

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val owner = owner as StreamPanel
                val filterKey = filterKey as String
                @Suppress("UNCHECKED_CAST")
                val streams = streams as List<CatalogStreamOption>
                val scrollFilters = scrollFilters as HorizontalScrollView
                val layoutFilters = layoutFilters as LinearLayout
                val streamAdapter = streamAdapter as MovieStreamAdapter
                val rvStreams = rvStreams as RecyclerView
                // The key is stored on the panel before the filter row is rebuilt from the full
                // stream list and before the adapter is filtered with that same key.
                owner.activeFilter = filterKey
                owner.buildExtensionFilters(streams, scrollFilters, layoutFilters, streamAdapter, rvStreams, emptyView)
                owner.filterStreams(filterKey, streamAdapter, rvStreams, emptyView)
            }
            1 -> {
                val currentMatch = owner as Ref.ObjectRef<*>
                CleanupOverlay.bindCleanReady(
                    currentMatch, emptyView,
                    filterKey as CheckBox, streams as CheckBox, scrollFilters as CheckBox,
                    layoutFilters as CheckBox, streamAdapter as CheckBox, rvStreams as CheckBox)
            }
            else -> {
                val urlInput = owner as EditText
                val controller = filterKey as PluginListController
                val progressBar = streams as ProgressBar
                val installButton = scrollFilters as Button
                val listProgress = streamAdapter as ProgressBar
                val listLayout = layoutFilters as LinearLayout
                val listView = rvStreams as RecyclerView
                // A null text becomes an empty string and surrounding spaces are trimmed, so input
                // of only spaces counts as blank and gets the toast instead of an install.
                val rawUrl = urlInput.text?.toString()?.let { it.trim() } ?: ""
                if (rawUrl.isBlank()) {
                    Toast.makeText(controller.context, "Please enter or paste a plugin manifest URL", Toast.LENGTH_SHORT).show()
                } else {
                    // The progress bar is shown and the button disabled before launching, so
                    // further taps on it do nothing while the install runs; these views and the
                    // list views are handed to InstallPluginAction.
                    progressBar.setVisibility(View.VISIBLE)
                    installButton.setEnabled(false)
                    controller.scope.launch { app.plugins.InstallPluginAction(controller, rawUrl, progressBar, installButton, urlInput, emptyView, listProgress, listLayout, listView)() }
                }
            }
        }
    }

    constructor(currentMatch: Ref.ObjectRef<*>, emptyView: TextView, firstOption: CheckBox, secondOption: CheckBox, thirdOption: CheckBox, fourthOption: CheckBox, fifthOption: CheckBox, sixthOption: CheckBox) {
        kind = 1
        this.owner = currentMatch
        this.emptyView = emptyView
        this.filterKey = firstOption
        this.streams = secondOption
        this.scrollFilters = thirdOption
        this.layoutFilters = fourthOption
        this.streamAdapter = fifthOption
        this.rvStreams = sixthOption
    }

    constructor(owner: StreamPanel, filterKey: String, streams: List<CatalogStreamOption>, scrollFilters: HorizontalScrollView, layoutFilters: LinearLayout, streamAdapter: MovieStreamAdapter, rvStreams: RecyclerView, emptyView: TextView) {
        kind = 0
        this.owner = owner
        this.filterKey = filterKey
        this.streams = streams
        this.scrollFilters = scrollFilters
        this.layoutFilters = layoutFilters
        this.streamAdapter = streamAdapter
        this.rvStreams = rvStreams
        this.emptyView = emptyView
    }
}
