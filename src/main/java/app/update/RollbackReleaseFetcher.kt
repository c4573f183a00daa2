/*
 * Queries a GitHub releases API URL and collects up to maxCount releases that
 * MediaHubUtils.isRollbackCandidate accepts against currentVersion. The response may be a JSON
 * array or a single release object, and it is scanned in the order received. Draft, untagged,
 * rejected and asset-less releases are skipped. Each kept release becomes a ReleaseInfo with
 * isRollback set, so callers can tell it apart from a forward update. Errors come back as
 * Result.failure, and a 404 gives an empty list.
 */
package app.update

import android.util.Log
import app.utils.MediaHubUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

class RollbackReleaseFetcher(
    private val url: String,
    private val currentVersion: String,
    private val includePrerelease: Boolean,
    private val maxCount: Int
) {
    /**
     * Unlike the latest-release check, this never returns null: "nothing found" is an empty list.
     */
    suspend fun fetch(): Result<List<ReleaseInfo>> = withContext(Dispatchers.IO) {
        try {
            // Timeouts are 10 s to connect and 15 s to read, with GitHub's JSON media type
            // requested.
            val connection = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 10000
                readTimeout = 15000
                requestMethod = "GET"
                setRequestProperty("User-Agent", "SelmeLin-Remote/1.2.36")
                setRequestProperty("Accept", "application/vnd.github+json")
            }

            val responseCode = connection.responseCode
            // 404 yields an empty list silently, without the log line printed on the normal path.
            if (responseCode == 404) {
                return@withContext Result.success(emptyList())
            }

            if (responseCode !in 200..299) {
                return@withContext Result.failure(IllegalStateException("GitHub API returned HTTP $responseCode"))
            }

            val responseText = connection.inputStream.bufferedReader().use { it.readText() }.trim()
            val releasesList = ArrayList<JSONObject>()

            // Accepts both the list shape "[...]" and a single object "{...}". Other text produces
            // no candidates.
            if (responseText.startsWith("[")) {
                val jsonArray = JSONArray(responseText)
                for (i in 0 until jsonArray.length()) {
                    releasesList.add(jsonArray.getJSONObject(i))
                }
            } else if (responseText.startsWith("{")) {
                releasesList.add(JSONObject(responseText))
            }

            val results = mutableListOf<ReleaseInfo>()

            // The scan keeps going after each match, unlike the latest-release check, so several
            // older builds can be offered.
            for (releaseJson in releasesList) {
                val isDraft = releaseJson.optBoolean("draft", false)
                if (isDraft) continue

                val tagName = releaseJson.optString("tag_name", "").trim()
                if (tagName.isEmpty()) continue

                val isPrerelease = releaseJson.optBoolean("prerelease", false)

                // This calls isRollbackCandidate, not the shouldOfferUpdate used by the latest-release
                // check.
                if (!MediaHubUtils.isRollbackCandidate(tagName, currentVersion, includePrerelease, isPrerelease)) {
                    continue
                }

                val name = releaseJson.optString("name", tagName)
                val body = releaseJson.optString("body", "Bug fixes and performance improvements.")
                // Example: "v1.3.9" becomes "1.3.9" for display, while tagName keeps the prefix
                // for comparisons.
                val cleanVersion = tagName.removePrefix("v").removePrefix("V")

                var apkDownloadUrl: String? = null
                var apkFileName: String? = null
                var apkSize = 0L

                // Asset choice: first, an .apk whose name contains "Remote"; otherwise, the first
                // .apk whose name lacks "TV".
                val assets = releaseJson.optJSONArray("assets")
                if (assets != null && assets.length() > 0) {
                    // Priority 1: Look for "Remote" in name
                    for (i in 0 until assets.length()) {
                        val asset = assets.getJSONObject(i)
                        val assetName = asset.optString("name", "")
                        if (assetName.endsWith(".apk", ignoreCase = true) && assetName.contains("Remote", ignoreCase = true)) {
                            apkFileName = assetName
                            apkDownloadUrl = asset.optString("browser_download_url")
                            apkSize = asset.optLong("size", 0L)
                            break
                        }
                    }

                    // Priority 2: Fall back to any other .apk asset that is not "TV"
                    if (apkDownloadUrl == null) {
                        for (i in 0 until assets.length()) {
                            val asset = assets.getJSONObject(i)
                            val assetName = asset.optString("name", "")
                            if (assetName.endsWith(".apk", ignoreCase = true) && !assetName.contains("TV", ignoreCase = true)) {
                                apkFileName = assetName
                                apkDownloadUrl = asset.optString("browser_download_url")
                                apkSize = asset.optLong("size", 0L)
                                break
                            }
                        }
                    }
                }

                // Releases without a chosen asset are dropped without a warning log.
                if (apkDownloadUrl == null) {
                    continue
                }

                // Note the argument order: this asks whether currentVersion is greater than the
                // tag, so it is true when the tag is older.
                val isOlder = MediaHubUtils.isVersionGreater(currentVersion, tagName)
                // A candidate that is not older, is flagged prerelease or has a prerelease-looking
                // tag is marked experimental. Example: a tag equal to the current version gives
                // isOlder false, so it is experimental.
                val isExperimental = !isOlder || isPrerelease || MediaHubUtils.isPreReleaseVersion(tagName)

                val info = ReleaseInfo(
                    tagName = tagName,
                    version = cleanVersion,
                    name = name,
                    body = body,
                    apkUrl = apkDownloadUrl,
                    apkFileName = apkFileName ?: "SelmeLin-Remote-Rollback.apk",
                    apkSize = apkSize,
                    isExperimental = isExperimental,
                    isRollback = true
                )
                results.add(info)
                // Checked after adding, so the list holds at most maxCount entries, taken from the
                // front of the response.
                if (results.size >= maxCount) break
            }

            Log.i("RemoteUpdateManager", "Found ${results.size} available rollback releases for local=$currentVersion")
            Result.success(results)
        } catch (e: Exception) {
            // Any parse, network or cast exception is logged and returned as a failure instead of
            // being thrown.
            Log.e("RemoteUpdateManager", "Error checking for rollback releases", e)
            Result.failure(e)
        }
    }
}
