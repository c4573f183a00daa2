/*
 * Runs StreamsFetcher for the owner's catalog and current movie on the IO dispatcher and returns
 * its list of watch-provider items.
 */
package app.catalog.ui

import app.addon.parse.StreamsFetcher
import app.catalog.WatchProviderItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadMetaCoroutine(private val owner: StreamPanel) {
    suspend fun invoke(): List<WatchProviderItem> = withContext(Dispatchers.IO, StreamsFetcher(owner.catalog, owner.movie.id, owner.movie.type, null) as suspend CoroutineScope.() -> List<WatchProviderItem>)
}
