/*
 * Talks to a TV-side HTTP server on behalf of a phone remote: many suspend wrappers pass this
 * client to request objects or members, mostly on Dispatchers.IO, while the companion turns
 * mesh-status and playback JSON into model objects and finds the local IPv4 subnet prefix. A
 * request's connection comes from openAuthorizedConnection, which adds bearer-token, device-id and
 * license-key headers from the shared AuthStore. writeEncryptedBody then sends the body, encrypted
 * with a session key derived from that token, and readResponseBody reads the reply and decrypts it
 * when the server marks it encrypted. The writer must run before the reader, because reading the
 * response code sends the request. playNativeStream builds a play payload with fallback candidate
 * streams, and top-level helpers build URLs, failed Results and maps.
 */
package app.tv.remote

import android.content.Context
import android.util.Base64
import app.bridge.MultiHolder
import app.catalog.CatalogStreamOption
import app.utils.MediaHubUtils
import app.tvinput.RemoteTvInput
import app.adb.TvProcessItem
import com.selmelin.remote.model.DnsRulesResponse
import com.selmelin.remote.model.MeshPeerInfo
import com.selmelin.remote.model.MeshStatus
import com.selmelin.remote.model.PendingMeshApproval
import com.selmelin.remote.model.PlaybackInfo
import com.selmelin.remote.model.RemotePluginItem
import com.selmelin.remote.model.StandbyReportResponse
import com.selmelin.remote.model.TvAppItem
import com.selmelin.remote.model.TvInfo
import com.selmelin.remote.model.TvStatus
import com.selmelin.remote.network.security.LocalNetworkCrypto
import com.selmelin.remote.storage.AuthStore
import java.net.HttpURLConnection
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Request objects receive this instance and rely on authStore through it. Every authenticated
 * header and encryption key is derived from whatever token the store holds at the moment of the
 * call.
 */
class TvApiClient(val authStore: AuthStore) {
    val logTag = "TvApiClient"
    @Volatile var playbackInfo: PlaybackInfo? = null

    @Volatile var lastUpdateMs: Long = 0L

