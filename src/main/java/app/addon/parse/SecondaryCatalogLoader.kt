/*
 * Loads a catalog list by running TopSeriesFetcher, built with a null second argument, as the
 * withContext block on the IO dispatcher.
 */
package app.addon.parse

import app.catalog.MovieItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SecondaryCatalogLoader(
    private val repository: AddonResponseParser
) {
    suspend fun load(): List<MovieItem> = withContext(Dispatchers.IO, TopSeriesFetcher(repository, null) as suspend CoroutineScope.() -> List<MovieItem>)
}
