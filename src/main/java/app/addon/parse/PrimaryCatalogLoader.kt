/*
 * Loads a catalog list by running TopMoviesFetcher, built with a null second argument, as the
 * withContext block on the IO dispatcher.
 */
package app.addon.parse

import app.catalog.MovieItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PrimaryCatalogLoader(
    private val repository: AddonResponseParser
) {
    suspend fun load(): List<MovieItem> = withContext(Dispatchers.IO, TopMoviesFetcher(repository, null) as suspend CoroutineScope.() -> List<MovieItem>)
}
