/*
 * Asks the paired TV's plugin API for the playable streams of one catalog item and maps each JSON
 * entry to a CatalogStreamOption. It runs on the IO dispatcher and checks the stored IP and token.
 * It builds the query from the content id and type, then sends a GET with a bearer token and
 * 15-second timeouts. Any 2xx reply is parsed, and a reply without a "streams" array gives an
 * empty list. Other statuses and any exception become Result failures.
 */
package app.tv.remote

import app.catalog.CatalogStreamOption
import app.catalog.SourceType
import app.utils.MediaHubUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection

suspend fun TvApiClient.fetchStreams(
    contentId: String,
    contentType: String,
    season: Int?,
    episode: Int?,
): Result<List<CatalogStreamOption>> {
    return withContext(Dispatchers.IO) {
        val ip = authStore.pairedTvIp ?: return@withContext Result.failure(Exception("TV IP not configured"))
        val port = authStore.pairedTvPort
        val token = authStore.authToken ?: return@withContext Result.failure(Exception("Device not paired"))
        // contentId and contentType go into the query string exactly as given, with no encoding
        // step here.
        var path = "/api/plugins/streams?id=$contentId&type=$contentType"
        // Season and episode are sent only as a pair: season=2 with episode=null sends neither,
        // leaving just id and type.
        if (season != null && episode != null) {
            path += "&season=$season&episode=$episode"
        }

        try {
            val url = MediaHubUtils.buildServerUrl(ip, port, path)
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 15000 // 15 second timeout for plugin API requests
            conn.readTimeout = 15000
            conn.requestMethod = "GET"
            conn.setRequestProperty("Authorization", "Bearer $token")
            conn.setRequestProperty("Accept", "application/json")
            
            val code = conn.responseCode
            if (code in 200..299) {
                val resText = conn.inputStream.bufferedReader().use { it.readText() }
                val resJson = JSONObject(resText)
                
                val streamsArr = resJson.optJSONArray("streams") ?: JSONArray()
                val streams = mutableListOf<CatalogStreamOption>()
                for (i in 0 until streamsArr.length()) {
                    val obj = streamsArr.getJSONObject(i)
                    
                    val name = obj.optString("name", "Stream")
                    // title falls back to name, which itself falls back to "Stream", so an entry
                    // with neither field gets "Stream" for both.
                    val title = obj.optString("title", name)
                    
                    val rawInfoHash = obj.optString("infoHash", "")
                    // Blank hashes and URLs become null, so the source-type check and the id below
                    // treat "" the same as absent.
                    val infoHash = if (rawInfoHash.isBlank()) null else rawInfoHash
                    
                    val rawUrl = obj.optString("url", "")
                    val streamUrl = if (rawUrl.isBlank()) null else rawUrl
                    
                    val rawResolution = obj.optString("resolution", "HD")
                    // Resolution becomes "HD" whether the field is missing or present but blank.
                    val resolution = if (rawResolution.isBlank()) "HD" else rawResolution
                    
                    val rawFileSize = obj.optString("fileSize", "")
                    val fileSize = if (rawFileSize.isBlank()) null else rawFileSize
                    
                    // has() keeps an absent seeder count as null instead of letting optInt report
                    // it as 0.
                    val seeders = if (obj.has("seeders")) obj.optInt("seeders") else null
                    val addonId = obj.optString("addonId", "")
                    val addonName = obj.optString("addonName", "TV Plugin")
                    
                    val extraParams = obj.jsonObjectToMap()

                    // An info hash wins over the addon check, so a "vidy" entry with a hash is
                    // still TORRENT; without a hash, addonId "vidy" in any letter case gives VIDY,
                    // and anything else is DIRECT_URL.
                    val sourceType = if (!infoHash.isNullOrBlank()) {
                        SourceType.TORRENT
                    } else if (addonId.equals("vidy", ignoreCase = true)) {
                        SourceType.VIDY
                    } else {
                        SourceType.DIRECT_URL
                    }
                    
                    // The id joins addonId with the info hash, or else with streamUrl.hashCode().
                    // A null URL hashes to 0, so addon "abc" with neither hash nor URL gives
                    // "abc_0", and two such entries share that id.
                    streams.add(
                        CatalogStreamOption(
                            "${addonId}_${infoHash ?: streamUrl.hashCode()}",
                            title,
                            resolution,
                            sourceType,
                            infoHash,
                            if (obj.has("fileIdx")) obj.optInt("fileIdx") else null,
                            streamUrl,
                            seeders,
                            fileSize,
                            addonName,
                            null,
                            name,
                            extraParams
                        )
                    )
                }
                Result.success(streams)
            } else {
                // Non-2xx statuses are reported with this text; the body of such a reply is not
                // read.
                Result.failure(Exception("HTTP $code from TV streams API"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
