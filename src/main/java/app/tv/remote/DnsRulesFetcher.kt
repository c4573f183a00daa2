/*
 * Fetches the paired TV's DNS filtering rules and turns the JSON reply into a DnsRulesResponse. It
 * works on the IO dispatcher and reads the stored TV address and auth token first. It then sends a
 * GET with a bearer token to /api/dns/rules. The allowed, blocked and allBlocked string lists and
 * the inbuilt rule objects are each copied into their own list. Every outcome, including errors,
 * comes back as a Result rather than a thrown exception.
 */
package app.tv.remote

import app.utils.MediaHubUtils
import com.selmelin.remote.model.DnsRulesResponse
import com.selmelin.remote.model.InbuiltRuleItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.util.ArrayList

suspend fun TvApiClient.fetchDnsRules(): Result<DnsRulesResponse> {
    return withContext(Dispatchers.IO) {
        // The IP and token are checked before any network work, and a missing one returns a
        // failure at once; the port is used as stored.
        val ip = authStore.pairedTvIp ?: return@withContext Result.failure(Exception("Not connected to TV"))
        val port = authStore.pairedTvPort
        val token = authStore.authToken ?: return@withContext Result.failure(Exception("Device not paired"))
        try {
            val url = MediaHubUtils.buildServerUrl(ip, port, "/api/dns/rules")
            
            val conn = url.openConnection() as HttpURLConnection
            // Both timeouts are 3 seconds; a timeout throws, and the catch below turns it into a
            // failure.
            conn.connectTimeout = 3000
            conn.readTimeout = 3000
            conn.requestMethod = "GET"
            conn.setRequestProperty("Authorization", "Bearer $token")
            
            val code = conn.responseCode
            // Only 200 counts as success here; any other status, even another 2xx, becomes an
            // "HTTP <code>" failure.
            if (code == 200) {
                val resText = conn.inputStream.bufferedReader().use { it.readText() }
                val resJson = JSONObject(resText)
                
                val allowed = ArrayList<String>()
                // optJSONArray gives null for an absent or non-array key, so a missing list ends
                // up empty rather than failing the fetch.
                val allowedArr = resJson.optJSONArray("allowed")
                if (allowedArr != null) {
                    for (i in 0 until allowedArr.length()) {
                        allowed.add(allowedArr.getString(i))
                    }
                }
                
                val blocked = ArrayList<String>()
                val blockedArr = resJson.optJSONArray("blocked")
                if (blockedArr != null) {
                    for (i in 0 until blockedArr.length()) {
                        blocked.add(blockedArr.getString(i))
                    }
                }
                
                val inbuilt = ArrayList<InbuiltRuleItem>()
                val inbuiltArr = resJson.optJSONArray("inbuilt")
                if (inbuiltArr != null) {
                    for (i in 0 until inbuiltArr.length()) {
                        // getJSONObject throws if an element is not an object, and the catch then
                        // fails the whole fetch rather than skipping that item.
                        val obj = inbuiltArr.getJSONObject(i)
                        // optString yields an empty string for each absent field, so a partial
                        // rule object is still added.
                        inbuilt.add(
                            InbuiltRuleItem(
                                domain = obj.optString("domain"),
                                vendor = obj.optString("vendor"),
                                category = obj.optString("category"),
                                description = obj.optString("description")
                            )
                        )
                    }
                }
            
                val allBlocked = ArrayList<String>()
                val allBlockedArr = resJson.optJSONArray("allBlocked")
                if (allBlockedArr != null) {
                    for (i in 0 until allBlockedArr.length()) {
                        allBlocked.add(allBlockedArr.getString(i))
                    }
                }
            
                // success defaults to true when the server omits it, so a reply carrying only the
                // lists reads as successful.
                val response = DnsRulesResponse(
                    success = resJson.optBoolean("success", true),
                    allowed = allowed,
                    blocked = blocked,
                    inbuilt = inbuilt,
                    allBlocked = allBlocked
                )
                Result.success(response)
            } else {
                Result.failure(Exception("HTTP $code"))
            }
        } catch (e: Exception) {
            // Connection, read and JSON parse exceptions all end here, so callers handle them
            // through the Result alone.
            Result.failure(e)
        }
    }
}
