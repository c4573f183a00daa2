/*
 * Fetches the top movies through the activity's pageLoader, running the call on the IO dispatcher
 * so the caller's thread is not blocked.
 */
package app.catalog.ui

import app.addon.parse.fetchTopMovies
import app.catalog.MovieItem
import com.selmelin.remote.catalog.MovieCatalogActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun catalogRefresh(activity: MovieCatalogActivity): List<MovieItem> {
    val php = activity.pageLoader
    return withContext(Dispatchers.IO) {
        php.fetchTopMovies()
    }
}
