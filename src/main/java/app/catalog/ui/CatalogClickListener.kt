package app.catalog.ui

import android.view.View
import com.selmelin.remote.catalog.MovieCatalogActivity

/**
 * The catalog screen's buttons, by kind: 0 back; 1-5 the genre chips (Action, Sci-Fi, Drama,
 * Comedy, Animation); 6 retry; 7 clear the "continue watching" row; 8 clear the search box;
 * 9-13 the category chips (Trending, Movies, Series, Anime, Watchlist).
 */
class CatalogClickListener(private val activity: MovieCatalogActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        with(activity) {
            when (kind) {
                0 -> finish()
                1 -> selectChip(chipAction, "Action")
                2 -> selectChip(chipSciFi, "Sci-Fi")
                3 -> selectChip(chipDrama, "Drama")
                4 -> selectChip(chipComedy, "Comedy")
                5 -> selectChip(chipAnimation, "Animation")
                6 -> {}
                7 -> {
                    synchronized(watchlistStore) { watchlistStore.saveResumeHistory(emptyList()) }
                    updateResumeSection()
                    return
                }
                // The search box's watcher then shows the current category again.
                8 -> {
                    etSearch.setText("")
                    return
                }
                9 -> selectChip(chipTrending, "Trending")
                10 -> selectChip(chipMovies, "Movies")
                11 -> selectChip(chipSeries, "Series")
                12 -> selectChip(chipAnime, "Anime")
                13 -> selectChip(chipWatchlist, "Watchlist")
                else -> return
            }
            if (kind != 0) loadCategory()
        }
    }
}
