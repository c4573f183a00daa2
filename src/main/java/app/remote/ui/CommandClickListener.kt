/*
 * Handles taps for a set of remote-control buttons, with the actionId fixed at construction
 * choosing one action. Every branch first calls performClickFeedback. It then forwards a number to
 * applyParentalLimit or applyParentalMode, starts a coroutine, or works on the text held in
 * crashReportRef. That Ref is shared with the activity, so the report is read at tap time, not at
 * construction. Id 14 and any id not listed call invokeWith with true.
 */
package app.remote.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.core.content.FileProvider
import com.selmelin.remote.MainActivity
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope

/**
 * crashReportRef is read as a nullable String in ids 12 and 13, so a non-null value of another
 * type makes the cast throw.
 */
class CommandClickListener(
    private val activity: MainActivity,
    private val crashReportRef: Ref.ObjectRef<Any?>,
    private val actionId: Int,
) : android.view.View.OnClickListener {
    override fun onClick(view: android.view.View) {
        when (actionId) {
            0 -> {
                MainActivity.performClickFeedback(activity)
                // Ids 0, 1, 2, 8, 9, 10 and 11 pass 90, 120, 0, 15, 30, 45 and 60 to
                // applyParentalLimit. Id 1 writes its value as 2 * 60, which is 120.
                MainActivity.applyParentalLimit(activity, crashReportRef, 90)
            }
            1 -> {
                MainActivity.performClickFeedback(activity)
                MainActivity.applyParentalLimit(activity, crashReportRef, 2 * 60)
            }
            2 -> {
                MainActivity.performClickFeedback(activity)
                MainActivity.applyParentalLimit(activity, crashReportRef, 0)
            }
            3 -> {
                MainActivity.performClickFeedback(activity)
                // Ids 3, 4, 5 and 6 pass the values 1, 2, 3 and 0 to applyParentalMode, in that
                // order.
                MainActivity.applyParentalMode(activity, crashReportRef, 1)
            }
            4 -> {
                MainActivity.performClickFeedback(activity)
                MainActivity.applyParentalMode(activity, crashReportRef, 2)
            }
            5 -> {
                MainActivity.performClickFeedback(activity)
                MainActivity.applyParentalMode(activity, crashReportRef, 3)
            }
            6 -> {
                MainActivity.performClickFeedback(activity)
                MainActivity.applyParentalMode(activity, crashReportRef, 0)
            }
            7 -> {
                MainActivity.performClickFeedback(activity)
                // The coroutine runs on the activity's lifecycleScope, so it is cancelled when the
                // activity is destroyed. The second argument to ScreenTimeUnlockJob is null.
                activity.lifecycleScope.launch(
                    block = { app.remote.ui.ScreenTimeUnlockJob(
                        activity,
                        null,
                        crashReportRef
                    ) }
                )
            }
            8 -> {
                MainActivity.performClickFeedback(activity)
                MainActivity.applyParentalLimit(activity, crashReportRef, 15)
            }
            9 -> {
                MainActivity.performClickFeedback(activity)
                MainActivity.applyParentalLimit(activity, crashReportRef, 30)
            }
            10 -> {
                MainActivity.performClickFeedback(activity)
                MainActivity.applyParentalLimit(activity, crashReportRef, 45)
            }
            11 -> {
                MainActivity.performClickFeedback(activity)
                MainActivity.applyParentalLimit(activity, crashReportRef, 60)
            }
            12 -> {
                MainActivity.performClickFeedback(activity)
                val escapedLog = crashReportRef.element as String?
                if (escapedLog != null && escapedLog.isNotBlank()) {
                    val clipboard =
                        activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("TV Crash Diagnostic", escapedLog))
                    Toast.makeText(activity, "\ud83d\udccb Crash log copied to clipboard", Toast.LENGTH_SHORT)
                        .show()
                }
            }
            13 -> {
                MainActivity.performClickFeedback(activity)
                val escapedLog = crashReportRef.element as String?
                if (escapedLog != null) {
                    try {
                        val cacheDir = File(activity.getCacheDir(), "crash_reports")
                        if (!cacheDir.exists()) cacheDir.mkdirs()
                        val file = File(cacheDir, "pixeldial_tv_crash_log.txt")
                        // writeText replaces the file, so each share overwrites the previous
                        // report under the same name.
                        file.writeText(escapedLog)

                        // The authority must match a FileProvider declared as packageName plus
                        // .fileprovider, and its paths must cover the crash_reports cache folder.
                        // Otherwise getUriForFile throws and the catch below logs the error.
                        val uri = FileProvider.getUriForFile(
                            activity,
                            activity.getPackageName() + ".fileprovider",
                            file
                        )
                        val intent = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_STREAM, uri)
                            putExtra(Intent.EXTRA_SUBJECT, "PixelDial TV - Crash Diagnostic Report")
                            putExtra(
                                Intent.EXTRA_TEXT,
                                "Sanitized crash log attached from PixelDial TV launcher."
                            )
                            // This grants the receiving app read access to the content URI, which
                            // it could not open otherwise.
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        activity.startActivity(Intent.createChooser(intent, "Share TV Crash Diagnostic"))
                    } catch (ex: Exception) {
                        app.compat.Logger.v("Failed to share crash report: ", ex.message, activity, 1)
                    }
                }
            }
            14 -> {
                MainActivity.performClickFeedback(activity)
                MainActivity.invokeWith(crashReportRef, true)
            }
            else -> {
                MainActivity.performClickFeedback(activity)
                MainActivity.invokeWith(crashReportRef, true)
            }
        }
    }
}
