/*
 * Fetches movies and series for one item id concurrently and merges them into one list with
 * duplicate ids removed.
 */
package app.addon.parse

import app.catalog.MovieItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class CombinedMetaLoader(private val owner: AddonResponseParser, private val itemId: String) {
    suspend fun load(): List<MovieItem> = coroutineScope {
        // Both fetches start before either is awaited, and inside coroutineScope a failure in one
        // cancels the other.
        val moviesDeferred = async(block = GenreMoviesFetcher(owner, itemId, null) as suspend CoroutineScope.() -> List<MovieItem>)
        val seriesDeferred = async(block = GenreSeriesFetcher(owner, itemId, null) as suspend CoroutineScope.() -> List<MovieItem>)
        val movies = moviesDeferred.await()
        val series = seriesDeferred.await()
        // Interleave both lists, then keep the first item for each id.
        val combined = ArrayList<MovieItem>()
        // Example: movies [m1, m2] and series [s1, m1] give m1, s1, m2, m1, which reduces to m1,
        // s1, m2.
        for (index in 0 until maxOf(movies.size, series.size)) {
            if (index < movies.size) combined.add(movies[index])
            if (index < series.size) combined.add(series[index])
        }
        combined.distinctBy { it.id }
    }
}
