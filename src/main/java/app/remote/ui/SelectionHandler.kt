/*
 * Handles a selection in one of two lists, chosen by the state the constructors fix. State 0 takes
 * a BackgroundAppInfo, gives click feedback and launches BackgroundAppSelectedTask on the
 * activity's lifecycleScope. State 1 takes an EpisodeItem, makes it the StreamPanel's current
 * item, shows its label and reloads its streams. The untyped fields hold different views per state
 * and are cast back inside invoke, so each branch relies on the constructor that built the
 * handler.
 */
package app.remote.ui

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.catalog.EpisodeItem
import app.catalog.ui.StreamPanel
import app.ui.media.MovieStreamAdapter
import com.selmelin.remote.MainActivity
import com.selmelin.remote.model.BackgroundAppInfo
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

class SelectionHandler private constructor(
    private val state: Int,
    private val activity: Any,
    private val progressBar: ProgressBar,
    private val list: Any,
    private val ref: Any,
    private val statusView: TextView,
    private val subtitleView: TextView,
    private val button: View,
    private val checkBox: Any
) : Lambda<Any>(1), (Any?) -> Any {
    /**
     * state 0, background app selection. list, ref, button and checkBox hold the app list, the
     * Ref.ObjectRef<Any?>, the Button and the CheckBox.
     */
    constructor(
        activity: MainActivity,
        bar: ProgressBar,
        list: ArrayList<BackgroundAppInfo>,
        ref: Ref.ObjectRef<Any?>,
        statusView: TextView,
        subtitleView: TextView,
        button: Button,
        box: CheckBox
    ) : this(0, activity, bar, list, ref, statusView, subtitleView, button, box)

    /**
     * state 1, episode selection. activity holds the StreamPanel, and list, ref, button and
     * checkBox hold the RecyclerView, HorizontalScrollView, LinearLayout and MovieStreamAdapter;
     * statusView and bar are reordered when forwarded.
     */
    constructor(
        panel: StreamPanel,
        statusView: TextView,
        bar: ProgressBar,
        subtitleView: TextView,
        recyclerView: RecyclerView,
        scrollView: HorizontalScrollView,
        layout: LinearLayout,
        adapter: MovieStreamAdapter
    ) : this(1, panel, bar, recyclerView, scrollView, statusView, subtitleView, layout, adapter)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p: Any?): Any {
        // Any state other than 0 takes the episode branch; the constructors only ever set 0 or 1.
        when (state) {
            0 -> {
                val info = p as BackgroundAppInfo
                val mainActivity = activity as MainActivity
                MainActivity.performClickFeedback(mainActivity)
                val scope = mainActivity.lifecycleScope
                // The task runs asynchronously, and invoke returns Unit without waiting for it.
                scope.launch(
                    block = BackgroundAppSelectedTask(
                        progressBar,
                        mainActivity,
                        info,
                        list as List<BackgroundAppInfo>,
                        ref as Ref.ObjectRef<Any?>,
                        statusView,
                        subtitleView,
                        button as Button,
                        checkBox as CheckBox,
                        null
                    )
                )
                return Unit
            }

            else -> {
                val item = p as EpisodeItem
                val panel = activity as StreamPanel
                // Set before the reload so the panel already holds the chosen episode when
                // reloadStreams runs.
                panel.movieInfo = item
                val season = item.season
                val episode = item.episode
                // Season 2, episode 5 and title "Pilot" give "S2:E5 • Pilot".
                val s = "S" + season + ":E" + episode + " \u2022 " + item.title
                statusView.setText(s)
                val recyclerView = list as RecyclerView
                val scrollView = ref as HorizontalScrollView
                val layout = button as LinearLayout
                val adapter = checkBox as MovieStreamAdapter
                // Streams are reloaded for the episode's id as type "series", with its season and
                // episode.
                StreamPanel.reloadStreams(
                    panel,
                    progressBar,
                    subtitleView,
                    recyclerView,
                    scrollView,
                    layout,
                    adapter,
                    item.id,
                    "series",
                    season,
                    episode
                )
                return Unit
            }
        }
    }
}
