/*
 * Loads the combined catalog through the activity's pageLoader on the IO dispatcher; trendingLoad
 * is one caller that stores and shows this result.
 */
package app.catalog.ui

import app.addon.parse.loadCombinedCatalog
import app.catalog.MovieItem
import com.selmelin.remote.catalog.MovieCatalogActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchCatalog(activity: MovieCatalogActivity): List<MovieItem> {
    val php = activity.pageLoader
    return withContext(Dispatchers.IO) {
        php.loadCombinedCatalog()
    }
}
