/*
 * Waits half a second, then runs the activity's movie search for the query.
 */
package app.catalog.ui

import com.selmelin.remote.catalog.MovieCatalogActivity
import kotlinx.coroutines.delay

internal suspend fun MovieCatalogActivity.DelayedStatusCoroutine(query: String) {
    delay(500L)
    searchMovies(query)
}
