package app.catalog.ui

import app.catalog.CatalogStreamOption

/**
 * Passes the fixed values 8766 and 0L along with the panel's delivery mode, listener and movie id.
 */
internal suspend fun StreamPanel.StreamFetchCoroutine(stream: CatalogStreamOption, title: String, hostTag: String, streamList: List<CatalogStreamOption>): Result<Any?> =
    streamSource.playNativeStream(stream, title, deliveryMode, streamListener, movieId, 8766, 0L, hostTag, streamList)
