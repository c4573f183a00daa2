/*
 * Turns a GitHub repository into one downloadable APK. resolveLatestRelease first reads the latest
 * release from the GitHub API and collects its .apk assets. When that yields nothing, it falls
 * back to resolveCommittedApk, which lists the recursive git tree of main and then master and
 * builds raw-host URLs for committed .apk paths. Both paths hand their candidates to pickBestApk
 * and wrap the winner in a ResolvedGitHubApk with a source label. resolveApk passes its input,
 * hint and this resolver to GitHubApkResolver inside the IO dispatcher.
 */
package app.download

import app.update.GitHubHosts
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

class GitHubApkResolver2 {
    /**
     * Sent as the User-Agent header on every API request from both resolve paths; GitHub's API
     * rejects requests that carry no User-Agent.
     */
    val userAgent = "SelmeLin-Remote"

    /**
     * Resolves input (a GitHub URL, an owner/repo slug or a direct https .apk link) to one APK,
     * choosing among several with hint (an ABI such as "armeabi-v7a"). See GitHubApkResolver.
     */
    @JvmName("resolveApk")
    suspend fun resolveApk(input: String, hint: String): Result<ResolvedGitHubApk> = withContext(Dispatchers.IO) {
        // The call runs inside withContext(Dispatchers.IO), so a caller may suspend from the main
        // thread.
        GitHubApkResolver(input, this@GitHubApkResolver2, hint).execute()
    }

    /** ResolvedGitHubApk is Java, so the named arguments below go to it through this function. */
    private fun ResolvedGitHubApk(owner: String, repo: String, ref: String, assetName: String, downloadUrl: String, sizeBytes: Long, source: String) =
        app.download.ResolvedGitHubApk(owner, repo, ref, assetName, downloadUrl, sizeBytes, source)

