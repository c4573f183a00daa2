/*
 * Handles a click on one tab. It stores the tab's index in the shared IntRef, rebuilds the tabs in
 * container through SeriesDetailsLoader.buildSeasonTabs, then calls applySeason with that index,
 * passing the same views and adapters along.
 */
package app.catalog.ui

import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.media.EpisodeListAdapter
import app.ui.media.MovieStreamAdapter
import kotlin.jvm.internal.Ref

class ListItemClickListener(private val selectedIndexRef: Ref.IntRef, private val index: Int, private val container: LinearLayout, private val items: List<Any?>, private val owner: StreamPanel, private val titleView: TextView, private val adapterHolder: EpisodeListAdapter, private val progressBar: ProgressBar, private val labelView: TextView, private val recyclerView: RecyclerView, private val scrollView: HorizontalScrollView, private val rowLayout: LinearLayout, private val callback: MovieStreamAdapter) :
        View.OnClickListener {
    override fun onClick(view: View) {
        // This is written before both calls, so each receives the new selection through the shared
        // reference.
        selectedIndexRef.element = index
        SeriesDetailsLoader.buildSeasonTabs(container, items, selectedIndexRef, owner, titleView, adapterHolder, progressBar, labelView, recyclerView, scrollView, rowLayout, callback)
        SeriesDetailsLoader.applySeason(selectedIndexRef, owner, titleView, adapterHolder, progressBar, labelView, recyclerView, scrollView, rowLayout, callback, index)
    }
}
