/*
 * Sends an authenticated POST to the paired TV's mesh disconnect endpoint, taking IP, port and
 * token from the client's auth store. It reports every outcome as a Result instead of throwing,
 * and a missing IP is reported before a missing token.
 */
package app.tv.remote

import java.net.HttpURLConnection

fun disconnectFromMesh(client: TvApiClient): Result<Boolean> {
    val ip    = client.authStore.pairedTvIp ?: return Result.failure(IllegalStateException("TV IP not configured"))
    val port  = client.authStore.pairedTvPort
    val token = client.authStore.authToken  ?: return Result.failure(IllegalStateException("Device not paired"))
    return try {
        val connection = buildServerUrl(ip, port, "/api/mesh/client/disconnect")
            .openConnection() as HttpURLConnection
        connection.connectTimeout = 3000
        connection.readTimeout    = 3000
        connection.requestMethod  = "POST"
        connection.setRequestProperty("Authorization", "Bearer $token")
        connection.doOutput = true
        // Reading responseCode sends the request, and only 200 counts as success, so a 204 becomes
        // a failure saying HTTP 204.
        val code = connection.responseCode
        if (code == 200) Result.success(true)
        else Result.failure(Exception("HTTP $code"))
    } catch (e: Exception) {
        Result.failure(e)
    }
}
