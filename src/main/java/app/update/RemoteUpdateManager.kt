/*
 * Fetches release lists, downloads an APK into the cache and hands it to the system package
 * installer. Each network step runs on the IO dispatcher through a fetcher or downloader that
 * receives this manager. Before install, the archive's package name is compared with the running
 * app's (ignoring a trailing ".debug"), and its signing certificates are compared with the
 * installed ones. The static installApk first checks whether the app may request package installs,
 * and if not, opens a settings screen instead. A cached rollback APK is checked by size, package
 * name and version before it is returned.
 */
package app.update

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.content.FileProvider
import app.utils.MediaHubUtils.isRollbackCandidate
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RemoteUpdateManager(@JvmField val context: Context) {

    /** The first release newer than currentVersion (LatestReleaseFetcher), or null when none is offered. */
    suspend fun fetchRemoteUpdate(
        updateUrl: String,
        currentVersion: String,
        isPrerelease: Boolean
    ): Result<ReleaseInfo?> = withContext(Dispatchers.IO) { LatestReleaseFetcher(updateUrl, currentVersion, isPrerelease).fetch() }

    /** Up to maxCount releases older than currentVersion (RollbackReleaseFetcher). */
    suspend fun downloadUpdate(
        releasesUrl: String,
        currentVersion: String,
        includePrerelease: Boolean,
        maxCount: Int
    ): Result<List<ReleaseInfo>> = withContext(Dispatchers.IO) { RollbackReleaseFetcher(releasesUrl, currentVersion, includePrerelease, maxCount).fetch() }

    /** Downloads downloadUrl into cache/updates/fileName (ApkDownloader), reporting progress. */
    suspend fun installUpdateFromSource(
        downloadUrl: String,
        fileName: String,
        progressListener: (progress: Int, downloadedBytes: Long, totalBytes: Long) -> Unit
    ): Result<File> = withContext(Dispatchers.IO) { ApkDownloader(downloadUrl, this@RemoteUpdateManager, fileName, progressListener).download() }

    /** The name the install buttons use for [verifyApkSignature]. */
    @JvmName("verifyApk")
    fun verifyApk(apkFile: File): Result<Unit> = verifyApkSignature(apkFile)

    /**
     * Checks the downloaded APK ([verifyApkSignature]) and, when it fits, hands it to the system
     * installer ([installApk] with this manager's context).
     */
    fun installApk(apkFile: File): Result<Unit> = verifyApkSignature(apkFile).onSuccess { installApk(context, apkFile) }

    /**
     * Returns failure when the file is missing, the archive cannot be parsed, or the package names
     * differ. After those checks it compares the signers of the archive with those of the
     * installed package.
     */
    fun verifyApkSignature(apkFile: File): Result<Unit> {
        if (!apkFile.exists()) {
            return Result.failure(IllegalStateException("Update file not found."))
        }
        val pm = context.packageManager
        val apkInfo = pm.getPackageArchiveInfo(apkFile.absolutePath, 0)
        if (apkInfo == null) {
            return Result.failure(IllegalStateException("Update package is corrupt or unreadable."))
        }
        // Debug and release builds share a package name apart from the ".debug" suffix
        if (context.packageName.removeSuffix(".debug") != apkInfo.packageName.removeSuffix(".debug")) {
            return Result.failure(IllegalStateException("Package mismatch: update is '${apkInfo.packageName}' but installed is '${context.packageName}'."))
        }
        return try {
            // From API 28, signing data comes from SigningInfo, requested with
            // GET_SIGNING_CERTIFICATES. Older releases fill only the deprecated signatures array.
            // The same SDK test chooses which field is read below.
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageManager.GET_SIGNING_CERTIFICATES
            } else {
                @Suppress("DEPRECATION")
                PackageManager.GET_SIGNATURES
            }
            val updateApkInfo = pm.getPackageArchiveInfo(apkFile.absolutePath, flags) ?: return Result.success(Unit)
            val installedInfo = pm.getPackageInfo(context.packageName, flags)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val updateSigningInfo = updateApkInfo.signingInfo ?: return Result.success(Unit)
                val installedSigningInfo = installedInfo.signingInfo ?: return Result.success(Unit)
                // With several signers, apkContentsSigners lists all of them. With one signer,
                // signingCertificateHistory holds that signer plus any earlier keys it was rotated
                // from, so a match against a past key also counts.
                val updateSigners = if (updateSigningInfo.hasMultipleSigners()) {
                    updateSigningInfo.apkContentsSigners
                } else {
                    updateSigningInfo.signingCertificateHistory
                }
                val installedSigners = if (installedSigningInfo.hasMultipleSigners()) {
                    installedSigningInfo.apkContentsSigners
                } else {
                    installedSigningInfo.signingCertificateHistory
                }
                if (updateSigners.isNullOrEmpty() || installedSigners.isNullOrEmpty()) {
                    return Result.success(Unit)
                }
                // Any single certificate present in both lists ends the search with success.
                // Signature.equals compares the encoded certificate bytes.
                for (sig1 in updateSigners) {
                    for (sig2 in installedSigners) {
                        if (sig1.equals(sig2)) {
                            return Result.success(Unit)
                        }
                    }
                }
            } else {
                @Suppress("DEPRECATION")
                val updateSigs = updateApkInfo.signatures
                @Suppress("DEPRECATION")
                val installedSigs = installedInfo.signatures
                if (updateSigs.isNullOrEmpty() || installedSigs.isNullOrEmpty()) {
                    return Result.success(Unit)
                }
                for (sig1 in updateSigs) {
                    for (sig2 in installedSigs) {
                        if (sig1.equals(sig2)) {
                            return Result.success(Unit)
                        }
                    }
                }
            }
            android.util.Log.w("RemoteUpdateManager", "Signature check mismatch between installed and downloaded APK (different build keys).")
            Result.success(Unit)
        } catch (e: Exception) {
            android.util.Log.w("RemoteUpdateManager", "Cannot verify APK signature match, falling back to OS installer", e)
            Result.success(Unit)
        }
    }

    /**
     * Returns the cached rollback APK only when it exists and is larger than 1 MiB (1024 * 1024 =
     * 1,048,576 bytes, so a file of exactly that size is rejected). It must also parse as an
     * archive, have the same package name apart from ".debug", and pass isRollbackCandidate
     * against "1.2.36". A file that fails any check after the size test is deleted, while a
     * missing or too-small file is left in place.
     */
    fun getRollbackApk(): File? {
        val rollbackFile = File(context.cacheDir, "updates/SelmeLin-Remote-Rollback.apk")
        if (!rollbackFile.exists() || rollbackFile.length() <= 1024 * 1024) return null
        try {
            val pm = context.packageManager
            val apkInfo = pm.getPackageArchiveInfo(rollbackFile.absolutePath, 0)
            if (apkInfo == null) {
                rollbackFile.delete()
                return null
            }
            if (context.packageName.removeSuffix(".debug") != apkInfo.packageName.removeSuffix(".debug")) {
                rollbackFile.delete()
                return null
            }
            val versionStr = apkInfo.versionName ?: ""
            if (!isRollbackCandidate(versionStr, "1.2.36", true, false)) {
                rollbackFile.delete()
                return null
            }
            return rollbackFile
        } catch (e: Exception) {
            // An exception during parsing is treated like an invalid file: the cached copy is
            // removed and null is returned.
            android.util.Log.w("RemoteUpdateManager", "Error validating cached rollback APK", e)
            rollbackFile.delete()
            return null
        }
    }

    /**
     * Reads the opt-in flag from the private updater preferences and returns false when the flag
     * is unset or when reading throws.
     */
    fun isExperimentalUpdatesEnabled(): Boolean {
        return try {
            context.getSharedPreferences("selmelin_remote_updater", Context.MODE_PRIVATE).getBoolean(
                "pref_experimental_updates",
                false
            )
        } catch (e: Exception) {
            false
        }
    }

    companion object {
        /**
         * Returns true only when the installer intent was started. false means either that a
         * settings screen was shown so the user can allow installs, or that a launch threw.
         * getUriForFile throws for a file outside the provider's shared paths, and that case also
         * returns false.
         */
        @JvmStatic
        fun installApk(activity: Context, apkFile: File): Boolean {
            try {
                // Check unknown sources
                val canInstall = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Below Android 8.0 there is no per-app install permission to check, so
                    // installs count as allowed. A SecurityException here counts as not allowed.
                    try {
                        activity.packageManager.canRequestPackageInstalls()
                    } catch (e: SecurityException) {
                        android.util.Log.w("RemoteUpdateManager", "canRequestPackageInstalls threw SecurityException: ${e.message}")
                        false
                    }
                } else true

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !canInstall) {
                    android.util.Log.i("RemoteUpdateManager", "App cannot request package installs. Routing directly to system settings.")
                    // Three screens are tried in order, each only if the previous launch threw:
                    // the per-app unknown-sources page, the general unknown-sources list, and then
                    // this app's details page. No install starts on this path, so another call is
                    // needed after the user grants access.
                    var launched = false
                    try {
                        val intent = Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                            data = Uri.parse("package:${activity.packageName}")
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the Context
                            // passed in is not an Activity.
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        activity.startActivity(intent)
                        launched = true
                    } catch (e: Exception) {
                        android.util.Log.w("RemoteUpdateManager", "Failed to launch package-specific unknown sources settings: ${e.message}")
                    }

                    if (!launched) {
                        try {
                            val fallbackIntent = Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            activity.startActivity(fallbackIntent)
                            launched = true
                        } catch (e: Exception) {
                            android.util.Log.e("RemoteUpdateManager", "Failed to launch generic unknown sources settings: ${e.message}")
                        }
                    }

                    if (!launched) {
                        try {
                            val ultimateIntent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                data = Uri.parse("package:${activity.packageName}")
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            activity.startActivity(ultimateIntent)
                        } catch (e: Exception) {
                            android.util.Log.e("RemoteUpdateManager", "Failed to launch application details settings: ${e.message}")
                        }
                    }
                    return false
                }

                // getUriForFile needs a FileProvider registered under exactly this authority
                // string, built from the runtime package name, so debug builds use their own
                // suffixed authority.
                val authority = "${activity.packageName}.fileprovider"
                val apkUri = FileProvider.getUriForFile(activity, authority, apkFile)
                val installIntent = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(apkUri, "application/vnd.android.package-archive")
                    // The read grant lets the installer open the content Uri, because it cannot
                    // read the app's private cache file directly.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                activity.startActivity(installIntent)
                return true
            } catch (e: Exception) {
                android.util.Log.e("RemoteUpdateManager", "Failed to launch package installer", e)
                return false
            }
        }
    }
}
