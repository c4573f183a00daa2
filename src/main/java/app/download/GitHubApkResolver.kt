/*
 * Turns a GitHub URL, an owner/repo name or a direct APK link into a ResolvedGitHubApk wrapped in
 * a Result. Direct https links ending in .apk are accepted without a network call. Other input is
 * parsed into owner and repo, and the latest release is read from the GitHub REST API. APK assets
 * of that release become candidates, and the activity's pickBestApk chooses one using the hint.
 * When there is no release (404) or it has no APK assets, the activity's resolveCommittedApk is
 * tried instead.
 */
package app.download

import app.update.GitHubHosts
import android.util.Log
import app.utils.MediaHubUtils
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

internal class GitHubApkResolver(
    private val url: String,
    private val activity: GitHubApkResolver2,
    private val hint: String
) {
    /** ResolvedGitHubApk is Java, so the named arguments below go to it through this function. */
    private fun ResolvedGitHubApk(owner: String, repo: String, tag: String, assetName: String, downloadUrl: String, sizeBytes: Long, releaseNotes: String) =
        app.download.ResolvedGitHubApk(owner, repo, tag, assetName, downloadUrl, sizeBytes, releaseNotes)

    /**
     * Blank input fails at once. Errors while querying the API are caught and returned as failures
     * rather than thrown.
     */
    fun execute(): Result<ResolvedGitHubApk> {
        val input = url.trim()
        if (input.isBlank()) return Result.failure(IllegalArgumentException("GitHub URL or repository name cannot be empty."))

        // Check if input is a direct APK download link
        val cleanInput = input.substringBefore('?').substringBefore('#')
        if (cleanInput.startsWith("https://", ignoreCase = true) && cleanInput.endsWith(".apk", ignoreCase = true)) {
            val fileName = MediaHubUtils.sanitizeFileName(cleanInput.substringAfterLast('/', cleanInput))
            // If the link has no parsable repo, the owner becomes 'direct' and the repo is the
            // file name without '.apk'. The size is unknown, so it is set to 0.
            val (owner, repo) = MediaHubUtils.parseGithubRepo(input) ?: Pair("direct", fileName.removeSuffix(".apk"))
            return Result.success(
                ResolvedGitHubApk(
                    owner = owner,
                    repo = repo,
                    tag = "latest",
                    assetName = fileName,
                    downloadUrl = input,
                    sizeBytes = 0L,
                    releaseNotes = "Direct APK download link"
                )
            )
        }

        val (owner, repo) = MediaHubUtils.parseGithubRepo(input) ?: return Result.failure(
            IllegalArgumentException("Invalid GitHub URL or repository format. Expected e.g. 'xbmc/xbmc' or 'https://github.com/owner/repo'.")
        )

        val apiUrl = "${GitHubHosts.api}/repos/$owner/$repo/releases/latest"
        return try {
            Log.i("GitHubApkResolver", "Querying GitHub Releases API: $apiUrl")
            val connection = (URL(apiUrl).openConnection() as HttpURLConnection).apply {
                connectTimeout = 12_000
                readTimeout = 15_000
                requestMethod = "GET"
                setRequestProperty("User-Agent", activity.userAgent)
                setRequestProperty("Accept", "application/vnd.github+json")
            }

            val statusCode = connection.responseCode
            // A 404 skips release parsing and goes straight to the committed-APK lookup. That
            // result is returned unchanged, whether it succeeds or fails.
            if (statusCode == 404) {
                Log.i("GitHubApkResolver", "No GitHub releases found for $owner/$repo. Checking git repository tree for committed APKs...")
                return activity.resolveCommittedApk(owner, repo, hint)
            }
            // Any other status outside 200..299 fails without trying the fallback.
            if (statusCode !in 200..299) {
                return Result.failure(IllegalStateException("GitHub API returned HTTP $statusCode for '$owner/$repo'"))
            }

            val body = connection.inputStream.bufferedReader().use { it.readText() }
            val json = JSONObject(body)

            // Missing fields take defaults: the tag becomes 'latest' and the notes are empty.
            // Notes are also cut to at most 300 characters.
            val tag = json.optString("tag_name", "latest")
            val releaseNotes = json.optString("body", "").take(300)
            val assetsArray = json.optJSONArray("assets")

            val candidates = mutableListOf<ApkCandidate>()
            if (assetsArray != null && assetsArray.length() > 0) {
                for (i in 0 until assetsArray.length()) {
                    val asset = assetsArray.getJSONObject(i)
                    val name = asset.optString("name", "")
                    val dlUrl = asset.optString("browser_download_url", "")
                    val size = asset.optLong("size", 0L)
                    // Only assets whose name ends in .apk (in any case) and that have a download
                    // URL become candidates. A missing size counts as 0.
                    if (name.endsWith(".apk", ignoreCase = true) && dlUrl.isNotBlank()) {
                        candidates.add(ApkCandidate(MediaHubUtils.sanitizeFileName(name), dlUrl, size))
                    }
                }
            }

            if (candidates.isEmpty()) {
                Log.i("GitHubApkResolver", "No APKs in release assets for $owner/$repo. Checking git repository tree...")
                val committedResult = activity.resolveCommittedApk(owner, repo, hint)
                // If the fallback fails, its error is dropped and replaced by one that names the
                // release tag.
                if (!committedResult.isFailure) {
                    return committedResult
                }
                return Result.failure(IllegalStateException("Release '$tag' found for '$owner/$repo', but no .apk files were attached to it."))
            }

            val best = activity.pickBestApk(candidates, hint)
            Log.i("GitHubApkResolver", "Selected APK '${best.name}' (${best.sizeBytes} bytes) from release '$tag'")

            Result.success(
                ResolvedGitHubApk(
                    owner = owner,
                    repo = repo,
                    tag = tag,
                    assetName = best.name,
                    downloadUrl = best.downloadUrl,
                    sizeBytes = best.sizeBytes,
                    releaseNotes = releaseNotes
                )
            )
        } catch (e: Exception) {
            // Connection, read and JSON parse errors are all logged and returned as the failure.
            Log.e("GitHubApkResolver", "Error resolving GitHub repository '$owner/$repo'", e)
            Result.failure(e)
        }
    }

}