    /**
     * Succeeds here only when the latest release has at least one .apk asset with a non-empty
     * download URL. A non-2xx response, a missing or empty assets array, or any exception falls
     * through to the committed-file scan, so a failure Result can come only from that scan.
     */
    suspend fun resolveLatestRelease(owner: String, repo: String): Result<ResolvedGitHubApk> = withContext(Dispatchers.IO) {
        // 1. Try official releases API first
        try {
            val url = URL("${GitHubHosts.api}/repos/$owner/$repo/releases/latest")
            val conn = url.openConnection() as HttpURLConnection
            conn.apply {
                // Timeouts are in milliseconds: 12 s to connect, 15 s per read.
                connectTimeout = 12000
                readTimeout = 15000
                requestMethod = "GET"
                setRequestProperty("User-Agent", userAgent)
                setRequestProperty("Accept", "application/vnd.github+json")
            }
            // A non-2xx answer, such as 404 for a repository with no releases, falls through
            // silently; only exceptions are logged.
            if (conn.responseCode in 200..299) {
                val response = conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                val root = JSONObject(response)
                val assets = root.optJSONArray("assets")
                if (assets != null && assets.length() > 0) {
                    val apkAssets = mutableListOf<ApkCandidate>()
                    for (i in 0 until assets.length()) {
                        val asset = assets.getJSONObject(i)
                        val name = asset.optString("name", "")
                        val browserUrl = asset.optString("browser_download_url", "")
                        // The .apk match ignores case, assets without a browser URL are dropped,
                        // and a missing size becomes 0.
                        if (name.endsWith(".apk", true) && browserUrl.isNotEmpty()) {
                            apkAssets.add(ApkCandidate(name, browserUrl, asset.optLong("size", 0)))
                        }
                    }
                    if (apkAssets.isNotEmpty()) {
                        // This path always passes the arm64-v8a hint, whatever the device.
                        val best = pickBestApk(apkAssets, "arm64-v8a")
                        // The ref is the release's tag_name, or "release" when the tag is absent.
                        return@withContext Result.success(
                            ResolvedGitHubApk(
                                owner = owner,
                                repo = repo,
                                ref = root.optString("tag_name", "release"),
                                assetName = best.name,
                                downloadUrl = best.downloadUrl,
                                sizeBytes = best.sizeBytes,
                                source = "Official GitHub Release"
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            Log.w("GitHubApkResolver", "Failed to fetch GitHub release: ${e.message}")
        }

        // 2. Fall back to recursively scanning repository committed .apk files!
        resolveCommittedApk(owner, repo, "arm64-v8a")
    }

    /**
     * Returns the first match, in list order, from this chain: tv plus universal, then universal,
     * then the hint, then the v7 family (only for a v7 hint), then arm64/v8a, then the first
     * non-x86, then the first candidate. For example, with hint "armeabi-v7a" and candidates
     * [app-x86.apk, app-arm64-v8a.apk], nothing matches until the arm64 step, which picks
     * app-arm64-v8a.apk. Callers pass only non-empty lists, which pool[0] requires.
     */
    internal fun pickBestApk(candidates: List<ApkCandidate>, hint: String): ApkCandidate {
        if (candidates.size == 1) return candidates[0]
        // Filter out split configs and aligned base APKs
        val filtered = candidates.filter { !it.name.contains("split_config", true) && !it.name.startsWith("aligned_base", true) }
        // Split and aligned-base files are kept only when nothing else remains.
        val pool = if (filtered.isNotEmpty()) filtered else candidates

        // 1. Universal builds, then the hint
        pool.find { it.name.contains("tv", true) && it.name.contains("universal", true) }?.let { return it }
        pool.find { it.name.contains("universal", true) }?.let { return it }
        pool.find { it.name.contains(hint, true) }?.let { return it }

        // 2. Armeabi matches for v7
        if (hint.contains("v7", true)) {
            pool.find { it.name.contains("v7a", true) || it.name.contains("armeabi", true) || it.name.contains("arm-v7a", true) }?.let { return it }
        }

        // 3. Prefer ARM64
        pool.find { it.name.contains("arm64", true) || it.name.contains("v8a", true) }?.let { return it }

        // 4. Skip x86 builds if possible, else take whatever is first
        val notX86 = pool.filter { !it.name.contains("x86", true) && !it.name.contains("x86_64", true) }
        if (notX86.isNotEmpty()) return notX86[0]

        return pool[0]
    }

    /**
     * Each branch is tried independently; a non-2xx response, a missing tree, no .apk entries or
     * an exception moves on to the next branch. A path like release/app-universal.apk on main
     * becomes the name app-universal.apk and the URL
     * raw/owner/repo/main/release/app-universal.apk.
     */
    internal fun resolveCommittedApk(owner: String, repo: String, hint: String): Result<ResolvedGitHubApk> {
        val branches = listOf("main", "master")
        for (branch in branches) {
            try {
                val url = URL("${GitHubHosts.api}/repos/$owner/$repo/git/trees/$branch?recursive=1")
                val conn = url.openConnection() as HttpURLConnection
                conn.apply {
                    connectTimeout = 12000
                    readTimeout = 15000
                    requestMethod = "GET"
                    setRequestProperty("User-Agent", userAgent)
                    setRequestProperty("Accept", "application/vnd.github+json")
                }
                if (conn.responseCode in 200..299) {
                    val response = conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                    val root = JSONObject(response)
                    // A response without a tree array skips straight to the next branch.
                    val tree = root.optJSONArray("tree") ?: continue
                    val apkAssets = mutableListOf<ApkCandidate>()
                    for (i in 0 until tree.length()) {
                        val item = tree.getJSONObject(i)
                        val path = item.optString("path", "")
                        if (path.endsWith(".apk", true)) {
                            val filename = path.substringAfterLast('/')
                            val dlUrl = "${GitHubHosts.raw}/$owner/$repo/$branch/$path"
                            apkAssets.add(ApkCandidate(filename, dlUrl, item.optLong("size", 0)))
                        }
                    }
                    if (apkAssets.isNotEmpty()) {
                        val best = pickBestApk(apkAssets, hint)
                        Log.i("GitHubApkResolver", "Selected committed APK '${best.name}' from branch '$branch'")
                        return Result.success(
                            ResolvedGitHubApk(
                                owner = owner,
                                repo = repo,
                                ref = branch,
                                assetName = best.name,
                                downloadUrl = best.downloadUrl,
                                sizeBytes = best.sizeBytes,
                                source = "Committed APK in repository ($branch branch)"
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                Log.w("GitHubApkResolver", "Failed resolving tree for $branch: ${e.message}")
            }
        }
        // Reached only after both branches fail to produce a candidate.
        return Result.failure(IllegalStateException("No published releases or .apk files found in GitHub repository '$owner/$repo'."))
    }
}
