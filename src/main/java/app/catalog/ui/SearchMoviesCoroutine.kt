/*
 * Loads catalog results off the main thread, then fills the adapter and shows content, or shows a
 * not-found error when nothing came back.
 */
package app.catalog.ui

import com.selmelin.remote.catalog.MovieCatalogActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MovieCatalogActivity.SearchMoviesCoroutine(query: String) {
    val results = withContext(Dispatchers.IO) { CatalogLoadCoroutine(query) }
    if (results.isNotEmpty()) {
        adapter.setItems(results)
        showContent()
    } else {
        showError("No movies or series found for '" + query + "'.")
    }
}
