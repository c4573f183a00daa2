/*
 * Loads the primary and secondary catalogs concurrently as async children of the receiver
 * CoroutineScope, waits for both, then merges them into one list.
 */
package app.addon.parse

import app.catalog.MovieItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class CombinedCatalogLoader(
    private val repository: AddonResponseParser
) {
    suspend fun CoroutineScope.join(): List<MovieItem> {
        val topMoviesDeferred = async { PrimaryCatalogLoader(repository).load() }
        val topSeriesDeferred = async { SecondaryCatalogLoader(repository).load() }

        val topMovies = topMoviesDeferred.await()
        val topSeries = topSeriesDeferred.await()

        // Interleave both lists, then drop repeated ids
        val merged = mutableListOf<MovieItem>()
        val maxSize = maxOf(topMovies.size, topSeries.size)

        // For lists A0, A1, A2 and B0 the result is A0, B0, A1, A2; an id that appears again later
        // keeps only its first position.
        for (idx in 0 until maxSize) {
            if (idx < topMovies.size) merged.add(topMovies[idx])
            if (idx < topSeries.size) merged.add(topSeries[idx])
        }

        return merged.distinctBy { item -> item.id }
    }
}
