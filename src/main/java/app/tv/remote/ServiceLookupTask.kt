package app.tv.remote

import android.content.Context
import app.remote.ui.DevicePairingHandler
import kotlin.jvm.internal.Ref

/**
 * Starts a [TvDiscoverer] and blocks the calling thread until
 * [DevicePairingHandler] stores a result or 3 seconds elapse,
 * whichever comes first, then stops discovery.
 */
internal class ServiceLookupTask(
    private val context: Context,
    private val discoverer: TvApiClient,
    private val serviceType: String?,
    private val queryName: String?,
) {
    fun lookup(): DiscoveredTv? {
        val result = Ref.ObjectRef<DiscoveredTv?>()
        val discovery = TvDiscoverer(context)
        val lock = Object()

        discovery.startDiscovery(null, DevicePairingHandler(result, serviceType, lock, discoverer, queryName, 1))

        synchronized(lock) {
            // Checked under [lock], so a result stored before this point skips the wait.
            if (result.element == null) {
                // wait may return early on a spurious wakeup or an interrupt; the result is read
                // afterwards anyway.
                try { lock.wait(3000L) } catch (_: Exception) {}
            }
        }
        // Discovery is stopped whether or not a result arrived.
        discovery.stopDiscovery()
        return result.element
    }
}
