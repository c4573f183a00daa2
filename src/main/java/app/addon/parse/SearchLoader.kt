/*
 * Runs the two search loaders concurrently for one query, then merges their results into a single
 * list without repeated ids, with titles containing the query ranked first.
 */
package app.addon.parse

import app.catalog.MovieItem
import java.util.Locale
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class SearchLoader(
    private val repository: AddonResponseParser,
    private val query: String
) {
    suspend fun join(): List<MovieItem> = coroutineScope {
        // A blank query returns an empty list before either loader starts.
        if (query.isBlank()) return@coroutineScope emptyList()

        val moviesDeferred = async { MetaSearchLoader(repository, query).load() }
        val seriesDeferred = async { CatalogSearchLoader(repository, query).load() }

        val movies = moviesDeferred.await()
        val series = seriesDeferred.await()

        val lowerQuery = query.trim().lowercase(Locale.ROOT)
        val exactMatches = mutableListOf<MovieItem>()
        val others = mutableListOf<MovieItem>()
        val seenIds = mutableSetOf<String>()

        val maxSize = maxOf(movies.size, series.size)
        // At each index the series-loader item goes before the movie-loader item, so ids are
        // claimed in that alternating order.
        for (idx in 0 until maxSize) {
            if (idx < series.size) {
                val item = series[idx]
                if (seenIds.add(item.id)) {
                    // Matching is by substring, not equality: the query " Dark " becomes "dark",
                    // so "The Dark Knight" counts as a match.
                    if (item.title.trim().lowercase(Locale.ROOT).contains(lowerQuery)) exactMatches.add(item) else others.add(item)
                }
            }
            if (idx < movies.size) {
                val item = movies[idx]
                if (seenIds.add(item.id)) {
                    if (item.title.trim().lowercase(Locale.ROOT).contains(lowerQuery)) exactMatches.add(item) else others.add(item)
                }
            }
        }

        // Titles containing the query are placed before all other results.
        exactMatches + others
    }
}
