/*
 * Finds the paired TV by trying cheap checks before wider searches and returns the first address
 * that answers. The stored server id, IP, port and token are read once from authStore and passed
 * to every probe. The last-known address is tried first in every case. After that, a real device
 * tries NSD lookup and then a subnet scan, while an emulator tries two fixed local addresses on
 * port 8765.
 */
package app.tv.remote

import android.content.Context
import android.util.Log
import app.utils.MediaHubUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun TvApiClient.findPairedTv(context: Context): Result<DiscoveredTv> {
    // Try last known IP first
    val targetServerId = authStore.pairedTvServerId
    val lastIp = authStore.pairedTvIp
    val lastPort = authStore.pairedTvPort
    val currentToken = authStore.authToken

    Log.i(logTag, "Attempting to locate paired TV (targetServerId=$targetServerId, lastKnownIp=$lastIp)")

    // 1. Verify last-known IP
    if (!lastIp.isNullOrBlank()) {
        // A non-null result is taken as the paired TV being found, and the 3500 ms timeout keeps
        // this first check short before the slower discovery steps.
        val verified = sendMediaUrl(
            ip = lastIp,
            port = lastPort,
            targetServerId = targetServerId,
            token = currentToken,
            timeoutMs = 3500
        )
        if (verified != null) {
            Log.i(logTag, "Paired TV verified on last known IP: $lastIp")
            return Result.success(verified)
        }
    }

    if (!MediaHubUtils.isEmulator()) {
        // Both searches block, so they run on Dispatchers.IO. this@findPairedTv passes the client,
        // because inside withContext a bare this is the CoroutineScope.
        val mdnsTv = withContext(Dispatchers.IO) {
            ServiceLookupTask(context, this@findPairedTv, targetServerId, currentToken).lookup()
        }
        if (mdnsTv != null) {
            Log.i(logTag, "Paired TV discovered via NSD: ${mdnsTv.host}:${mdnsTv.port}")
            return Result.success(mdnsTv)
        }

        val scannedTv = withContext(Dispatchers.IO) {
            throttledScanTask(this@findPairedTv, targetServerId, currentToken)
        }
        if (scannedTv != null) {
            Log.i(logTag, "Paired TV discovered via subnet probe: ${scannedTv.host}:${scannedTv.port}")
            return Result.success(scannedTv)
        }
        
        return Result.failure(Exception("SelmeLin TV could not be found on the network"))
    } else {
        listOf("127.0.0.1", "10.0.2.2").forEach { localIp ->
            if (localIp != lastIp) {
                val verified = sendMediaUrl(
                    ip = localIp,
                    port = 8765,
                    targetServerId = targetServerId,
                    token = currentToken,
                    timeoutMs = 800
                )
                if (verified != null) {
                    Log.i(logTag, "Paired TV verified on emulator bridge $localIp:8765")
                    return Result.success(verified)
                }
            }
        }
    }

    // This is reached only on an emulator, after both bridge addresses return null.
    return Result.failure(Exception("SelmeLin TV could not be found on emulator bridge"))
}