    companion object {
        /**
         * Runs once, when the class is first initialized. System properties are process-wide, so
         * the setting reaches every HttpURLConnection in the app, not just this client's.
         */
        init {
            // Enable HTTP keep-alive with a pool of up to 10 connections.
            System.setProperty("http.keepAlive", "true")
            System.setProperty("http.maxConnections", "10")
        }

        const val NONE = 0
        /**
         * Returns null only for a null input. Every missing field falls back to a default, so a
         * partial server reply still yields a complete MeshStatus.
         */
        fun parseMeshStatus(json: JSONObject?): MeshStatus? {
            if (json == null) return null

            // A missing peers array gives an empty list rather than null.
            val peersArray = json.optJSONArray("peers")
            val peers = mutableListOf<MeshPeerInfo>()
            if (peersArray != null) {
                for (i in 0 until peersArray.length()) {
                    // An array entry that is not a JSON object is skipped instead of failing the
                    // whole parse.
                    val obj = peersArray.optJSONObject(i) ?: continue
                    val domainsArray = obj.optJSONArray("customAllowedDomains")
                    val domains = mutableListOf<String>()
                    if (domainsArray != null) {
                        for (j in 0 until domainsArray.length()) {
                            // Domains are trimmed and blank ones dropped, so ["  a.com ", ""]
                            // becomes ["a.com"].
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
            // A pendingApproval object present without requestedAtMs is stamped with the current
            // time at parse.
            val pendingApproval = if (pendingApprovalObj != null) PendingMeshApproval(
                clientPubKeyHex = pendingApprovalObj.optString("clientPubKeyHex", ""),
                clientName = pendingApprovalObj.optString("clientName", "New Device"),
                virtualIp = pendingApprovalObj.optString("virtualIp", "10.200.0.2"),
                pin = pendingApprovalObj.optString("pin", ""),
                requestedAtMs = pendingApprovalObj.optLong("requestedAtMs", System.currentTimeMillis()),
            ) else null

            val isServer = json.optBoolean("isServerRunning", false)
            val isClient = json.optBoolean("isClientConnected", false)
            // The server's mode wins when it is present. Otherwise it is derived with server
            // taking precedence: isServerRunning false and isClientConnected true gives "CLIENT",
            // and both true gives "SERVER".
            val mode = json.optString("mode", if (isServer) "SERVER" else if (isClient) "CLIENT" else "OFF")

            val state = json.optString("clientConnectionState", "Disconnected")
            // The has() checks keep an absent key as null instead of an empty string, so callers
            // can tell "not reported" from a reported value.
            val connectedEndpoint = if (json.has("clientConnectedEndpoint")) json.optString("clientConnectedEndpoint") else null
            val virtualIp = if (json.has("clientVirtualIp")) json.optString("clientVirtualIp") else null
            val serverId = if (json.has("serverId")) json.optString("serverId") else null
            // A present but blank activePin is also treated as no PIN.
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

        /**
         * Returns null only for null input. Speed arrives as a JSON double and is narrowed to
         * Float, and canSeek defaults to true when the key is absent.
         */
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

    // The members below are the names callers use for the requests in this package's files.
    @JvmName("loadServerInfo")
    suspend fun loadServerInfo(): Result<TvStatus> = withContext(Dispatchers.IO) { TvStatusFetcher.fetch(this@TvApiClient) }

    /**
     * Most wrappers below forward under a different name. Those building a request object inside
     * withContext(Dispatchers.IO) keep its blocking I/O off the caller's thread, while those
     * calling a member directly leave dispatching to that member. The request constructor takes
     * host, port, tier, client and key in that order, unlike this method's parameters.
     */
    @JvmName("pairWithServer")
    suspend fun pairWithServer(port: Int, host: String, licenseKey: String, tier: String?): Result<String> =
        withContext(Dispatchers.IO) { ActivateProLicenseRequest(host, port, tier, this@TvApiClient, licenseKey)() }

    @JvmName("sendVideoQuality")
    suspend fun sendVideoQuality(port: Int, host: String): Result<TvInfo> = fetchTvInfo(host, port)

    suspend fun sendCommand(action: String, params: Map<String, Any>?): Result<Unit> = sendRemoteAction(action, params)

    /**
     * Forwards minutes and pin to SetScreenTimerCall. The result is typed Any, so callers can only
     * check success or failure.
     */
    @JvmName("sendVolumeLevel")
    suspend fun sendVolumeLevel(minutes: Int, pin: String?): Result<Any> =
        withContext(Dispatchers.IO) { SetScreenTimerCall(this@TvApiClient, minutes, pin)() }

    suspend fun sendPlayPlugin(pin: String?): Result<Boolean> = unlockParental(pin)

    @JvmName("sendPluginCommand")
    suspend fun sendPluginCommand(packageName: String, pin: String?): Result<Boolean> =
        withContext(Dispatchers.IO) { blockApp(packageName, pin) }

    suspend fun renameDevice(packageName: String, pin: String?): Result<Boolean> = unblockApp(packageName, pin)

    /**
     * Delegates to CrashLogClearer.clear with this client.
     */
    suspend fun fetchMeshPeers(): Result<Boolean> = CrashLogClearer.clear(this)

    @JvmName("fetchPluginStatus")
    suspend fun fetchPluginStatus(domain: String): Result<Boolean> =
        withContext(Dispatchers.IO) { AllowDnsDomainRequest(this@TvApiClient, domain)() }

    suspend fun setAutoApprove(isContinuous: Boolean): Result<StandbyReportResponse> = clearStandbyLog(isContinuous)

    @JvmName("resetPairing")
    suspend fun resetPairing(): Result<StandbyReportResponse> = fetchStandbyReport()

    /**
     * Builds a new ContinuousReportFetcher on each call. The success value itself may be null.
     */
    @JvmName("fetchClientInfo")
    suspend fun fetchClientInfo(): Result<StandbyReportResponse?> = ContinuousReportFetcher(this).fetch()

    @JvmName("disconnectClient")
    suspend fun disconnectClient(): Result<DnsRulesResponse> = fetchDnsRules()

    @JvmName("clearRouterCache")
    suspend fun clearRouterCache(): Result<List<TvAppItem>> = fetchTvApps()

    @JvmName("loadMeshStatus")
    suspend fun loadMeshStatus(): Result<List<TvProcessItem>> = fetchProcesses()

    /**
     * Forwards pid and packageName unchanged to killProcess.
     */
    suspend fun sendSeekCommand(pid: Int, packageName: String?): Result<Boolean> = killProcess(pid, packageName)

    suspend fun sendFavorites(packageNames: List<String>): Result<Int> = closeBackgroundApps(packageNames)

    @JvmName("sendOpenPlugin")
    suspend fun sendOpenPlugin(publicKeyHex: String): Result<Boolean> = removePeer(publicKeyHex)

    @JvmName("approvePeer")
    suspend fun approvePeer(mode: String): Result<Boolean> = setMeshMode(mode)

    suspend fun meshReset(): Result<Boolean> = panicMeshReset()

    suspend fun updatePeerRouting(publicKeyHex: String, profile: String): Result<Boolean> = sendPeerProfile(publicKeyHex, profile)

    /** Renames a mesh peer and sets its colour and icon (POST /api/mesh/peer/update; null fields stay as they are). */
    suspend fun updatePeerProfile(publicKeyHex: String, alias: String?, color: String?, icon: String?): Result<Boolean> =
        updateMeshPeer(publicKeyHex, alias, color, icon)

    suspend fun connect(serverAddress: String, pin: String): Result<Boolean> = connectMeshClient(serverAddress, pin)

    @JvmName("restartServer")
    suspend fun restartServer(): Result<Boolean> = withContext(Dispatchers.IO) { disconnectFromMesh(this@TvApiClient) }

    @JvmName("startDiscovery")
    suspend fun startDiscovery(): Result<List<RemotePluginItem>> = fetchPlugins()

    /**
     * The request object itself is passed as the block withContext runs. The cast is unchecked, so
     * a different actual result type would only fail where the value is used.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun fetchPlugins(): Result<List<RemotePluginItem>> =
        withContext(Dispatchers.IO, FetchPluginsAction(this, null) as suspend CoroutineScope.() -> Result<List<RemotePluginItem>>)

    /**
     * Same pattern as fetchPlugins, with the install url as the request's argument.
     */
    @JvmName("fetchPluginInfo")
    @Suppress("UNCHECKED_CAST")
    suspend fun fetchPluginInfo(url: String): Result<InstallPluginResponse> =
        withContext(Dispatchers.IO, InstallPluginRequest(this, url, null) as suspend CoroutineScope.() -> Result<InstallPluginResponse>)

    @Suppress("UNCHECKED_CAST")
    suspend fun sendOpenUrl(pluginId: String): Result<Boolean> =
        withContext(Dispatchers.IO, UninstallPluginRequest(this, pluginId, null) as suspend CoroutineScope.() -> Result<Boolean>)

    @JvmName("sendRequestedUrl")
    @Suppress("UNCHECKED_CAST")
    suspend fun sendRequestedUrl(pluginId: String, enabled: Boolean): Result<Boolean> =
        withContext(Dispatchers.IO, TogglePluginRequest(this, pluginId, null, enabled) as suspend CoroutineScope.() -> Result<Boolean>)

    /**
     * Same pattern, building RestartPluginRequest for the given pluginId.
     */
    @JvmName("fetchDiscoveryInfo")
    @Suppress("UNCHECKED_CAST")
    suspend fun fetchDiscoveryInfo(pluginId: String): Result<Boolean> =
        withContext(Dispatchers.IO, RestartPluginRequest(this, pluginId, null) as suspend CoroutineScope.() -> Result<Boolean>)

    /**
     * Season and episode stay null for content without them and are passed through unchanged.
     */
    @JvmName("sendSeekSettings")
    suspend fun sendSeekSettings(contentId: String, contentType: String, season: Int?, episode: Int?): Result<List<CatalogStreamOption>> =
        fetchStreams(contentId, contentType, season, episode)

    @JvmName("fetchLogs")
    suspend fun fetchLogs(): Result<List<RemoteTvInput>> = fetchTvInputs()

    /**
     * Forwards the UDP port and device id to joinAudioUdp. The success value may be null.
     */
    suspend fun sendRemoteCommand(udpPort: Int, deviceId: String): Result<JSONObject?> = joinAudioUdp(udpPort, deviceId)

    @JvmName("setMeshFlags")
    suspend fun setMeshFlags(enabled: Boolean, muteTv: Boolean): Result<JSONObject> = setAudioRoute(enabled, muteTv)

    @JvmName("setServerEnabled")
    suspend fun setServerEnabled(mute: Boolean): Result<Any> = withContext(Dispatchers.IO) { SetTvMuteCall(this@TvApiClient, mute)() }

    /**
     * The instance form forwards to the companion function, passing this client.
     */
    fun findLocalSubnetPrefix(): String? = findLocalSubnetPrefix(this)

    @JvmName("reportCastSession")
    suspend fun reportCastSession(context: Context): Result<DiscoveredTv> = findPairedTv(context)

    /** Probes ip:port with ProbeTvCandidate (identity, then the token on /api/status), off the caller's thread. */
    suspend fun sendMediaUrl(ip: String, port: Int, targetServerId: String?, token: String?, timeoutMs: Int): DiscoveredTv? =
        withContext(Dispatchers.IO) { ProbeTvCandidate(ip, port, targetServerId, this@TvApiClient, token, timeoutMs)() }

    /**
     * Host and port may both be null and are handed as they are to ProRestoreRequest, along with
     * this client.
     */
    @JvmName("sendSeekTo")
    suspend fun sendSeekTo(host: String?, port: Int?): Result<Boolean> = ProRestoreRequest(host, this, port).restore()

    /** Sets a paired phone's role (PARENT / PARTNER / CHILD); a 403 fails with "PIN_REQUIRED". */
    @JvmName("setDeviceRole")
    suspend fun setDeviceRole(deviceId: String, role: String, pin: String?): Result<Boolean> = postDeviceRole(deviceId, role, pin)

    /** Replaces the blocked-app list by [keepBlocked] (UnblockAllAppsTask passes an empty list); a 403 fails with "PIN_REQUIRED". */
    @JvmName("sendWithCallback")
    suspend fun sendWithCallback(keepBlocked: List<String>?, pin: String?): Result<Boolean> =
        postBlockedAppsClear(keepBlocked.orEmpty(), pin)

    @JvmName("getInstalledAppsWithStatus")
    suspend fun getInstalledAppsWithStatus(): Result<com.selmelin.remote.model.BackgroundAppData> = fetchAppsWithStatus()

    /**
     * Only configures the connection, since openConnection does not contact the server. The caller
     * can still add headers or write a body. The same timeout, in milliseconds, bounds both the
     * connect and each read.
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
        // Auth, device-id and encrypted-reply headers are sent only when a token exists. Without
        // one the server sees an anonymous request and will not be asked to encrypt its reply.
        if (!authToken.isNullOrBlank()) {
            connection.setRequestProperty("Authorization", "Bearer $authToken")
            connection.setRequestProperty("X-SelmeLin-DeviceId", authStore.getDeviceId())
            connection.setRequestProperty("X-SelmeLin-Accept-Encrypted", "1")
        }

        // The license key is attached independently of the token, so even an unpaired client sends
        // it when one is saved.
        authStore.getSavedLicenseKey()?.takeIf { it.isNotBlank() }?.let { licenseKey ->
            connection.setRequestProperty("X-Remote-License-Key", licenseKey)
        }
        connection.setRequestProperty("Connection", "keep-alive")

        return connection
    }

    suspend fun selectPluginOverlay(pluginId: String?, pluginName: String?): Result<Unit> {
        // Keys are added only for non-blank values. If both are blank the map is empty and becomes
        // null, so the action goes out with no params at all.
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

    @JvmName("togglePluginOverlay")
    suspend fun togglePluginOverlay(pluginId: String?, pluginName: String?): Result<Unit> {
        // Same payload rules as selectPluginOverlay. For example, a blank id and the name "News"
        // gives {"title": "News"}.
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

    /**
     * The value from sendAction is dropped with map, while a failure passes through unchanged.
     */
    @JvmName("sendRemoteAction")
    suspend fun sendRemoteAction(action: String, params: Map<String, Any>?): Result<Unit> =
        withContext(Dispatchers.IO) { sendAction(action, params) }.map { }

    @JvmName("playNativeStream")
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
        // The URL is chosen in priority order. A Vidy option uses its own URL, even if blank. The
        // relay URL is used only in MOBILE_CACHE mode with both a relay and a remote host.
        // Otherwise buildPlaybackUrl is used, so MOBILE_CACHE with a null remoteHost falls back to
        // it.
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

            // Headers are sent as one JSON string, such as {"Referer":"x"}, and only when the
            // option has any.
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
            // Candidate lists are considered only when at least one alternate with a new id
            // survived de-duplication. For example, current A with alternates [A, B, B, C] gives
            // [A, B, C].
            if (backups.size > 1) {
                val urls = mutableListOf<String>()
                val titles = mutableListOf<String>()
                val hdrs = mutableListOf<String>()
                val headers = mutableListOf<String>()
                for (s in backups) {
                    // Each candidate's URL follows the same priority rules as the main url above.
                    val sUrl = when {
                        s.isVidy() -> s.url.orEmpty()
                        playbackMode == DeliveryMode.MOBILE_CACHE && bridgeRelay != null && !remoteHost.isNullOrEmpty() -> {
                            MultiHolder.buildStreamUrl(bridgeRelay.createStreamId(s), remotePort, remoteHost)
                        }
                        else -> s.buildPlaybackUrl()
                    }
                    // Candidates with a blank URL are left out of all four lists together, so
                    // index i refers to the same stream in every list.
                    if (sUrl.isNotBlank()) {
                        urls.add(sUrl)
                        titles.add(s.title.ifBlank { movieTitle })
                        hdrs.add(s.resolution)
                        val sHeaders = if (s.requestHeaders.isEmpty()) "" else JSONObject(s.requestHeaders).toString()
                        headers.add(sHeaders)
                    }
                }
                // The keys are sent only when two or more usable URLs remain. With three backups
                // of which two have blank URLs, no candidate keys are added.
                if (urls.size > 1) {
                    put("candidateUrls", urls)
                    put("candidateTitles", titles)
                    put("candidateHdrs", hdrs)
                    put("candidateHeaders", headers)
                }
            }
        }

        return sendRemoteAction("PLAY_NATIVE_STREAM", params)
    }

    /**
     * Reads the body from inputStream for 2xx codes and from errorStream otherwise. The body is
     * decrypted only when the response carries X-SelmeLin-Encrypted set to "1".
     */
    fun readResponseBody(connection: HttpURLConnection): String {
        // Reading responseCode sends the request if it has not been sent yet, so any body must
        // already be written by this point.
        val responseCode = connection.responseCode
        // With a 404, for example, the body comes from errorStream. A null stream there makes the
        // method return "".
        val stream = if (responseCode in 200..299) connection.inputStream else connection.errorStream
        // use closes the stream after reading, whether or not decoding succeeds afterwards.
        val encryptedText = stream?.use { it.readBytes() }?.toString(Charsets.UTF_8) ?: return ""
        // Only the exact header value "1" marks encryption. A missing header or any other value
        // returns the text as received.
        val isEncrypted = connection.getHeaderField("X-SelmeLin-Encrypted") == "1"
        if (!isEncrypted) return encryptedText

        val ivBase64 = connection.getHeaderField("X-SelmeLin-IV")
        val authToken = authStore.getAuthToken()
        // An encrypted reply cannot be read without both the IV header and a token, so it yields
        // "" rather than ciphertext.
        if (ivBase64.isNullOrBlank() || authToken.isNullOrBlank()) return ""

        // The key comes from the token held now. If the token changed after the request was sent,
        // decryption fails and the body is discarded.
        val key = LocalNetworkCrypto.deriveSessionKey(authToken)

        // The body text is Base64 of the ciphertext and the IV header is Base64 too. Both are
        // decoded before decryption, and any decoding or decryption exception becomes null.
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

    /**
     * generatePin runs on the IO dispatcher and returns a pair of String and Long.
     */
    @JvmName("fetchLicenseStatus")
    suspend fun fetchLicenseStatus(): Result<Pair<String, Long>> = withContext(Dispatchers.IO) { generatePin() }

    /**
     * Must run before anything reads the response, and before another output is opened on the same
     * connection. doOutput is set first so the connection accepts a request body.
     */
    fun writeEncryptedBody(connection: HttpURLConnection, plaintext: String) {
        connection.doOutput = true
        val authToken = authStore.getAuthToken()
        // The key is derived the same way readResponseBody derives it, so one token serves both
        // directions.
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
            // Android's NO_WRAP encoding and the JDK's basic encoder both give the standard
            // alphabet with padding and no line breaks, so either path sends the same text.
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

            // These request properties are set before outputStream is opened, since
            // HttpURLConnection rejects header changes once it is connected.
            connection.setRequestProperty("X-SelmeLin-Encrypted", "1")
            connection.setRequestProperty("X-SelmeLin-DeviceId", authStore.getDeviceId())
            connection.setRequestProperty("X-SelmeLin-IV", ivBase64)
            // The body is the Base64 text of the ciphertext, the same form readResponseBody
            // expects when decoding replies.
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

// Helpers the request files share.
fun buildServerUrl(ip: String, port: Int, path: String): URL = MediaHubUtils.buildServerUrl(ip, port, path)

/**
 * Extension form of the helper above: the receiver string is used as the host.
 */
@JvmName("buildServerUrlOf")
fun String.buildServerUrl(port: Int, path: String): URL = MediaHubUtils.buildServerUrl(this, port, path)

/**
 * The message becomes the failure's exception message, so callers can match on strings such as
 * those the wrappers document.
 */
fun <T> failureResult(message: String): Result<T> = Result.failure(Exception(message))

/**
 * Each key maps to the raw value from opt. Nested JSONObject and JSONArray values are kept as they
 * are rather than converted to maps or lists.
 */
fun JSONObject.jsonObjectToMap(): Map<String, Any?> = keys().asSequence().associateWith { opt(it) }
