/*
 * Returns the service's current media item list, cast to a List.
 */
package app.media

import com.selmelin.remote.hub.MediaHubService

object MediaListSupplier : () -> Any? {
    override operator fun invoke(): Any = MediaHubService.mediaItemsState.value as List<*>
}
