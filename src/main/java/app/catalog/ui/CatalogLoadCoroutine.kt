/*
 * Runs the catalog page loader's searchAll for the query on an IO thread and returns the matching
 * movies.
 */
package app.catalog.ui

import app.addon.parse.searchAll
import app.catalog.MovieItem
import com.selmelin.remote.catalog.MovieCatalogActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MovieCatalogActivity.CatalogLoadCoroutine(query: String): List<MovieItem> =
    withContext(Dispatchers.IO) { pageLoader.searchAll(query) }
