/*
 * Fetches animation series and movies concurrently and merges them the same way, except that
 * series come first at each position.
 */
package app.addon.parse

import app.catalog.MovieItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class CombinedStreamsLoader(private val owner: AddonResponseParser) {
    suspend fun load(): List<MovieItem> = coroutineScope {
        val seriesDeferred = async(block = AnimationSeriesFetcher(owner, null) as suspend CoroutineScope.() -> List<MovieItem>)
        val moviesDeferred = async(block = AnimationMoviesFetcher(owner, null) as suspend CoroutineScope.() -> List<MovieItem>)
        val series = seriesDeferred.await()
        val movies = moviesDeferred.await()
        // Interleave both lists, then keep the first item for each id.
        val combined = ArrayList<MovieItem>()
        // Example: series [s1, s2, s3] and movies [m1] give s1, m1, s2, s3. An id found at the
        // same position in both lists keeps the series item.
        for (index in 0 until maxOf(series.size, movies.size)) {
            if (index < series.size) combined.add(series[index])
            if (index < movies.size) combined.add(movies[index])
        }
        combined.distinctBy { it.id }
    }
}
