/*
 * Runs MetaLoader's join for the owner's catalog and current movie on the IO dispatcher, returning
 * the loaded item or null.
 */
package app.catalog.ui

import app.addon.parse.MetaLoader
import app.catalog.MovieItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadCatalogCoroutine(private val owner: StreamPanel) {
    suspend fun invoke(): MovieItem? = withContext(Dispatchers.IO) { with(MetaLoader(owner.catalog, owner.movie.type, owner.movie.id)) { join() } }
}
