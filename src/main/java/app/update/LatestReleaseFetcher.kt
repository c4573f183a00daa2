/*
 * Queries a GitHub releases API URL and picks the first release, in response order, that should be
 * offered as an update over currentVersion. The response may be a JSON array of releases or a
 * single release object. Drafts, releases without a tag, releases that
 * MediaHubUtils.shouldOfferUpdate rejects and releases without a matching .apk asset are skipped.
 * The first release left is returned as a ReleaseInfo with its download URL, size and experimental
 * flag. A null result means nothing to install.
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

class LatestReleaseFetcher(
    private val url: String,
    private val currentVersion: String,
    private val includePrerelease: Boolean
) {
    /**
     * Result is success(null) for "no update", success(info) for a candidate, and failure for HTTP
     * errors or any thrown exception.
     */
    suspend fun fetch(): Result<ReleaseInfo?> = withContext(Dispatchers.IO) {
        try {
            // Timeouts are 10 s to connect and 15 s to read. The Accept header asks GitHub for its
            // JSON media type.
            val connection = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 10000
                readTimeout = 15000
                requestMethod = "GET"
                setRequestProperty("User-Agent", "SelmeLin-Remote/1.2.36")
                setRequestProperty("Accept", "application/vnd.github+json")
            }

            // Reading responseCode sends the request; no explicit connect() is needed.
            val responseCode = connection.responseCode
            // A 404 is treated as "no releases yet", not as an error.
            if (responseCode == 404) {
                Log.i("RemoteUpdateManager", "No releases published yet on GitHub repository (404).")
                return@withContext Result.success(null)
            }

            if (responseCode !in 200..299) {
                return@withContext Result.failure(IllegalStateException("GitHub API returned HTTP $responseCode"))
            }

            val responseText = connection.inputStream.bufferedReader().use { it.readText() }.trim()
            val releasesList = ArrayList<JSONObject>()

            // A list endpoint returns "[...]" and a single-release endpoint returns "{...}". Any
            // other text leaves the list empty.
            if (responseText.startsWith("[")) {
                val jsonArray = JSONArray(responseText)
                for (i in 0 until jsonArray.length()) {
                    releasesList.add(jsonArray.getJSONObject(i))
                }
            } else if (responseText.startsWith("{")) {
                releasesList.add(JSONObject(responseText))
            }

            if (releasesList.isEmpty()) {
                Log.i("RemoteUpdateManager", "Empty releases response from GitHub.")
                return@withContext Result.success(null)
            }

            // Returns on the first eligible release, so the order GitHub sends decides which
            // release wins.
            for (releaseJson in releasesList) {
                // Skip draft releases completely
                val isDraft = releaseJson.optBoolean("draft", false)
                if (isDraft) continue

                val tagName = releaseJson.optString("tag_name", "").trim()
                if (tagName.isEmpty()) continue

                val isPrerelease = releaseJson.optBoolean("prerelease", false)

                // Both the tag-derived and the API-flagged prerelease state, plus the user's
                // opt-in, are passed so that method can decide.
                if (!MediaHubUtils.shouldOfferUpdate(tagName, currentVersion, includePrerelease, isPrerelease)) {
                    continue
                }

                val name = releaseJson.optString("name", tagName)
                val body = releaseJson.optString("body", "Bug fixes and performance improvements.")
                // Example: "v1.4.0" becomes "1.4.0". "V2.0" passes the first removePrefix
                // unchanged and loses "V" in the second.
                val cleanVersion = tagName.removePrefix("v").removePrefix("V")

                var apkDownloadUrl: String? = null
                var apkFileName: String? = null
                var apkSize = 0L

                // Example: for assets ["App-TV.apk", "App.apk"], the first pass finds no name
                // containing "Remote", so the second pass skips the TV build and picks "App.apk".
                val assets = releaseJson.optJSONArray("assets")
                if (assets != null && assets.length() > 0) {
                    // Priority 1: Look for "Remote" in name
                    for (i in 0 until assets.length()) {
                        val asset = assets.getJSONObject(i)
                        val assetName = asset.optString("name", "")
                        // The first pass does not exclude "TV", so "Remote-TV.apk" would be picked
                        // here.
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

                // A release with no usable asset does not end the search; the loop moves on to the
                // next release.
                if (apkDownloadUrl == null) {
                    Log.w("RemoteUpdateManager", "Candidate release $tagName found, but no SelmeLin Remote .apk asset attached. Checking next release.")
                    continue
                }

                // Marked experimental if the tag is not judged greater than the current version,
                // if GitHub flags it as a prerelease, or if the tag text itself looks like a
                // prerelease.
                val isExperimental = !MediaHubUtils.isVersionGreater(tagName, currentVersion) ||
                        isPrerelease || MediaHubUtils.isPreReleaseVersion(tagName)

                val info = ReleaseInfo(
                    tagName = tagName,
                    version = cleanVersion,
                    name = name,
                    body = body,
                    apkUrl = apkDownloadUrl,
                    apkFileName = apkFileName ?: "SelmeLin-Remote.apk",
                    apkSize = apkSize,
                    isExperimental = isExperimental,
                    isRollback = false
                )
                Log.i("RemoteUpdateManager", "Found eligible update: $cleanVersion (experimental=$isExperimental)")
                return@withContext Result.success(info)
            }

            // Reached when the list had releases but none passed every filter.
            Log.i("RemoteUpdateManager", "Remote app is up to date: local=$currentVersion, experimental=$includePrerelease")
            return@withContext Result.success(null)

        } catch (e: Exception) {
            Log.e("RemoteUpdateManager", "Error checking for updates", e)
            return@withContext Result.failure(e)
        }
    }
}
