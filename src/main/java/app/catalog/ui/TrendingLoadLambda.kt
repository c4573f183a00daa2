/*
 * Loads the combined catalog, keeps a non-empty result in activity.items and shows it only while
 * Trending is still selected with an empty search; an empty result leaves the old items in place.
 */
package app.catalog.ui

import com.selmelin.remote.catalog.MovieCatalogActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun trendingLoad(activity: MovieCatalogActivity) {
    val catalogs = withContext(Dispatchers.IO) { fetchCatalog(activity) }
    if (catalogs.isNotEmpty()) {
        activity.items = catalogs
        if (activity.currentCategory == "Trending" && activity.etSearch.text.isNullOrBlank()) {
            activity.adapter.setItems(catalogs)
            activity.showContent()
        }
    } else if (activity.currentCategory == "Trending" && activity.etSearch.text.isNullOrBlank()) {
        activity.showError("Unable to fetch media catalog. Check network connection.")
    }
}
