/*
 * Drives a bottom-sheet panel for one movie: it loads the movie's streams, groups them by source
 * into filter chips, narrows the list by the chosen chip and shows provider chips that open an
 * external link. reloadStreams fetches on the IO dispatcher, stores the result in allStreams, then
 * calls buildExtensionFilters and filterStreams in that order on the main thread. allStreams and
 * activeFilter are the shared state: the chips mark the one whose key equals activeFilter, and
 * filterStreams narrows allStreams to filteredStreams.
 */
package app.catalog.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.tv.remote.DeliveryMode
import app.tv.remote.TvApiClient
import app.catalog.CatalogStreamOption
import app.catalog.MovieItem
import app.catalog.EpisodeItem
import app.catalog.WatchProviderItem
import app.store.MovieCatalogStore
import app.addon.parse.AddonResponseParser
import app.addon.parse.StreamParser
import app.ui.media.MovieStreamAdapter
import app.bridge.MultiHolder
import app.remote.ui.ClickDispatcher
import com.selmelin.remote.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StreamPanel(
    val context: Context,
    val movie: MovieItem,
    val streamSource: TvApiClient,
    val streamListener: MultiHolder,
    val movieId: String,
    val onSelect: MovieClickHandler
) {
    val dialog = BottomSheetDialog(context)
    /**
     * Job of the latest stream load; reloadStreams cancels it before starting another, so an older
     * result cannot overwrite a newer one.
     */
    private var loadJob: Job? = null
    /**
     * Main dispatcher, so launched jobs can touch views directly once withContext returns.
     */
    val scope = CoroutineScope(Dispatchers.Main)
    val catalog = AddonResponseParser()
    val resumeCache = StreamParser()
    val watchlistStore = MovieCatalogStore(context)

    var deliveryMode = DeliveryMode.DIRECT_TV
    var allStreams: List<CatalogStreamOption> = emptyList()
    var filteredStreams: List<CatalogStreamOption> = emptyList()
    /**
     * Key of the selected source chip; "ALL" in any case shows every stream, and the value
     * survives reloads so a new list is filtered the same way.
     */
    var activeFilter = "ALL"
    private var extensionFilters: List<WatchProviderItem> = emptyList()

    var releaseYear: Int? = movie.tmdbId
    var movieInfo: EpisodeItem? = null
    /** A series' episodes from its meta, all seasons (SeriesDetailsLoader). */
    var episodes: List<EpisodeItem> = emptyList()

    /**
     * Compares sourceName ignoring case: with sources Torrentio, torrentio and Vidy, filter
     * "TORRENTIO" keeps the first two and "all" keeps all three.
     */
    fun filterStreams(filter: String, adapter: MovieStreamAdapter, rvStreams: RecyclerView, tvEmpty: TextView) {
        filteredStreams = if (filter.equals("ALL", ignoreCase = true)) allStreams else allStreams.filter { it.sourceName.equals(filter, ignoreCase = true) }

        adapter.setItems(filteredStreams)

        if (filteredStreams.isNotEmpty()) {
            rvStreams.visibility = View.VISIBLE
            tvEmpty.visibility = View.GONE
        } else {
            rvStreams.visibility = View.GONE
            tvEmpty.visibility = View.VISIBLE
            tvEmpty.text = "No streams available for this extension."
        }
    }

    fun openStream(provider: WatchProviderItem) {
        try {
            // Without a deep link, falls back to a web search built from the movie title and the
            // provider name.
            val uri = provider.deepLink ?: "https://www.google.com/search?q=${movie.title}+${provider.name}"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            // The flag lets the view be started from a context that is not an Activity, which
            // would otherwise throw.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, "Opening ${provider.name}...", Toast.LENGTH_SHORT).show()
        }
    }

    fun buildExtensionFilters(
        streams: List<CatalogStreamOption>,
        scrollFilters: HorizontalScrollView,
        layoutFilters: LinearLayout,
        adapter: MovieStreamAdapter,
        rvStreams: RecyclerView,
        tvEmpty: TextView
    ) {
        // Trimmed, non-blank, distinct names become chips; distinct compares exactly, so names
        // differing only in case each get a chip, while the counts below ignore case.
        val extensions = streams.map { it.sourceName.trim() }.filter { !it.isBlank() }.distinct()
        // A single source needs no filter row
        if (extensions.size <= 1) {
            scrollFilters.visibility = View.GONE
            return
        }
        scrollFilters.visibility = View.VISIBLE
        // Clears chips from an earlier call so repeated reloads don't stack rows.
        layoutFilters.removeAllViews()

        // Pairs of filter key and chip label
        val filters = ArrayList<Pair<String, String>>()
        // The All count is streams.size, so streams with a blank source count only here: sources
        // Torrentio, Torrentio, Vidy and blank give All (4), Torrentio (2), Vidy (1).
        filters.add(Pair("ALL", "✨ All (" + streams.size + ")"))
        for (extension in extensions) {
            val count = streams.count { it.sourceName.equals(extension, ignoreCase = true) }
            // The first matching substring wins in this order, so a name containing both torrent
            // and vidy gets the magnet.
            val icon = when {
                extension.contains("torrent", ignoreCase = true) -> "🧲"
                extension.contains("pengu", ignoreCase = true) -> "🐧"
                extension.contains("vidy", ignoreCase = true) -> "🎬"
                else -> "📺"
            }
            filters.add(Pair(extension, "$icon $extension ($count)"))
        }

        for ((key, label) in filters) {
            // The chip whose key matches activeFilter, ignoring case, is drawn selected; on a
            // first load that is All.
            val selected = activeFilter.equals(key, ignoreCase = true)
            val chip = TextView(context)
            chip.text = label
            chip.textSize = 11.5f
            chip.setTypeface(null, Typeface.BOLD)
            chip.setTextColor(if (selected) Color.WHITE else Color.parseColor("#94A3B8"))
            chip.setBackgroundResource(if (selected) R.drawable.bg_chip_selected else R.drawable.bg_chip)
            chip.setPadding(32, 14, 32, 14)
            val lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            lp.marginEnd = 16
            chip.layoutParams = lp
            chip.setOnClickListener(
                FilterActionClickListener(this, key, streams, scrollFilters, layoutFilters, adapter, rvStreams, tvEmpty)
            )
            layoutFilters.addView(chip)
        }
    }

    /** The streams of [movieId] (an episode id for series) into the sheet's list and filter chips. */
    fun reloadStreams(pb: ProgressBar, tvEmpty: TextView, rvStreams: RecyclerView, sv: HorizontalScrollView, tv: LinearLayout, adapter: MovieStreamAdapter, movieId: String, mediaType: String, season: Int?, episode: Int?) =
        Companion.reloadStreams(this, pb, tvEmpty, rvStreams, sv, tv, adapter, movieId, mediaType, season, episode)

    /** The "where to watch" provider chips. */
    fun populateStreams(services: List<WatchProviderItem>, tv: LinearLayout, sv: LinearLayout) = Companion.populateStreams(this, services, tv, sv)

    companion object {
        // tv is the provider row, shown or hidden as a whole, and sv holds its chips; an empty
        // list hides the row and returns without clearing sv.
        fun populateStreams(binding: StreamPanel, services: List<WatchProviderItem>, tv: LinearLayout, sv: LinearLayout) {
            if (services.isEmpty()) {
                tv.visibility = View.GONE
                return
            }
            tv.visibility = View.VISIBLE
            sv.removeAllViews()

            for (service in services) {
                val chip = TextView(binding.context).apply {
                    // Icons are picked by the provider type's enum ordinal, so reordering that
                    // enum's constants changes which icon each type gets.
                    text = when (service.providerType.ordinal) {
                        0 -> "🔴 ${service.name}"
                        1 -> "🔵 ${service.name}"
                        2 -> "⭐ ${service.name}"
                        3 -> "🍏 ${service.name}"
                        4 -> "🟣 ${service.name}"
                        5 -> "🟠 ${service.name}"
                        6 -> "🟡 ${service.name}"
                        else -> "📺 ${service.name}"
                    }
                    textSize = 12f
                    setTextColor(android.graphics.Color.WHITE)
                    setBackgroundResource(R.drawable.bg_btn_secondary)
                    setPadding(32, 16, 32, 16)
                    val lp = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply { marginEnd = 16 }
                    layoutParams = lp

                    setOnClickListener(ClickDispatcher(9, binding, service))
                }

                sv.addView(chip)
            }
        }

        // Safe calls make a null button a no-op; saved picks the filled primary style, otherwise
        // the secondary style with blue text.
        fun updateWatchlistButton(btn: Button?, saved: Boolean) {
            if (saved) {
                btn?.text = "✓ In Watchlist"
                btn?.setBackgroundResource(R.drawable.bg_btn_primary)
                btn?.setTextColor(android.graphics.Color.WHITE)
            } else {
                btn?.text = "+ Watchlist"
                btn?.setBackgroundResource(R.drawable.bg_btn_secondary)
                btn?.setTextColor(android.graphics.Color.parseColor("#38BDF8"))
            }
        }

        fun reloadStreams(
            binding: StreamPanel,
            pb: ProgressBar,
            tvEmpty: TextView,
            rvStreams: RecyclerView,
            sv: HorizontalScrollView,
            tv: LinearLayout,
            adapter: MovieStreamAdapter,
            movieId: String,
            mediaType: String,
            season: Int?,
            episode: Int?
        ) {
            // Cancels the previous load first so its result cannot land after this one's.
            binding.loadJob?.cancel()
            pb.visibility = View.VISIBLE
            tvEmpty.visibility = View.GONE
            rvStreams.visibility = View.GONE
            binding.loadJob = binding.scope.launch {
                try {
                    val streams = withContext(Dispatchers.IO) {
                        EpisodeFetcher(binding, movieId, mediaType, season, episode).fetch()
                    }
                    // Stored before buildExtensionFilters and filterStreams run, as filterStreams
                    // reads allStreams rather than this local list.
                    binding.allStreams = streams
                    pb.visibility = View.GONE
                    if (streams.isEmpty()) {
                        tvEmpty.visibility = View.VISIBLE
                        tvEmpty.text = "No streams found. Ensure an addon with 'stream' capability is installed."
                        sv.visibility = View.GONE
                    } else {
                        // Made visible here, but buildExtensionFilters hides it again when the
                        // streams carry at most one named source.
                        sv.visibility = View.VISIBLE
                        binding.buildExtensionFilters(streams, sv, tv, adapter, rvStreams, tvEmpty)
                        // Reapplies the remembered activeFilter; if that source is missing from
                        // the new list, the per-extension empty message shows.
                        binding.filterStreams(binding.activeFilter, adapter, rvStreams, tvEmpty)
                    }
                } catch (e: Exception) {
                    // Rethrowing cancellation lets a superseded job end quietly instead of showing
                    // an error for a load that was replaced.
                    if (e is CancellationException) throw e
                    pb.visibility = View.GONE
                    tvEmpty.visibility = View.VISIBLE
                    tvEmpty.text = "Error loading streams: ${e.message}"
                }
            }
        }
    }
}
