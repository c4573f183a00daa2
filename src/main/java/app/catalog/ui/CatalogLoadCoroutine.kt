package app.catalog.ui

import com.selmelin.remote.catalog.MovieCatalogActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs pageLoader.searchAll on the IO dispatcher, away from the calling thread.
 */
internal suspend fun MovieCatalogActivity.CatalogLoadCoroutine(query: String): java.util.ArrayList<AddonSearchResult> =
    withContext(Dispatchers.IO) { pageLoader.searchAll(query) }
