/*
 * Checks for a newer release and either offers it in a dialog or reports that the app is up to
 * date. After the query, the active flag and status text are reset on every outcome. A non-null
 * ReleaseInfo fills the dialog's title, size and type line, and notes. The cached APK in the app's
 * cache directory is then validated to decide between an install button and a download button. A
 * null release gives an up-to-date toast, and a failed query gives an error toast.
 */
package app.remote.ui

import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import app.compat.Logger
import androidx.core.content.ContextCompat as SystemServiceHelper
import com.google.android.material.dialog.MaterialAlertDialogBuilder as DialogBuilder
import app.update.PackageInfoFlagsCompat
import app.update.ReleaseInfo
import app.utils.MediaHubUtils
import com.selmelin.remote.MainActivity
import java.io.File
import kotlinx.coroutines.CoroutineScope

class UpdateCheckTask(
        private val activity: MainActivity,
        private val statusTextView: TextView?,
        private val readyStatusText: String
): suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val mainActivity = activity
        val updateManager = mainActivity.getSettingsStore()
        // The success value is read as a nullable ReleaseInfo; null leads to the up-to-date toast
        // below.
        val result = updateManager.fetchRemoteUpdate(
            "${app.update.GitHubHosts.api}/repos/example-owner/example-releases/releases?per_page=20",
            "1.2.36",
            updateManager.isExperimentalUpdatesEnabled()
        )
        // Reset before the result is inspected, so this also happens when the check fails.
        mainActivity.isActive = false
        statusTextView?.setText(readyStatusText)
        if (result.isSuccess) {
            val success = result.getOrNull() as ReleaseInfo?
            if (success != null) {
                val view = LayoutInflater.from(mainActivity).inflate(2131427388, null as ViewGroup?)
                val builder = DialogBuilder(mainActivity)
                builder.setView(view)
                builder.setCancelable(true)
                val dialog = builder.create()
                val window = dialog.getWindow()
                if (window != null) {
                    window.setBackgroundDrawableResource(android.R.color.transparent)
                }
                val titleText = view.findViewById<TextView>(2131232007)
                val tech = view.findViewById<TextView>(2131232005)
                val desc = view.findViewById<TextView>(2131232004)
                val actionLayout = view.findViewById<LinearLayout>(2131231406)
                val stat = view.findViewById<TextView>(2131231919)
                val perc = view.findViewById<TextView>(2131231918)
                val prog = view.findViewById<ProgressBar>(2131231589)
                val later = view.findViewById<android.widget.Button>(2131231108)
                val act = view.findViewById<android.widget.Button>(2131231107)
                val isExperimental = success.isExperimental
                val name = success.name
                // Experimental releases get a test-tube prefix and a colour from resources;
                // official ones show the name as it is.
                if (isExperimental) {
                    titleText.setText("🧪 $name")
                    titleText.setTextColor(SystemServiceHelper.getColor(mainActivity, 2131034141))
                } else {
                    titleText.setText(name)
                }
                val size = success.sizeBytes
                // 15728640 bytes gives 15728640 / 1048576 = 15.0, shown as "15.0 MB". A size of 0
                // or less shows "Release Build". The number format follows the default locale.
                val sizeStr = if (size > 0L) {
                    String.format("%.1f MB", size / 1048576.0)
                } else {
                    "Release Build"
                }
                val typeStr = if (isExperimental) "Experimental / Patch Build" else "Official Major Release"
                // For example, "15.0 MB • Official Major Release".
                tech.setText(sizeStr + " • " + typeStr)
                val notes = success.notes
                // Notes that are empty or only whitespace are replaced by the generic text.
                desc.setText(if (notes.isBlank()) "Performance improvements and bug fixes." else notes)
                later.setOnClickListener(ActionClickListener4(mainActivity, dialog, 7))
                val updateManager2 = mainActivity.getSettingsStore()
                // Read again here and used only to judge whether a cached APK fits the current
                // channel.
                val includeExperimental = updateManager2.isExperimentalUpdatesEnabled()
                val context = updateManager2.context
                val cacheFile = File(context.getCacheDir(), "updates/SelmeLin-Remote.apk")
                // Reuse a previously downloaded APK only if it is valid, newer than the installed build and allowed by the current channel
                val file: File? = if (cacheFile.exists()) {
                    // A file of 1048576 bytes (1 MiB) or less is treated as absent and left on
                    // disk rather than deleted.
                    if (cacheFile.length() > 1048576L) {
                        try {
                            val info = context.getPackageManager().getPackageArchiveInfo(cacheFile.getAbsolutePath(), 0)
                            // A null result means the file could not be read as a package, so it
                            // is deleted and a download is offered instead.
                            if (info == null) {
                                Log.w("RemoteUpdateManager", "Cached APK could not be parsed. Deleting corrupted cache.")
                                cacheFile.delete()
                                null
                            } else {
                                val packageName = info.packageName
                                // A ".debug" suffix is stripped from both names, so an APK for the
                                // same base package matches a debug install and the reverse.
                                if (context.getPackageName().removeSuffix(".debug") != packageName.removeSuffix(".debug")) {
                                    Log.w("RemoteUpdateManager", "Cached APK package '" + info.packageName + "' does not match installed package '" + context.getPackageName() + "'. Purging cache.")
                                    cacheFile.delete()
                                    null
                                } else {
                                    val candidate = info.versionName ?: ""
                                    val sdk = Build.VERSION.SDK_INT
                                    // API 28+ reads longVersionCode; older devices widen the int
                                    // versionCode so both codes compare as Long.
                                    val cachedCode = if (sdk >= 28) {
                                        info.longVersionCode
                                    } else {
                                        info.versionCode.toLong()
                                    }
                                    // API 33+ uses the flags-object overload of getPackageInfo;
                                    // earlier levels pass int flags 0.
                                    val installedInfo = if (sdk >= 33) {
                                        context.getPackageManager().getPackageInfo(context.getPackageName(), PackageInfoFlagsCompat.defaultFlags())
                                    } else {
                                        context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                                    }
                                    val installedCode = if (sdk >= 28) {
                                        installedInfo.longVersionCode
                                    } else {
                                        installedInfo.versionCode.toLong()
                                    }
                                    // The file is purged only when both tests say it is not an
                                    // upgrade. For example, cached code 40 against installed code
                                    // 42, with isVersionNewer false, is purged. A higher cached
                                    // code or a newer version name moves on to the channel check.
                                    if (installedCode >= cachedCode && !MediaHubUtils.isVersionNewer(candidate, "1.2.36")) {
                                        Log.i("RemoteUpdateManager", "Cached APK (" + candidate + ", code " + cachedCode + ") is already installed. Purging cache.")
                                        cacheFile.delete()
                                        null
                                    } else if (MediaHubUtils.shouldOfferUpdate(candidate, "1.2.36", includeExperimental, false)) {
                                        cacheFile
                                    } else {
                                        Log.i("RemoteUpdateManager", "Cached APK (" + candidate + ") is not eligible under current update channel (includeExperimental=" + includeExperimental + ").")
                                        null
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // Any exception while parsing or looking up package info deletes the
                            // cached file and falls back to downloading.
                            Log.w("RemoteUpdateManager", "Error validating cached update APK", e)
                            cacheFile.delete()
                            null as File?
                        }
                    } else {
                        null as File?
                    }
                } else {
                    null as File?
                }
                // A valid cached file installs directly. Otherwise the download listener gets the
                // release plus the progress bar, percent and status views.
                if (file != null) {
                    act.setText("INSTALL NOW")
                    act.setOnClickListener(ApkInstallClickListener(mainActivity, file, actionLayout, stat, dialog, 0))
                } else {
                    act.setText("DOWNLOAD & INSTALL")
                    act.setOnClickListener(ActionClickListener2(mainActivity, act, later, actionLayout, stat, success, prog, perc, dialog, 0))
                }
                dialog.show()
            } else {
                // With experimental updates on, the toast ends "(v1.2.36) (Experimental channel)";
                // otherwise it adds a hint to enable them.
                val message = "SelmeLin Remote is up to date (v1.2.36)" + if (mainActivity.getSettingsStore().isExperimentalUpdatesEnabled()) " (Experimental channel)" else ". Enable 'Experimental Updates' to receive patch builds."
                Toast.makeText(mainActivity, message, Toast.LENGTH_LONG).show()
            }
        }
        // exceptionOrNull is null on success, so only a failed query reaches this toast.
        val e = result.exceptionOrNull()
        if (e != null) {
            Logger.toast("Failed to check updates: ", e.message, mainActivity, 0)
        }
    }
}
