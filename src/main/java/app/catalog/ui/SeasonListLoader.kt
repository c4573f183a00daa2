/*
 * Fetches streams through EpisodeFetcher, stores them in the owning StreamPanel, and then either
 * builds the extension filters and applies the active filter, or hides the tabs and list and shows
 * a not-found notice; load changes views after the fetch, so it must resume on the main thread.
 */
package app.catalog.ui

import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.media.MovieStreamAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the streams for a title and shows them in the stream panel,
 * or a notice when none are found.
 */
class SeasonListLoader(
    private val owner: StreamPanel,
    private val loadingBar: ProgressBar,
    private val seasonScroll: HorizontalScrollView,
    private val seasonTabs: LinearLayout,
    private val episodeAdapter: MovieStreamAdapter,
    private val episodesList: RecyclerView,
    private val statusText: TextView,
    private val mediaId: String?,
    private val mediaType: String?,
    private val season: Int?,
    private val episode: Int?
) {
    suspend fun load() {
        val streams = withContext(Dispatchers.IO) {
            EpisodeFetcher(owner, mediaId, mediaType, season, episode).fetch()
        }
        // Both lists are reset to the new result before any filter runs, so no earlier result is
        // kept.
        owner.allStreams = streams
        owner.filteredStreams = streams
        loadingBar.visibility = View.GONE
        // The filter tabs are built first, then filterStreams applies the panel's activeFilter.
        if (streams.isNotEmpty()) {
            owner.buildExtensionFilters(streams, seasonScroll, seasonTabs, episodeAdapter, episodesList, statusText)
            owner.filterStreams(owner.activeFilter, episodeAdapter, episodesList, statusText)
        } else {
            seasonScroll.visibility = View.GONE
            episodesList.visibility = View.GONE
            statusText.visibility = View.VISIBLE
            val movieInfo = owner.movieInfo
            // With no movieInfo this reads "No streams found for Title."; with movieInfo at season
            // 2, episode 5 it reads "No streams found for Title S2:E5."
            statusText.text = "No streams found for ${
                if (movieInfo == null)
                    owner.movie.title
                else
                    "${owner.movie.title} S${movieInfo.season}:E${movieInfo.episode}"
            }."
        }
    }
}
