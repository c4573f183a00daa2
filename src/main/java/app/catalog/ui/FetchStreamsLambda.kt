/*
 * Runs a supplied loader on the IO dispatcher, then shows its items in the activity's list, or an
 * error naming the category, only while that category is still selected and the search box is
 * empty.
 */
package app.catalog.ui

import app.catalog.MovieItem
import com.selmelin.remote.catalog.MovieCatalogActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchStreams(activity: MovieCatalogActivity, category: String, streamFetcher: suspend () -> List<MovieItem>) {
    val catalogs = withContext(Dispatchers.IO) { streamFetcher.invoke() }
    if (catalogs.isNotEmpty()) {
        if (activity.currentCategory == category && activity.etSearch.text.isNullOrBlank()) {
            activity.adapter.setItems(catalogs)
            activity.showContent()
        }
    } else if (activity.currentCategory == category && activity.etSearch.text.isNullOrBlank()) {
        activity.showError("Unable to fetch $category. Check network connection.")
    }
}
