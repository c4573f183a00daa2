/*
 * Loads the combined meta for the activity's current category on the IO dispatcher, reading the
 * category before the switch so the request uses its value at call time.
 */
package app.catalog.ui

import app.addon.parse.loadCombinedMeta
import app.catalog.MovieItem
import com.selmelin.remote.catalog.MovieCatalogActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun resumeLoad(activity: MovieCatalogActivity): List<MovieItem> {
    val registry = activity.pageLoader
    val category = activity.currentCategory
    return withContext(Dispatchers.IO) {
        registry.loadCombinedMeta(category)
    }
}
