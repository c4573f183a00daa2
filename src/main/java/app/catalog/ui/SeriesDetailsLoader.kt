/*
 * Fetches catalog details on the IO dispatcher and fills the title, subtitle, poster and provider
 * rows of a StreamPanel. Series with episodes get season tabs whose clicks run buildSeasonTabs and
 * applySeason again through ListItemClickListener, all sharing one IntRef for the selected season.
 * Other titles, and a null detail result that falls back to LoadMetaCoroutine, go straight to
 * reloadStreams with the panel's movie id and type. Views are changed after each withContext, so
 * load must be called from the main thread.
 */
package app.catalog.ui

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.addon.parse.ImageLoader
import app.ui.media.EpisodeListAdapter
import app.ui.media.MovieStreamAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * Loads title details into the stream panel views. For series with episodes it builds
 * the season tabs and selects a season; otherwise it reloads the streams of the title.
 */
class SeriesDetailsLoader(
    private val owner: StreamPanel,
    private val titleView: TextView,
    private val subtitleView: TextView,
    private val posterView: ImageView,
    private val infoLayout: LinearLayout,
    private val ratingLayout: LinearLayout,
    private val seasonsContainer: LinearLayout,
    private val seasonTabs: LinearLayout,
    private val seasonLabel: TextView,
    private val seasonSelector: EpisodeListAdapter,
    private val loadingBar: ProgressBar,
    private val episodeLabel: TextView,
    private val episodesList: RecyclerView,
    private val seasonScroll: HorizontalScrollView,
    private val episodeContainer: LinearLayout,
    private val episodeAdapter: MovieStreamAdapter
) {
    /**
     * Holder for the selected season, shared with every tab's click listener so the first load and
     * later clicks update the same value.
     */
    private val selectedSeason = Ref.IntRef()

    /**
     * A blank synopsis, runtime or background URL leaves that view's current content unchanged.
     */
    suspend fun load() {
        val details = withContext(Dispatchers.IO) {
            LoadCatalogCoroutine(owner).invoke()
        }

        if (details != null) {
            details.tmdbId?.let { owner.releaseYear = it }

            details.synopsis?.let {
                if (it.isNotBlank()) titleView.text = it
            }

            details.runtime?.let {
                if (it.isNotBlank()) {
                    subtitleView.text = it
                    subtitleView.visibility = View.VISIBLE
                }
            }

            details.backgroundUrl?.let {
                if (it.isNotBlank()) {
                    ImageLoader.loadImage(it, posterView)
                }
            }

            owner.populateStreams(details.watchProviders, infoLayout, ratingLayout)

            // The type check ignores case, so "Series" also qualifies; a series with no episodes
            // is handled like a movie.
            if (details.type.equals("series", ignoreCase = true) && details.episodes.isNotEmpty()) {
                seasonsContainer.visibility = View.VISIBLE
                owner.episodes = details.episodes

                val seasons = details.episodes.map { it.season }.distinct()
                val sortedSeasons = if (seasons.size > 1) seasons.sorted() else seasons
                // Prefers the lowest positive season so Specials (season 0) is not opened first:
                // seasons [2, 0, 1] sort to [0, 1, 2] and select 1, while [0] alone selects 0.
                selectedSeason.element = sortedSeasons.filter { it > 0 }.firstOrNull()
                    ?: sortedSeasons.firstOrNull() ?: 1
                // Tabs are built before applySeason so their highlight matches the season chosen
                // above.
                buildSeasonTabs(seasonTabs, sortedSeasons, selectedSeason, owner, seasonLabel, seasonSelector, loadingBar, episodeLabel, episodesList, seasonScroll, episodeContainer, episodeAdapter)
                applySeason(selectedSeason, owner, seasonLabel, seasonSelector, loadingBar, episodeLabel, episodesList, seasonScroll, episodeContainer, episodeAdapter, selectedSeason.element)
            } else {
                seasonsContainer.visibility = View.GONE
                val movie = owner.movie
                owner.reloadStreams(
                    loadingBar, episodeLabel, episodesList, seasonScroll,
                    episodeContainer, episodeAdapter, movie.id, movie.type, null, null
                )
            }
        } else {
            // The meta result feeds the same populateStreams call, and streams load for the whole
            // title without a season or episode.
            val tmdb = withContext(Dispatchers.IO) {
                LoadMetaCoroutine(owner).invoke()
            }
            owner.populateStreams(tmdb, infoLayout, ratingLayout)
            seasonsContainer.visibility = View.GONE
            val movie = owner.movie
            owner.reloadStreams(
                loadingBar, episodeLabel, episodesList, seasonScroll,
                episodeContainer, episodeAdapter, movie.id, movie.type, null, null
            )
        }
    }

    /**
     * The season tabs and the season switch, static so each tab's ListItemClickListener can run
     * them again with the views and the selected-season ref it was built with.
     */
    companion object {
    /**
     * Replaces all tabs in layout with one TextView per season, highlighting the one equal to
     * selectedSeason.element; each tab's listener holds the same arguments so a click can rebuild
     * the row and switch seasons.
     */
    @JvmStatic
    fun buildSeasonTabs(layout: LinearLayout, seasons: List<Any?>, selectedSeason: Ref.IntRef, owner: StreamPanel, seasonLabel: TextView, seasonSelector: EpisodeListAdapter, loadingBar: ProgressBar, episodeLabel: TextView, episodesList: RecyclerView, seasonScroll: HorizontalScrollView, episodeContainer: LinearLayout, episodeAdapter: MovieStreamAdapter) {
        layout.removeAllViews()
        for (season in seasons) {
            val isSelected = season == selectedSeason.element
            val tab = TextView(owner.context).apply {
                // Season 0 is labelled "Specials", season 3 "Season 3".
                text = if (season == 0) "Specials" else "Season $season"
                textSize = 11.5f
                setTypeface(null, Typeface.BOLD)
                setTextColor(if (isSelected) Color.WHITE else Color.parseColor("#94A3B8"))
                // Drawables for the selected and the unselected tab
                setBackgroundResource(if (isSelected) 2131165314 else 2131165313)
                setPadding(28, 14, 28, 14)
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).also {
                    it.marginEnd = 12
                }
                // The cast throws ClassCastException for any season entry that is not an Int.
                setOnClickListener(ListItemClickListener(selectedSeason, season as Int, layout, seasons, owner, seasonLabel, seasonSelector, loadingBar, episodeLabel, episodesList, seasonScroll, episodeContainer, episodeAdapter))
            }
            layout.addView(tab)
        }
    }

    /**
     * Records season in the shared ref, shows that season's episodes in seasonSelector and loads
     * the streams of its first episode.
     */
    @JvmStatic
    fun applySeason(selectedSeason: Ref.IntRef, owner: StreamPanel, seasonLabel: TextView, seasonSelector: EpisodeListAdapter, loadingBar: ProgressBar, episodeLabel: TextView, episodesList: RecyclerView, seasonScroll: HorizontalScrollView, episodeContainer: LinearLayout, episodeAdapter: MovieStreamAdapter, season: Int) {
        selectedSeason.element = season
        val allEpisodes = owner.episodes
        // Keeps the order of owner.episodes, so the first episode is whichever comes first there,
        // not necessarily episode 1.
        val seasonEpisodes = allEpisodes.filter { it.season == season }

        val firstEpisode = seasonEpisodes.firstOrNull()
        // movieInfo becomes null for a season with no episodes, and SeasonListLoader then words
        // its notice without an episode.
        owner.movieInfo = firstEpisode
        seasonLabel.text = firstEpisode?.let {
            "S${it.season}:E${it.episode} • ${it.title}"
        } ?: "Season $season"

        val firstEpisodeId = firstEpisode?.id ?: seasonEpisodes.firstOrNull()?.id
        seasonSelector.items = seasonEpisodes
        seasonSelector.payload = firstEpisodeId
        seasonSelector.notifyDataSetChanged()

        // For a season with no episodes, the label reads "Season N" and the streams are not
        // reloaded.
        if (firstEpisode != null) {
            owner.reloadStreams(
                loadingBar,
                episodeLabel,
                episodesList,
                seasonScroll,
                episodeContainer,
                episodeAdapter,
                firstEpisode.id,
                "series",
                firstEpisode.season,
                firstEpisode.episode
            )
        }
    }
    }
}
