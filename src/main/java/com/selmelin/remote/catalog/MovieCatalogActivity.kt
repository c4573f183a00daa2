/*
 * Shows a grid of catalog titles with category chips, a search box and a horizontal row of
 * resumable titles, and opens a bottom sheet of details for a chosen title. Loading runs as
 * suspend functions launched on a main-thread coroutine scope, so their results can update views
 * directly. loadCategory picks its source from currentCategory, which selectChip sets without
 * loading anything itself. Three helpers switch the screen between loading, content and error, and
 * each one sets all three panels. showDetailSheet builds a StreamPanel, fills the sheet from the
 * MovieItem it is given, and starts a SeriesDetailsLoader that fills the remaining views later.
 */
package com.selmelin.remote.catalog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.addon.parse.AddonResponseParser
import app.addon.parse.ImageLoader
import androidx.appcompat.app.AppCompatActivity
import app.catalog.MovieItem
import app.catalog.ui.CatalogClickListener
import app.catalog.ui.catalogPage
import app.catalog.ui.catalogRefresh
import app.catalog.ui.catalogSync
import app.catalog.ui.fetchStreams
import app.catalog.ui.MovieClickHandler
import app.catalog.ui.ModeSwitchClickListener
import app.catalog.ui.resumeLoad
import app.catalog.ui.SearchEditorActionListener
import app.catalog.ui.SearchMoviesCoroutine
import app.catalog.ui.SeriesDetailsLoader
import app.catalog.ui.StreamPanel
import app.catalog.ui.trendingLoad
import app.remote.ui.ActionClickListener
import app.remote.ui.ClickActionListener
import app.remote.ui.SelectionHandler
import app.remote.ui.SwitchLambda
import app.store.MovieCatalogStore
import app.ui.media.EpisodeListAdapter
import app.ui.media.MovieStreamAdapter
import app.ui2.MultiTextWatcher
import app.utils.MediaHubUtils
import com.selmelin.remote.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.jvm.functions.Function1

/**
 * Holds the last loaded list and the selected category between loads, so switching back to
 * Trending or to a genre can reuse data instead of fetching again.
 */
class MovieCatalogActivity : AppCompatActivity() {
    val pageLoader = AddonResponseParser()
    /**
     * Uses the Main dispatcher, so each launched load starts on the UI thread and can touch views
     * after it resumes.
     */
    val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Last loaded list of titles; Trending redisplays it and genre categories filter it, and an
     * empty list makes Trending fetch again.
     */
    var items: List<MovieItem> = emptyList()
    /**
     * Matched by exact string in loadCategory, onResume and updateResumeSection; any value other
     * than Movies, Series, Anime, Watchlist and Trending is treated as a genre name.
     */
    var currentCategory = "Trending"
    lateinit var adapter: MovieStreamAdapter
    lateinit var watchlistStore: MovieCatalogStore
    lateinit var resumeAdapter: EpisodeListAdapter

    lateinit var rvMovies: RecyclerView
    lateinit var pbLoading: ProgressBar
    lateinit var layoutError: LinearLayout
    lateinit var tvErrorMessage: TextView
    lateinit var btnRetry: Button
    
    lateinit var etSearch: EditText
    lateinit var btnClearSearch: ImageButton
    lateinit var tvConnectedTvName: TextView
    lateinit var btnBack: ImageButton
    
    lateinit var layoutResumeSection: LinearLayout
    lateinit var rvResumeMovies: RecyclerView
    lateinit var tvClearResume: TextView
    
    lateinit var chipTrending: Button
    lateinit var chipMovies: Button
    lateinit var chipSeries: Button
    lateinit var chipAnime: Button
    lateinit var chipWatchlist: Button
    lateinit var chipAction: Button
    lateinit var chipSciFi: Button
    lateinit var chipDrama: Button
    lateinit var chipComedy: Button
    lateinit var chipAnimation: Button
    lateinit var allChips: List<Button>
    
