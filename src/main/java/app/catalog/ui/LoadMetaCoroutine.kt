package app.catalog.ui

import app.addon.parse.StreamsFetcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadMetaCoroutine(private val owner: StreamPanel) {
    /**
     * StreamsFetcher takes the id before the type, unlike MetaLoader.
     */
    suspend fun run(): Any = withContext(Dispatchers.IO) { StreamsFetcher(owner.catalog, owner.movie.id, owner.movie.type) }
}
