/*
 * Builds a StreamResolver from its own arguments plus the owning StreamPanel's streamSource,
 * resumeCache and releaseYear, and resolves it on the IO dispatcher; fetch throws
 * NullPointerException when mediaType or mediaId is null.
 */
package app.catalog.ui

import app.addon.parse.StreamResolver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the streams for a given title on the IO dispatcher
 * through a [StreamResolver].
 */
class EpisodeFetcher(
    private val owner: StreamPanel,
    private val mediaId: String?,
    private val mediaType: String?,
    private val season: Int?,
    private val episode: Int?
) {
    suspend fun fetch() = withContext(Dispatchers.IO) {
        // A new resolver is built on each call, so each fetch reads the panel's current values.
        StreamResolver(
            type = mediaType!!,
            season = season,
            episode = episode,
            id = mediaId!!,
            repository = owner.streamSource,
            parser = owner.resumeCache,
            tmdbId = owner.releaseYear
        ).resolve()
    }
}
