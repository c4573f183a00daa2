package app.catalog.ui

import android.content.Context
import app.catalog.CatalogStreamOption

/**
 * Passes the hub's port (server_port, 8766 by default) and 0L along with the panel's delivery mode, listener and movie id.
 */
internal suspend fun StreamPanel.StreamFetchCoroutine(stream: CatalogStreamOption, title: String, hostTag: String, streamList: List<CatalogStreamOption>): Result<Any?> =
    streamSource.playNativeStream(stream, title, deliveryMode, streamListener, movieId, hubPort(context), 0L, hostTag, streamList)

/** The port the media hub serves /proxy/stream on (MediaHubStartLambda reads the same setting). */
private fun hubPort(context: Context) = context.getSharedPreferences("selmelin_media_hub", Context.MODE_PRIVATE).getInt("server_port", 8766)