    var loadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_catalog)

        // Must be created before updateResumeSection runs below, because that method reads the
        // resume history from this store.
        watchlistStore = MovieCatalogStore(this)

        rvMovies = findViewById(R.id.rvMovies)
        pbLoading = findViewById(R.id.pbLoading)
        layoutError = findViewById(R.id.layoutError)
        tvErrorMessage = findViewById(R.id.tvErrorMessage)
        btnRetry = findViewById(R.id.btnRetry)
        
        etSearch = findViewById(R.id.etSearch)
        btnClearSearch = findViewById(R.id.btnClearSearch)
        tvConnectedTvName = findViewById(R.id.tvConnectedTvName)
        btnBack = findViewById(R.id.btnBack)
        
        layoutResumeSection = findViewById(R.id.layoutResumeSection)
        rvResumeMovies = findViewById(R.id.rvResumeMovies)
        tvClearResume = findViewById(R.id.tvClearResume)

        chipTrending = findViewById(R.id.chipTrending)
        chipMovies = findViewById(R.id.chipMovies)
        chipSeries = findViewById(R.id.chipSeries)
        chipAnime = findViewById(R.id.chipAnime)
        chipWatchlist = findViewById(R.id.chipWatchlist)
        chipAction = findViewById(R.id.chipAction)
        chipSciFi = findViewById(R.id.chipSciFi)
        chipDrama = findViewById(R.id.chipDrama)
        chipComedy = findViewById(R.id.chipComedy)
        chipAnimation = findViewById(R.id.chipAnimation)
        
        // Gathers every chip so selectChip can restyle the whole row in one pass.
        allChips = listOf(chipTrending, chipMovies, chipSeries, chipAnime, chipWatchlist, chipAction, chipSciFi, chipDrama, chipComedy, chipAnimation)

        // Display connected target paired device info
        val app = application as? com.selmelin.remote.RemoteApp
        // Falls back to "Connected TV" when the application is not a RemoteApp or the stored name
        // is null or blank; a stored name "Living Room" shows as "Target TV: Living Room".
        tvConnectedTvName.text = app?.authStore?.getPairedTvName()?.takeIf { it.isNotBlank() }?.let { "Target TV: $it" } ?: "Connected TV"

        // Screens at least 600dp wide get 4 columns; a 411dp phone gets 3.
        val isTablet = resources.configuration.screenWidthDp >= 600
        val gridSpan = if (isTablet) 4 else 3
        rvMovies.layoutManager = GridLayoutManager(this, gridSpan)
        adapter = MovieStreamAdapter(MovieClickHandler(this, 1), 0)
        rvMovies.adapter = adapter

        // Resume Section setup
        rvResumeMovies.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        resumeAdapter = EpisodeListAdapter(
            MovieClickHandler(this, 2),
            MovieClickHandler(this, 3)
        )
        rvResumeMovies.adapter = resumeAdapter

        btnBack.setOnClickListener(CatalogClickListener(this, 0))
        btnRetry.setOnClickListener(CatalogClickListener(this, 6))
        tvClearResume.setOnClickListener(CatalogClickListener(this, 7))
        btnClearSearch.setOnClickListener(CatalogClickListener(this, 8))

        etSearch.addTextChangedListener(MultiTextWatcher(2, this))
        etSearch.setOnEditorActionListener(SearchEditorActionListener(this))

        chipTrending.setOnClickListener(CatalogClickListener(this, 9))
        chipMovies.setOnClickListener(CatalogClickListener(this, 10))
        chipSeries.setOnClickListener(CatalogClickListener(this, 11))
        chipAnime.setOnClickListener(CatalogClickListener(this, 12))
        chipWatchlist.setOnClickListener(CatalogClickListener(this, 13))
        chipAction.setOnClickListener(CatalogClickListener(this, 1))
        chipSciFi.setOnClickListener(CatalogClickListener(this, 2))
        chipDrama.setOnClickListener(CatalogClickListener(this, 3))
        chipComedy.setOnClickListener(CatalogClickListener(this, 4))
        chipAnimation.setOnClickListener(CatalogClickListener(this, 5))

        // Fills the resume row from stored history before the first network load, so it is visible
        // while trending titles are still loading.
        updateResumeSection()

        // The spinner is shown before the launch so the grid stays hidden until trendingLoad
        // delivers a result.
        showLoading()
        scope.launch { trendingLoad(this@MovieCatalogActivity) }
    }

    /**
     * Resume history and watchlist can change while the activity is away from the foreground, so
     * both are read again here; other categories keep their list as it is.
     */
    override fun onResume() {
        super.onResume()
        updateResumeSection()
        if (currentCategory == "Watchlist") {
            showWatchlist()
        }
    }

    /**
     * Refreshes the resume row, then chooses a source for currentCategory: fixed loaders for
     * Movies, Series and Anime, the local store for Watchlist, cached items for Trending, and
     * local filtering for anything else.
     */
    fun loadCategory() {
        updateResumeSection()
        when (currentCategory) {
            "Movies" -> fetchAndShow("Movies") { catalogRefresh(this) }
            "Series" -> fetchAndShow("Series") { catalogSync(this) }
            "Anime" -> fetchAndShow("Anime") { catalogPage(this) }
            "Watchlist" -> showWatchlist()
            "Trending" -> {
                // An empty cache means trending titles never arrived, so they are fetched again
                // instead of showing an empty grid.
                if (items.isEmpty()) {
                    showLoading()
                    scope.launch { trendingLoad(this@MovieCatalogActivity) }
                } else {
                    adapter.setItems(items)
                    showContent()
                }
            }
            else -> {
                // Genre match ignores case but must be exact: category "Sci-Fi" matches an item
                // genre "sci-fi" but not "Science Fiction".
                val filtered = items.filter { item ->
                    item.genres.any { it.equals(currentCategory, ignoreCase = true) }
                }
                if (filtered.isNotEmpty()) {
                    adapter.setItems(filtered)
                    showContent()
                } else {
                    // No cached title carries this genre, so the titles are fetched through
                    // resumeLoad under the category's name.
                    fetchAndShow(currentCategory) { resumeLoad(this) }
                }
            }
        }
    }

    /**
     * Only records the category and restyles the chips, the pressed one active and the rest
     * inactive; loading is left to the caller.
     */
    fun selectChip(button: Button, category: String) {
        currentCategory = category
        allChips.forEach { chip ->
            if (chip == button) {
                chip.setBackgroundResource(R.drawable.bg_chip_active)
                chip.setTextColor(android.graphics.Color.WHITE)
            } else {
                chip.setBackgroundResource(R.drawable.bg_chip)
                chip.setTextColor(android.graphics.Color.parseColor("#94A3B8"))
            }
        }
    }

    /**
     * Shows the spinner, then hands the category and its loader to fetchStreams on the main scope.
     */
    fun fetchAndShow(category: String, loader: suspend () -> List<MovieItem>) {
        showLoading()
        scope.launch { fetchStreams(this@MovieCatalogActivity, category, loader) }
    }

    fun searchMovies(query: String) {
        // Blank or whitespace-only queries return at once and change nothing on screen.
        if (query.isBlank()) return
        // When the search box holds text, this hides the resume row, since that row only shows for
        // Trending with an empty box.
        updateResumeSection()
        showLoading()
        scope.launch { SearchMoviesCoroutine(query) }
    }

    /**
     * Reads the watchlist from local storage on the calling thread; an empty list shows the error
     * panel with a hint instead of an empty grid.
     */
    fun showWatchlist() {
        val saved = watchlistStore.loadWatchlist()
        if (saved.isNotEmpty()) {
            adapter.setItems(saved)
            showContent()
        } else {
            showError("Your watchlist is empty.\nTap '+ Watchlist' on any title details to save it here.")
        }
    }

    fun updateResumeSection() {
        // A null text becomes "", and trimming makes a box holding only spaces count as empty.
        val query = etSearch.text?.toString()?.trim() ?: ""
        if (currentCategory == "Trending" && query.isEmpty()) {
            val resumeList = watchlistStore.loadResumeHistory()
            if (resumeList.isNotEmpty()) {
                resumeAdapter.items = resumeList
                // The whole list is replaced, so the adapter is told that every row may have
                // changed.
                resumeAdapter.notifyDataSetChanged()
                layoutResumeSection.visibility = View.VISIBLE
            } else {
                layoutResumeSection.visibility = View.GONE
            }
        } else {
            layoutResumeSection.visibility = View.GONE
        }
    }

    /**
     * Loading, content and error are mutually exclusive; each helper sets all three panels so no
     * earlier state stays visible.
     */
    fun showLoading() {
        pbLoading.visibility = View.VISIBLE
        rvMovies.visibility = View.GONE
        layoutError.visibility = View.GONE
    }

    fun showContent() {
        pbLoading.visibility = View.GONE
        rvMovies.visibility = View.VISIBLE
        layoutError.visibility = View.GONE
    }

    /**
     * Also used for messages that are not failures, such as the empty watchlist hint.
     */
    fun showError(message: String) {
        pbLoading.visibility = View.GONE
        rvMovies.visibility = View.GONE
        layoutError.visibility = View.VISIBLE
        tvErrorMessage.text = message
    }

    companion object {
        /**
         * Takes the activity as a parameter, so callers outside an instance can open the sheet for
         * any title.
         */
        fun showDetailSheet(activity: MovieCatalogActivity, movie: MovieItem) {
            // Returns without showing anything when the application is not a RemoteApp, because
            // the panel needs its apiClient.
            val app = activity.application as? com.selmelin.remote.RemoteApp ?: return
            val streamPanel = StreamPanel(
                context = activity,
                movie = movie,
                streamSource = app.apiClient,
                streamListener = com.selmelin.remote.hub.MediaHubService.serverRegistry,
                movieId = MediaHubUtils.getLocalIpAddress() ?: "127.0.0.1",
                onSelect = MovieClickHandler(activity, 0)
            )
            
            // Inflated with a null parent because the dialog becomes the parent once
            // setContentView attaches the view.
            val sheetView = LayoutInflater.from(streamPanel.context).inflate(R.layout.layout_bottom_sheet, null)
            streamPanel.dialog.setContentView(sheetView)
            
            // Expanded state with skipCollapsed makes the sheet open at full height and skip the
            // collapsed peek state when dragged down.
            val sheetBehavior = streamPanel.dialog.behavior
            sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            sheetBehavior.skipCollapsed = true
            
            val ivBackdrop = sheetView.findViewById<android.widget.ImageView>(R.id.sheetIvBackdrop)
            val ivPoster = sheetView.findViewById<android.widget.ImageView>(R.id.sheetIvPoster)
            val tvTitle = sheetView.findViewById<android.widget.TextView>(R.id.sheetTitle)
            val tvRating = sheetView.findViewById<android.widget.TextView>(R.id.sheetRating)
            val tvYear = sheetView.findViewById<android.widget.TextView>(R.id.sheetYear)
            val tvRuntime = sheetView.findViewById<android.widget.TextView>(R.id.sheetRuntime)
            val tvGenres = sheetView.findViewById<android.widget.TextView>(R.id.sheetGenres)
            val tvSynopsis = sheetView.findViewById<android.widget.TextView>(R.id.sheetSynopsis)
            val btnClose = sheetView.findViewById<ImageButton>(R.id.btnSheetClose)
            val layoutInfoView = sheetView.findViewById<LinearLayout>(R.id.layoutInfoView)
            val layoutRatingView = sheetView.findViewById<LinearLayout>(R.id.layoutRatingView)
            val layoutSeasonsTabs = sheetView.findViewById<LinearLayout>(R.id.layoutSeasonsTabs)
            val tvSectionTitle = sheetView.findViewById<android.widget.TextView>(R.id.sheetSectionTitle)
            val hsvSeasonsTabs = sheetView.findViewById<android.widget.HorizontalScrollView>(R.id.hsvSeasonsTabs)
            val layoutSeasonsTabsInner = sheetView.findViewById<LinearLayout>(R.id.layoutSeasonsTabsInner)
            val rvSeasons = sheetView.findViewById<RecyclerView>(R.id.rvSeasons)
            val btnTabArrows = sheetView.findViewById<Button>(R.id.btnTabArrows)
            val btnTabScroll = sheetView.findViewById<Button>(R.id.btnTabScroll)
            val tvTabsExplain = sheetView.findViewById<android.widget.TextView>(R.id.tvTabsExplain)
            val pbUrls = sheetView.findViewById<ProgressBar>(R.id.progressBarUrls)
            val hsvEpisodeStrip = sheetView.findViewById<android.widget.HorizontalScrollView>(R.id.hsvEpisodeStrip)
            val layoutEpisodesStrip = sheetView.findViewById<LinearLayout>(R.id.layoutEpisodesStrip)
            val rvUrls = sheetView.findViewById<RecyclerView>(R.id.recyclerView)
            val tvEpisodesSectionTitle = sheetView.findViewById<android.widget.TextView>(R.id.sheetEpisodesSectionTitle)

            // Watchlist init
            val btnAddWatchlist = sheetView.findViewById<Button>(R.id.btnAddWatchlist)
            // A shared mutable holder, so the click listener built below can read and flip the
            // same flag that sets the button's first label.
            val isInWatchlist = Ref.BooleanRef()
            // Reads the watchlist while holding the store's lock, so this read does not overlap
            // other code that locks the same store.
            synchronized(streamPanel.watchlistStore) {
                val saved = streamPanel.watchlistStore.loadWatchlist()
                // Membership is decided by id alone, so a saved copy with different details still
                // counts as the same title.
                isInWatchlist.element = saved.any { saved_item -> saved_item.id == streamPanel.movie.id }
            }
            StreamPanel.updateWatchlistButton(btnAddWatchlist, isInWatchlist.element)
            // Safe call leaves the button without a listener when the layout lacks it.
            btnAddWatchlist?.setOnClickListener(ClickActionListener(isInWatchlist, streamPanel, btnAddWatchlist, 12))

            tvTitle.text = streamPanel.movie.title
            // Shows a placeholder synopsis until the async loader below can replace it.
            tvSynopsis.text = streamPanel.movie.synopsis ?: "Loading synopsis..."
            tvYear.text = streamPanel.movie.year ?: ""
            // A blank or null rating shows "⭐ N/A"; "7.8" shows as "⭐ 7.8".
            tvRating.text = streamPanel.movie.rating?.takeIf { !it.isBlank() }?.let { "⭐ $it" } ?: "⭐ N/A"
            tvGenres.text = streamPanel.movie.genres.joinToString(", ")

            ImageLoader.loadImage(streamPanel.movie.posterUrl, ivPoster, R.drawable.ic_movie_placeholder)
            // Titles without a background image reuse the poster as backdrop.
            val backdropUrl = streamPanel.movie.backgroundUrl ?: streamPanel.movie.posterUrl
            ImageLoader.loadImage(backdropUrl, ivBackdrop)

            btnClose.setOnClickListener(ActionClickListener(4, streamPanel))

            btnTabArrows.setOnClickListener(ModeSwitchClickListener(streamPanel, btnTabArrows, btnTabScroll, tvTabsExplain, 0))

            btnTabScroll.setOnClickListener(ModeSwitchClickListener(streamPanel, btnTabScroll, btnTabArrows, tvTabsExplain, 1))

            // The stream-list adapter is created before the season adapter because
            // SelectionHandler and SeriesDetailsLoader both take it.
            val urlAdapter = MovieStreamAdapter(SwitchLambda(5, streamPanel), 1)
            rvUrls.layoutManager = LinearLayoutManager(streamPanel.context)
            rvUrls.adapter = urlAdapter

            val seasonAdapter = EpisodeListAdapter(SelectionHandler(streamPanel, tvSectionTitle, pbUrls, tvEpisodesSectionTitle, rvUrls, hsvEpisodeStrip, layoutEpisodesStrip, urlAdapter))
            rvSeasons.layoutManager = LinearLayoutManager(streamPanel.context, RecyclerView.HORIZONTAL, false)
            rvSeasons.adapter = seasonAdapter

            // Runs on the panel's own scope and fills synopsis, runtime, seasons and stream views
            // once the details arrive, after the sheet is already on screen.
            streamPanel.scope.launch(
                block = { SeriesDetailsLoader(
                    streamPanel, tvSynopsis, tvRuntime, ivBackdrop, layoutInfoView, layoutRatingView,
                    layoutSeasonsTabs, layoutSeasonsTabsInner, tvSectionTitle, seasonAdapter, pbUrls, tvEpisodesSectionTitle,
                    rvUrls, hsvEpisodeStrip, layoutEpisodesStrip, urlAdapter
                ).load() }
            )

            // Shown last, after every view is bound and listeners are attached, so the first frame
            // already holds the title's data.
            streamPanel.dialog.show()
        }
    }
}
