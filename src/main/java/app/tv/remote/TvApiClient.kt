package app.tv.remote

import android.util.Base64
import app.bridge.MultiHolder
import app.catalog.CatalogStreamOption
import app.utils.MediaHubUtils
import com.selmelin.remote.MainActivity
import com.selmelin.remote.model.MeshPeerInfo
import com.selmelin.remote.model.MeshStatus
import com.selmelin.remote.model.PendingMeshApproval
import com.selmelin.remote.model.PlaybackInfo
import com.selmelin.remote.network.security.LocalNetworkCrypto
import com.selmelin.remote.storage.AuthStore
import java.net.HttpURLConnection
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class TvApiClient(val authStore: AuthStore) {
    val logTag = "TvApiClient"
    /**
     * Volatile makes writes from tasks on the IO dispatcher visible to readers on other threads. A
     * read followed by a write is still not atomic.
     */
    @Volatile var playbackInfo: PlaybackInfo? = null

    @Volatile var lastUpdateMs: Long = 0L

    companion object {
        /**
         * System properties are process-wide. They are set once, when the companion initialises,
         * and affect every HttpURLConnection in the process, not just this client.
         */
        init {
            // Enable HTTP keep-alive with a pool of up to 10 connections.
            System.setProperty("http.keepAlive", "true")
            System.setProperty("http.maxConnections", "10")
        }

        const val NONE = 0
        /**
         * Returns null only for null input. A missing "peers" array gives an empty list, and
         * entries that are not JSON objects are skipped.
         */
        fun parseMeshStatus(json: JSONObject?): MeshStatus? {
            if (json == null) return null

            val peersArray = json.optJSONArray("peers")
            val peers = mutableListOf<MeshPeerInfo>()
            if (peersArray != null) {
                for (i in 0 until peersArray.length()) {
                    val obj = peersArray.optJSONObject(i) ?: continue
                    val domainsArray = obj.optJSONArray("customAllowedDomains")
                    val domains = mutableListOf<String>()
                    if (domainsArray != null) {
                        for (j in 0 until domainsArray.length()) {
                            // Domains are trimmed, and blank entries are dropped rather than
                            // stored as empty strings.
                            val d = domainsArray.optString(j, "").trim()
                            if (d.isNotBlank()) {
                                domains.add(d)
                            }
                        }
                    }
                    peers.add(
                        MeshPeerInfo(
                            publicKeyHex = obj.optString("publicKeyHex", ""),
                            friendlyName = obj.optString("friendlyName", "Device"),
                            virtualIp = obj.optString("virtualIp", "10.200.0.2"),
                            profile = obj.optString("profile", "OTT_ONLY"),
                            isPaused = obj.optBoolean("isPaused", false),
                            lastSeenMs = obj.optLong("lastSeenMs", 0L),
                            customAllowedDomains = domains,
                        ),
                    )
                }
            }

            val pendingApprovalObj = json.optJSONObject("pendingApproval")
            val pendingApproval = if (pendingApprovalObj != null) PendingMeshApproval(
                clientPubKeyHex = pendingApprovalObj.optString("clientPubKeyHex", ""),
                clientName = pendingApprovalObj.optString("clientName", "New Device"),
                virtualIp = pendingApprovalObj.optString("virtualIp", "10.200.0.2"),
                pin = pendingApprovalObj.optString("pin", ""),
                requestedAtMs = pendingApprovalObj.optLong("requestedAtMs", System.currentTimeMillis()),
            ) else null

            val isServer = json.optBoolean("isServerRunning", false)
            val isClient = json.optBoolean("isClientConnected", false)
            // An explicit "mode" wins. Otherwise it is derived from the flags, where the server
            // flag takes precedence over the client flag.
            val mode = json.optString("mode", if (isServer) "SERVER" else if (isClient) "CLIENT" else "OFF")

            val state = json.optString("clientConnectionState", "Disconnected")
            // has() is checked so that absent keys become null instead of optString's "" default.
            val connectedEndpoint = if (json.has("clientConnectedEndpoint")) json.optString("clientConnectedEndpoint") else null
            val virtualIp = if (json.has("clientVirtualIp")) json.optString("clientVirtualIp") else null
            val serverId = if (json.has("serverId")) json.optString("serverId") else null
            // A blank PIN is treated the same as an absent one.
            val activePin = if (json.has("activePin") && !json.optString("activePin").isNullOrBlank()) json.optString("activePin") else null
            val pinExpiresInSec = json.optLong("pinExpiresInSec", 0L)
            val publicEndpoint = if (json.has("publicEndpoint")) json.optString("publicEndpoint") else null
            val localEndpoint = if (json.has("localEndpoint")) json.optString("localEndpoint") else null
            val routerStatus = if (json.has("routerStatus")) json.optString("routerStatus") else null
            val lastPairedEndpoint = if (json.has("lastPairedEndpoint")) json.optString("lastPairedEndpoint") else null
            val hasSignaling = json.optBoolean("hasSignaling", false)
            val endpointPort = json.optInt("endpointPort", 51820)

            return MeshStatus(
                isServerRunning = isServer,
                isClientConnected = isClient,
                mode = mode,
                clientConnectionState = state,
                clientConnectedEndpoint = connectedEndpoint,
                clientVirtualIp = virtualIp,
                serverId = serverId,
                activePin = activePin,
                pinExpiresInSec = pinExpiresInSec,
                publicEndpoint = publicEndpoint,
                localEndpoint = localEndpoint,
                routerStatus = routerStatus,
                lastPairedEndpoint = lastPairedEndpoint,
                hasSignaling = hasSignaling,
                endpointPort = endpointPort,
                pendingApproval = pendingApproval,
                peers = peers,
            )
        }

        fun parsePlaybackInfo(json: JSONObject?): PlaybackInfo? {
            if (json == null) return null
            return PlaybackInfo(
                state = json.optString("state", "IDLE"),
                positionMs = json.optLong("positionMs", 0L),
                durationMs = json.optLong("durationMs", 0L),
                speed = json.optDouble("speed", 1.0).toFloat(),
                title = json.optString("title", ""),
                canSeek = json.optBoolean("canSeek", true),
                bufferedMs = json.optLong("bufferedMs", 0L),
                ramBufferMb = json.optInt("ramBufferMb", 0),
            )
        }

        fun findLocalSubnetPrefix(ctx: TvApiClient): String? {
            return try {
                val interfaces = NetworkInterface.getNetworkInterfaces()
                while (interfaces.hasMoreElements()) {
                    val iface = interfaces.nextElement()
                    if (iface.isLoopback || !iface.isUp) continue
                    val addresses = iface.inetAddresses
                    while (addresses.hasMoreElements()) {
                        val addr = addresses.nextElement()
                        if (addr is Inet4Address && !addr.isLoopbackAddress) {
                            val ip = addr.hostAddress
                            if (ip != null && (ip.startsWith("192.168.") || ip.startsWith("10.") || ip.startsWith("172."))) {
                                val lastDot = ip.lastIndexOf('.')
                                if (lastDot > 0) return ip.substring(0, lastDot + 1)
                            }
                        }
                    }
                }
                null
            } catch (_: Exception) {
                null
            }
        }
    }

    // Each request below runs its task on the IO dispatcher and returns the task's Result.

    suspend fun loadPlaybackInfo(): Result<PlaybackInfo?> =
        withContext(Dispatchers.IO, LoadPlaybackInfoTask(this))

    suspend fun sendPairingRequest(ip: String, pin: String, code: String): Result<JSONObject?> =
        withContext(Dispatchers.IO, SendPairingRequestTask(this, ip, pin, code))

    suspend fun sendSeekTo(baseUrl: String, value: Int?): Result<Unit> =
        withContext(Dispatchers.IO, SendSeekToTask(baseUrl, this, value))

    /**
     * The timeout is in milliseconds and applies separately to connecting and to each read. The
     * auth headers, including the one announcing that encrypted responses are accepted, are sent
     * only when a token exists. That matches readResponseBody, which can only decrypt while a
     * token is present.
     */
    fun openAuthorizedConnection(
        url: URL,
        method: String,
        timeout: Int,
    ): HttpURLConnection {
        val connection = (url.openConnection() as HttpURLConnection)
        connection.connectTimeout = timeout
        connection.readTimeout = timeout
        connection.requestMethod = method

        val authToken = authStore.getAuthToken()
        if (!authToken.isNullOrBlank()) {
            connection.setRequestProperty("Authorization", "Bearer $authToken")
            connection.setRequestProperty("X-SelmeLin-DeviceId", authStore.getDeviceId())
            connection.setRequestProperty("X-SelmeLin-Accept-Encrypted", "1")
        }

        // The license key is sent whether or not an auth token exists. A blank key counts as
        // absent.
        authStore.getSavedLicenseKey()?.takeIf { it.isNotBlank() }?.let { licenseKey ->
            connection.setRequestProperty("X-Remote-License-Key", licenseKey)
        }
        connection.setRequestProperty("Connection", "keep-alive")

        return connection
    }

    suspend fun fetchSubtitleTracks(): Result<Pair<String?, List<Pair<String, String>>>> =
        withContext(Dispatchers.IO, FetchSubtitleTracksTask(this))

    suspend fun selectPluginOverlay(pluginId: String?, pluginName: String?): Result<Unit> {
        // If both arguments are blank, the payload is null rather than an empty map, so the action
        // is sent with no parameters. The name travels under "title".
        val payload = LinkedHashMap<String, Any>().apply {
            if (!pluginId.isNullOrBlank()) {
                put("pluginId", pluginId)
            }
            if (!pluginName.isNullOrBlank()) {
                put("title", pluginName!!)
            }
        }.takeIf { it.isNotEmpty() }
        return sendRemoteAction("SELECT_PLUGIN_OVERLAY", payload)
    }

    suspend fun togglePluginOverlay(pluginId: String?, pluginName: String?): Result<Unit> {
        // This has the same payload rules as selectPluginOverlay, so the two actions accept
        // identical arguments.
        val payload = LinkedHashMap<String, Any>().apply {
            if (!pluginId.isNullOrBlank()) {
                put("pluginId", pluginId)
            }
            if (!pluginName.isNullOrBlank()) {
                put("title", pluginName)
            }
        }.takeIf { it.isNotEmpty() }
        return sendRemoteAction("TOGGLE_PLUGIN_OVERLAY", payload)
    }

    suspend fun sendRemoteAction(action: String, params: Map<String, Any>?): Result<Unit> =
        withContext(Dispatchers.IO, SendRemoteActionTask(this, action, params))

    suspend fun playNativeStream(
        streamOption: CatalogStreamOption,
        movieTitle: String,
        playbackMode: DeliveryMode,
        bridgeRelay: MultiHolder?,
        remoteHost: String?,
        remotePort: Int,
        position: Long,
        imdbId: String?,
        alternateCandidates: List<CatalogStreamOption>,
    ): Result<Unit> {
        // The URL is chosen in this order. An isVidy option uses its raw URL, even when that is
        // empty. MOBILE_CACHE goes through the relay only when a relay and a host are both
        // present. Everything else uses buildPlaybackUrl.
        val url = if (streamOption.isVidy()) {
            streamOption.url.orEmpty()
        } else if (playbackMode == DeliveryMode.MOBILE_CACHE && bridgeRelay != null && !remoteHost.isNullOrEmpty()) {
            MultiHolder.buildStreamUrl(bridgeRelay.createStreamId(streamOption), remotePort, remoteHost)
        } else {
            streamOption.buildPlaybackUrl()
        }

        val params = mutableMapOf<String, Any>(
            "url" to url,
            "title" to movieTitle,
            "position" to position,
        ).apply {
            if (!imdbId.isNullOrEmpty()) put("imdbId", imdbId)

            val infoHash = streamOption.infoHash
            if (!infoHash.isNullOrEmpty()) put("infoHash", infoHash)

            // Headers are sent as a JSON object serialised to a string, not as a nested object.
            if (streamOption.requestHeaders.isNotEmpty()) {
                val headersJson = if (streamOption.requestHeaders.isEmpty()) "" else JSONObject(streamOption.requestHeaders).toString()
                put("headers", headersJson)
            }

            // Current stream first, then alternates whose ids are not already listed.
            val backups = buildList {
                add(streamOption)
                alternateCandidates.forEach { s ->
                    if (s.id != streamOption.id && none { it.id == s.id }) add(s)
                }
            }
            // Size above 1 means at least one distinct alternate survived deduplication.
            if (backups.size > 1) {
                val urls = mutableListOf<String>()
                val titles = mutableListOf<String>()
                val hdrs = mutableListOf<String>()
                val headers = mutableListOf<String>()
                for (s in backups) {
                    // Each candidate follows the same URL rules as the primary stream, so all
                    // entries share one delivery path.
                    val sUrl = when {
                        s.isVidy() -> s.url.orEmpty()
                        playbackMode == DeliveryMode.MOBILE_CACHE && bridgeRelay != null && !remoteHost.isNullOrEmpty() -> {
                            MultiHolder.buildStreamUrl(bridgeRelay.createStreamId(s), remotePort, remoteHost)
                        }
                        else -> s.buildPlaybackUrl()
                    }
                    // A candidate with a blank URL is dropped from all four lists at once, which
                    // keeps index i aligned across them. For example, three backups with one blank
                    // URL give two entries in each list.
                    if (sUrl.isNotBlank()) {
                        urls.add(sUrl)
                        // A blank stream title falls back to the movie title, so every candidate
                        // has a displayable name.
                        titles.add(s.title.ifBlank { movieTitle })
                        hdrs.add(s.resolution)
                        // An empty string marks a candidate with no headers, which keeps its
                        // position in the list.
                        val sHeaders = if (s.requestHeaders.isEmpty()) "" else JSONObject(s.requestHeaders).toString()
                        headers.add(sHeaders)
                    }
                }
                // With fewer than two usable URLs, no candidate lists are sent at all.
                if (urls.size > 1) {
                    put("candidateUrls", urls)
                    put("candidateTitles", titles)
                    put("candidateHdrs", hdrs)
                    put("candidateHeaders", headers)
                }
            }
        }

        // Every key added above goes into one call. The receiver gets either all four candidate
        // lists or none of them.
        return sendRemoteAction("PLAY_NATIVE_STREAM", params)
    }

    suspend fun sendSelectTrack(index: Int, streamId: String): Result<Unit> =
        withContext(Dispatchers.IO, SendSelectTrackTask(index, this, streamId))

    suspend fun sendSubtitleSettings(visible: Int, backgroundColor: String, textColor: String, positionFormat: String): Result<Unit> =
        withContext(Dispatchers.IO, SendSubtitleSettingsTask(visible, this, backgroundColor, textColor, positionFormat))

    /**
     * Reads the body from inputStream for 2xx codes and from errorStream otherwise. The body is
     * decrypted only when the response carries X-SelmeLin-Encrypted set to "1".
     */
    fun readResponseBody(connection: HttpURLConnection): String {
        val responseCode = connection.responseCode
        val stream = if (responseCode in 200..299) connection.inputStream else connection.errorStream
        // errorStream can be null when there is no error body, which yields "". The check runs
        // before the encryption header is examined, so an empty encrypted response also returns
        // "".
        val encryptedText = stream?.use { it.readBytes() }?.toString(Charsets.UTF_8) ?: return ""
        val isEncrypted = connection.getHeaderField("X-SelmeLin-Encrypted") == "1"
        if (!isEncrypted) return encryptedText

        val ivBase64 = connection.getHeaderField("X-SelmeLin-IV")
        val authToken = authStore.getAuthToken()
        // If the body is marked encrypted but the IV or token is missing, this returns "" instead
        // of passing ciphertext to the caller as if it were plain text.
        if (ivBase64.isNullOrBlank() || authToken.isNullOrBlank()) return ""

        // This uses the same derivation as writeEncryptedBody, so requests and responses share one
        // key per auth token.
        val key = LocalNetworkCrypto.deriveSessionKey(authToken)

        val decrypted = if (ivBase64.isBlank() || encryptedText.isBlank()) null else try {
            val ivBytes = MediaHubUtils.decodeBase64(ivBase64)
            val ciphertextBytes = MediaHubUtils.decodeBase64(encryptedText)
            LocalNetworkCrypto.decrypt(ivBytes, ciphertextBytes, key).toString(Charsets.UTF_8)
        } catch (_: Exception) {
            null
        }
        // A body marked as encrypted that cannot be decrypted is discarded.
        return decrypted ?: ""
    }

    suspend fun fetchLicenseStatus(): Result<Map<String, Any?>> =
        withContext(Dispatchers.IO, FetchLicenseStatusTask(this))

    suspend fun fetchServerInfo(): Result<Map<String, Any?>> =
        withContext(Dispatchers.IO, FetchServerInfoTask(this))

    suspend fun addMeshPeer(port: Int, name: String, publicKeyHex: String, endpoint: String): Result<Any?> =
        withContext(Dispatchers.IO, AddMeshPeerTask(port, this, name, endpoint, publicKeyHex))

    suspend fun approveMeshPeer(publicKeyHex: String): Result<Any?> =
        withContext(Dispatchers.IO, ApproveMeshPeerTask(this, publicKeyHex))

    suspend fun approvePendingClient(clientPubKeyHex: String, pin: String): Result<Any?> =
        withContext(Dispatchers.IO, ApprovePendingClientTask(this, clientPubKeyHex, pin))

    suspend fun cancelPairing(requestId: String): Result<Any?> =
        withContext(Dispatchers.IO, CancelPairingTask(this, requestId))

    suspend fun checkConnection(): Result<Any?> =
        withContext(Dispatchers.IO, CheckConnectionTask(this))

    suspend fun clearCache(deep: Boolean): Result<Any?> =
        withContext(Dispatchers.IO, ClearCacheTask(this, deep))

    suspend fun disconnectMeshClient(): Result<Any?> =
        withContext(Dispatchers.IO, DisconnectMeshClientTask(this))

    suspend fun enqueueStreams(streams: List<*>): Result<Any?> =
        withContext(Dispatchers.IO, EnqueueStreamsTask(this, streams))

    suspend fun fetchCatalogPage(pluginId: String, cursor: String): Result<Any?> =
        withContext(Dispatchers.IO, FetchCatalogPageTask(this, pluginId, cursor))

    suspend fun fetchCatalog(pluginId: String, forceRefresh: Boolean): Result<Any?> =
        withContext(Dispatchers.IO, FetchCatalogTask(this, pluginId, forceRefresh))

    suspend fun fetchDeviceInfo(): Result<Any?> =
        withContext(Dispatchers.IO, FetchDeviceInfoTask(this))

    suspend fun fetchInstalledPlugins(): Result<Any?> =
        withContext(Dispatchers.IO, FetchInstalledPluginsTask(this))

    suspend fun fetchMeshStatus(): Result<Any?> =
        withContext(Dispatchers.IO, FetchMeshStatusTask(this))

    suspend fun fetchPendingApproval(): Result<Any?> =
        withContext(Dispatchers.IO, FetchPendingApprovalTask(this))

    suspend fun fetchPluginItems(pluginId: String, query: String, page: Int?, pageSize: Int?): Result<Any?> =
        withContext(Dispatchers.IO, FetchPluginItemsTask(this, pluginId, query, page, pageSize))

    suspend fun fetchRemoteConfig(activity: MainActivity): Result<Any?> =
        withContext(Dispatchers.IO, FetchRemoteConfigTask(this, activity))

    suspend fun fetchSettings(): Result<Any?> =
        withContext(Dispatchers.IO, FetchSettingsTask(this))

    suspend fun fetchStorageInfo(): Result<Any?> =
        withContext(Dispatchers.IO, FetchStorageInfoTask(this))

    suspend fun fetchStreamDetails(index: Int, streamId: String): Result<Any?> =
        withContext(Dispatchers.IO, FetchStreamDetailsTask(index, this, streamId))

    suspend fun fetchSystemInfo(): Result<Any?> =
        withContext(Dispatchers.IO, FetchSystemInfoTask(this))

    suspend fun fetchTvApps(): Result<Any?> =
        withContext(Dispatchers.IO, FetchTvAppsTask(this))

    suspend fun fetchVolume(): Result<Any?> =
        withContext(Dispatchers.IO, FetchVolumeTask(this))

    suspend fun generatePairingPin(): Result<Any?> =
        withContext(Dispatchers.IO, GeneratePairingPinTask(this))

    suspend fun getActivePlugins(): Result<Any?> =
        withContext(Dispatchers.IO, GetActivePluginsTask(this))

    suspend fun loadPluginDetails(pluginId: String): Result<Any?> =
        withContext(Dispatchers.IO, LoadPluginDetailsTask(this, pluginId))

    suspend fun moveSelection(step: Int, direction: String): Result<Any?> =
        withContext(Dispatchers.IO, MoveSelectionTask(step, this, direction))

    suspend fun navigateTo(index: Int, screen: String): Result<Any?> =
        withContext(Dispatchers.IO, NavigateToTask(index, this, screen))

    suspend fun openApp(packageName: String): Result<Any?> =
        withContext(Dispatchers.IO, OpenAppTask(this, packageName))

    suspend fun pairingStatus(): Result<Any?> =
        withContext(Dispatchers.IO, PairingStatusTask(this))

    suspend fun removeMeshPeer(publicKeyHex: String): Result<Any?> =
        withContext(Dispatchers.IO, RemoveMeshPeerTask(this, publicKeyHex))

    suspend fun searchCatalog(query: String): Result<Any?> =
        withContext(Dispatchers.IO, SearchCatalogTask(this, query))

    suspend fun setMeshMode(server: Boolean, client: Boolean): Result<Any?> =
        withContext(Dispatchers.IO, SetMeshModeTask(this, server, client))

    suspend fun setAppRules(apps: List<String>, profile: String): Result<Any?> =
        withContext(Dispatchers.IO, SetAppRulesTask(this, apps, profile))

    suspend fun setLanguage(language: String): Result<Any?> =
        withContext(Dispatchers.IO, SetLanguageTask(this, language))

    suspend fun setPeerName(publicKeyHex: String, name: String): Result<Any?> =
        withContext(Dispatchers.IO, SetPeerNameTask(this, publicKeyHex, name))

    suspend fun setMuted(muted: Boolean): Result<Any?> =
        withContext(Dispatchers.IO, SetMutedTask(this, muted))

    suspend fun setPeerProfile(publicKeyHex: String, profile: String): Result<Any?> =
        withContext(Dispatchers.IO, SetPeerProfileTask(this, publicKeyHex, profile))

    suspend fun setVolume(level: Int, source: String): Result<Any?> =
        withContext(Dispatchers.IO, SetVolumeTask(level, this, source))

    suspend fun startMeshClient(endpoint: String, port: Int, serverId: String, pin: String, keepaliveSec: Int): Any? =
        withContext(Dispatchers.IO, StartMeshClientTask(endpoint, port, serverId, this, pin, keepaliveSec))

    suspend fun startMeshServer(enabled: Boolean?): Result<Any?> =
        withContext(Dispatchers.IO, StartMeshServerTask(this, enabled))

    suspend fun switchProfile(profile: String): Result<Any?> =
        withContext(Dispatchers.IO, SwitchProfileTask(this, profile))

    suspend fun syncPlugin(pluginId: String, force: Boolean): Result<Any?> =
        withContext(Dispatchers.IO, SyncPluginTask(this, pluginId, force))

    suspend fun updateAutoConnect(enabled: Boolean?): Result<Any?> =
        withContext(Dispatchers.IO, UpdateAutoConnectTask(this, enabled))

    suspend fun updateCustomDomains(publicKeyHex: String, domains: String): Result<Any?> =
        withContext(Dispatchers.IO, UpdateCustomDomainsTask(this, publicKeyHex, domains))

    suspend fun updatePlugin(pluginId: String): Result<Any?> =
        withContext(Dispatchers.IO, UpdatePluginTask(this, pluginId))

    suspend fun validateLicense(licenseKey: String): Result<Any?> =
        withContext(Dispatchers.IO, ValidateLicenseTask(this, licenseKey))

    suspend fun verifyPairing(port: Int, serverId: String, pin: String, publicKeyHex: String): Result<Any?> =
        withContext(Dispatchers.IO, VerifyPairingTask(port, this, serverId, pin, publicKeyHex))

    /**
     * Request properties must be set before outputStream is opened, because opening it commits the
     * headers. In the encrypted branch all three headers are set first. Without an auth token
     * there is no session key, so the body goes out as plain text and without the encryption
     * header.
     */
    fun writeEncryptedBody(connection: HttpURLConnection, plaintext: String) {
        // HttpURLConnection only hands out outputStream once doOutput is true, so this has to come
        // before either write branch.
        connection.doOutput = true
        val authToken = authStore.getAuthToken()
        val sessionKey = if (!authToken.isNullOrBlank()) {
            LocalNetworkCrypto.deriveSessionKey(authToken)
        } else {
            null
        }

        if (sessionKey != null) {
            // Encrypt the body with the session key derived from the auth token.
            val encryptedPayload = LocalNetworkCrypto.encrypt(
                plaintext.toByteArray(Charsets.UTF_8),
                sessionKey,
            )
            // The JDK basic encoder also emits no line breaks, so both branches produce the same
            // text that NO_WRAP would give.
            val ciphertextBase64 = try {
                Base64.encodeToString(encryptedPayload.ciphertext, Base64.NO_WRAP)
            } catch (e: Throwable) {
                // Fall back to the JDK encoder.
                java.util.Base64.getEncoder().encodeToString(encryptedPayload.ciphertext)
            }
            val ivBase64 = try {
                Base64.encodeToString(encryptedPayload.iv, Base64.NO_WRAP)
            } catch (e: Throwable) {
                java.util.Base64.getEncoder().encodeToString(encryptedPayload.iv)
            }

            // The body holds only base64 ciphertext. The IV travels separately in this header, and
            // the receiver needs both together with the same token-derived key.
            connection.setRequestProperty("X-SelmeLin-Encrypted", "1")
            connection.setRequestProperty("X-SelmeLin-DeviceId", authStore.getDeviceId())
            connection.setRequestProperty("X-SelmeLin-IV", ivBase64)
            connection.outputStream.use { output ->

                output.write(ciphertextBase64.toByteArray(Charsets.UTF_8))
            }
        } else {
            // No auth token: send the body as plain text.
            connection.outputStream.use { output ->

                output.write(plaintext.toByteArray(Charsets.UTF_8))
            }
        }
    }
}
