/*
 * Loads search results for the query by running SearchSeriesFetcher, built with a null third
 * argument, as the withContext block on the IO dispatcher.
 */
package app.addon.parse

import app.catalog.MovieItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CatalogSearchLoader(
    private val repository: AddonResponseParser,
    private val query: String
) {
    suspend fun load(): List<MovieItem> = withContext(Dispatchers.IO, SearchSeriesFetcher(repository, query, null) as suspend CoroutineScope.() -> List<MovieItem>)
}
