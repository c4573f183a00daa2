/*
 * Starts the chosen stream on the TV. In cache mode it first starts the hub and, for streamable
 * options, the proxy server, then requests playback with up to two backups. Success saves resume
 * history, confirms, reports the selection and closes the dialog; failure shows the error.
 */
package app.catalog.ui

import android.widget.Toast
import app.catalog.CatalogStreamOption
import app.catalog.ResumeItem
import app.tv.remote.DeliveryMode
import app.utils.MediaHubUtils
import com.selmelin.remote.hub.MediaHubService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun StreamPanel.StartTvStreamCoroutine(stream: CatalogStreamOption, title: String, extra: String) {
    if (deliveryMode == DeliveryMode.MOBILE_CACHE) {
        MediaHubUtils.startMediaHubService(context)
        if (stream.isStreamable()) {
            withContext(Dispatchers.IO) { ProxyServerStartCoroutine() }
        }
    }

    // Backups are drawn from the filtered list when it has entries, otherwise from all streams.
    val currentList = if (filteredStreams.isNotEmpty()) filteredStreams else allStreams
    val backups = ArrayList<CatalogStreamOption>()
    for (s in currentList) {
        if (s.id != stream.id && !s.buildPlaybackUrl().isBlank()) {
            backups.add(s)
        }
    }
    // Only the first two survivors in list order are passed on; e.g. five options minus the chosen
    // one and one with a blank URL leave three, and the third is dropped.
    val filteredBackups = backups.take(2)

    val result = withContext(Dispatchers.IO) { StreamFetchCoroutine(stream, title, extra, filteredBackups) }
    if (result.isSuccess) {
        val store = watchlistStore
        val item = ResumeItem(movie, stream, System.currentTimeMillis(), movieInfo)
        // Move this entry to the front of the resume history, keeping at most 20 entries
        synchronized(store) {
            val items = store.loadResumeHistory().toMutableList()
            // Any older entry for the same movie is dropped first, so each movie appears once.
            items.removeAll { existing -> existing.movie == item.movie }
            items.add(0, item)
            if (items.size > 20) {
                store.saveResumeHistory(items.take(20))
            } else {
                store.saveResumeHistory(items)
            }
        }
        Toast.makeText(context, "Playing '" + title + "' on TV", Toast.LENGTH_SHORT).show()
        onSelect(stream)
        dialog.dismiss()
    } else {
        val err = result.exceptionOrNull()
        Toast.makeText(context, "Failed to start TV stream: " + err?.message, Toast.LENGTH_LONG).show()
    }
}
