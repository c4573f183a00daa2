package app.remote.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import app.platform.FeedbackType
import app.dumpsys.MediaDumpParser
import com.selmelin.remote.MainActivity
import com.selmelin.remote.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Each menu entry gets its own listener, and index picks the action. Every index above 28 falls
 * into the else branch (white subtitle style), so a new entry needs its own branch before else.
 */
class RemoteMenuClickListener(
    val activity: MainActivity,
    val index: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (index) {
            0 -> {
                MainActivity.performClickFeedback(activity)
                // view is force-unwrapped, so index 0 may only be attached where onClick receives
                // a real view, which is then passed on to the popup.
                activity.showPlaybackPopup(view!!)
            }
            1 -> {
                MainActivity.performClickFeedback(activity)
                // Passes true while the content is visible and false once it is hidden or gone, so
                // repeated taps toggle the state. Index 3 does the same.
                val isMin = activity.layoutSubtitleContent.visibility == View.VISIBLE
                activity.setSubtitleMinimized(isMin)
            }
            2 -> {
                MainActivity.performClickFeedback(activity)
                activity.goToPairing()
            }
            3 -> {
                MainActivity.performClickFeedback(activity)
                val isMin = activity.layoutSubtitleContent.visibility == View.VISIBLE
                activity.setSubtitleMinimized(isMin)
            }
            4 -> {
                MainActivity.performClickFeedback(activity)
                activity.showAppsAndProcessesDialog()
            }
            5 -> { // Video stream stats HUD
                MainActivity.performClickFeedback(activity)
                if (!activity.hasSupporterAccess()) {
                    activity.requireFeature("Video Stream Stats HUD", "supporter_yearly")
                } else if (!activity.hasSupporterAccess()) {
                    activity.requireFeature("Video Stream Stats HUD", "supporter_yearly")
                } else {
                    MainActivity.performClickFeedback(activity)
                    val dView = activity.layoutInflater.inflate(R.layout.selmelin_dialog_hud, null)
                    val builder = MaterialAlertDialogBuilder(activity)
                    builder.setView(dView)
                    val dialog = builder.create()
                    // Transparent window background so only the inflated layout's own background
                    // is drawn.
                    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

                    val btnClose = dView.findViewById<ImageView>(2131230884)
                    val tvHudStatus = dView.findViewById<TextView>(2131231870)
                    val tvHudDimmer = dView.findViewById<TextView>(2131231963)
                    val tvHudResolution = dView.findViewById<TextView>(2131231976)
                    val tvHudContResolution = dView.findViewById<TextView>(2131231974)
                    val tvHudVideoPlayer = dView.findViewById<TextView>(2131231973)
                    val tvHudRate = dView.findViewById<TextView>(2131231978)
                    val tvHudStrategy = dView.findViewById<TextView>(2131231984)
                    val tvHudAspectRatio = dView.findViewById<TextView>(2131231971)
                    val tvHudDroppedRate = dView.findViewById<TextView>(2131231982)
                    val tvHudDropped = dView.findViewById<TextView>(2131231977)
                    val tvHudBuffer = dView.findViewById<TextView>(2131231972)
                    val tvHudReconnect = dView.findViewById<TextView>(2131231967)
                    val tvHudIntegrity = dView.findViewById<TextView>(2131231966)
                    val tvHudIp = dView.findViewById<TextView>(2131231965)
                    val tvHudSpeedo = dView.findViewById<TextView>(2131231968)
                    val tvHudMax = dView.findViewById<TextView>(2131231983)
                    val tvHudConnectRate = dView.findViewById<TextView>(2131231964)
                    val tvHudLatency = dView.findViewById<TextView>(2131231970)
                    val tvHudSsid = dView.findViewById<TextView>(2131231969)
                    val tvHudWifiSpeed = dView.findViewById<TextView>(2131231975)
                    val tvHudChannel = dView.findViewById<TextView>(2131231979)
                    val tvHudSoc = dView.findViewById<TextView>(2131231980)

                    btnClose.setOnClickListener(DialogViewClickListener(dialog, 5))

                    // Boxed in a Ref so the refresh coroutine and the dismiss listener share one
                    // flag instead of each holding its own copy.
                    val isHudActive = Ref.BooleanRef()
                    isHudActive.element = true
                    val bg = activity.secondaryLazy.value

                    // Show the last known stats right away, before the refresh loop delivers new ones
                    val cachedStatus = bg.lastStatus
                    // The cached snapshot is drawn only when the last status has a positive count.
                    // Otherwise the fields keep their layout text until the refresh loop fills
                    // them.
                    if (cachedStatus != null && cachedStatus.count > 0) {
                        val result = if (cachedStatus.count > 0) {
                            app.playback.data.StreamStats(
                                session = app.playback.data.AppSession(
                                    packageName = bg.lastPackage,
                                    appName = MediaDumpParser.toAppName(bg.lastPackage),
                                    rawText = bg.lastOutput,
                                    found = true
                                ),
                                player = bg.lastStatus!!,
                                display = bg.frameStats ?: app.playback.data.DisplayStats(),
                                audio = bg.audioInfo ?: app.playback.data.AudioStats(),
                                anr = app.playback.data.ThermalStats(bg.pendingCount),
                                timestamp = true
                            )
                        } else app.playback.data.StreamStats.EMPTY

                        MainActivity.updateStreamStats(
                            tvHudDimmer, tvHudResolution, activity, tvHudContResolution, tvHudRate,
                            tvHudVideoPlayer, tvHudStrategy, tvHudAspectRatio, tvHudDroppedRate,
                            tvHudDropped, tvHudBuffer, tvHudIntegrity, tvHudReconnect,
                            tvHudIp, tvHudSpeedo, tvHudMax, tvHudConnectRate, tvHudLatency,
                            tvHudSsid, tvHudWifiSpeed, tvHudChannel, tvHudSoc,
                            result
                        )
                    }
                    // The Job is kept so it can be handed to the dismiss listener together with
                    // the flag.
                    val hudLoop = activity.lifecycleScope.launch(
                        block = HudRefreshCoroutine(
                            activity, tvHudStatus, isHudActive, tvHudContResolution, bg,
                            tvHudDimmer, tvHudResolution, tvHudRate, tvHudVideoPlayer, tvHudStrategy,
                            tvHudAspectRatio, tvHudDroppedRate, tvHudDropped, tvHudBuffer,
                            tvHudIntegrity, tvHudReconnect, tvHudIp, tvHudSpeedo, tvHudMax,
                            tvHudConnectRate, tvHudLatency, tvHudSsid, tvHudWifiSpeed,
                            tvHudChannel, tvHudSoc, null
                        )
                    )
                    // Registered before show(), so every dismissal, however early, reaches the
                    // listener holding the flag and the loop.
                    dialog.setOnDismissListener(RefJobDismissListener(isHudActive, hudLoop, 1))
                    dialog.show()
                }
            }
            6 -> { // Crash diagnostic dialog
                MainActivity.performClickFeedback(activity)
                MainActivity.performClickFeedback(activity)

                val dView = activity.layoutInflater.inflate(R.layout.selmelin_dialog_diagnostic, null)
                val builder = MaterialAlertDialogBuilder(activity)
                builder.setView(dView)
                val dialog = builder.create()
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

                val btnClose = dView.findViewById<ImageView>(2131230872)
                val tvStatus = dView.findViewById<TextView>(2131231803)
                val summaryArea = dView.findViewById<LinearLayout>(2131231401)
                val tvSubtitle = dView.findViewById<TextView>(2131231805)
                val tvTimestamp = dView.findViewById<TextView>(2131231806)
                val pb = dView.findViewById<ProgressBar>(2131231588)
                val detailsArea = dView.findViewById<LinearLayout>(2131231426)
                val scrollTrace = dView.findViewById<ScrollView>(2131231644)
                val tvDetails = dView.findViewById<TextView>(2131231804)
                val btnRetry = dView.findViewById<Button>(2131230865)
                val btnShare = dView.findViewById<Button>(2131230890)
                val btnDismiss = dView.findViewById<Button>(2131231036)

                // Load cached report
                val prefs = activity.getSharedPreferences("selmelin_crash_cache", Context.MODE_PRIVATE)
                // Share, dismiss, retry and the load coroutine all get this one holder, so a
                // report stored through it is seen by every one of them.
                val crashReport = Ref.ObjectRef<String?>()
                // null when no report has been cached yet.
                crashReport.element = prefs.getString("cached_crash_report", null)

                btnClose.setOnClickListener(DialogViewClickListener(dialog, 6))
                btnShare.setOnClickListener(ActivityRefClickListener(activity, crashReport, 12))
                btnDismiss.setOnClickListener(ActivityRefClickListener(activity, crashReport, 13))
                btnRetry.setOnClickListener(
                    CrashRetryClickListener(
                        activity, prefs, crashReport, pb, summaryArea, scrollTrace, detailsArea,
                        tvStatus, btnDismiss, btnShare, btnRetry, tvSubtitle, tvTimestamp, tvDetails
                    )
                )

                dialog.show()
                // Sized after show(), since an AlertDialog window applies its own layout on show.
                // Example: a 1080 px wide screen gives 1080 × 0.94 = 1015.2, truncated to 1015 px,
                // with height wrapping the content.
                dialog.window?.setLayout((activity.resources.displayMetrics.widthPixels * 0.94).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)

                // Loading starts only after the dialog is visible, so the dialog opens at once and
                // the coroutine fills the views passed to it.
                activity.lifecycleScope.launch(
                    block = CrashReportLoadCoroutine(
                        prefs, btnDismiss, btnShare, btnRetry, summaryArea, detailsArea, pb,
                        scrollTrace, tvStatus, tvSubtitle, tvTimestamp, tvDetails, activity,
                        null, crashReport
                    )
                )
            }
            7 -> { // TV picture settings
                MainActivity.performClickFeedback(activity)
                Toast.makeText(activity, "📺 Opening TV Picture Settings...", Toast.LENGTH_SHORT).show()
                activity.sendBasicControl("OPEN_PICTURE_SETTINGS")
            }
            8 -> {
                MainActivity.performClickFeedback(activity)
                if (!activity.hasProAccess()) {
                    activity.requireFeature("TV Parental Controls", "lifetime")
                } else {
                    activity.showStreamPicker()
                }
            }
            9 -> { // Stock launcher
                activity.performClickHaptic()
                Toast.makeText(activity, "🌐 Opening Stock Launcher on TV...", Toast.LENGTH_SHORT).show()
                activity.sendBasicControl("STOCK_LAUNCHER")
            }
            10 -> {
                MainActivity.performClickFeedback(activity)
                activity.showThemePicker()
            }
            11 -> {
                MainActivity.performClickFeedback(activity)
                activity.openDeckReorder()
            }
            12 -> {
                MainActivity.performClickFeedback(activity)
                activity.goToPairing()
            }
            13 -> {
                activity.hideUpcomingFeatures()
            }
            14 -> { // Switch to Air Mouse
                activity.playHaptic(FeedbackType.CLICK)
                if (!activity.hasProAccess()) {
                    activity.requireFeature("Air Mouse (Gyroscope)", "lifetime")
                } else {
                    activity.hideUpcomingFeatures()
                    activity.remoteApp.authStore.setDpadMode("AIR_MOUSE")
                    activity.setMode("AIR_MOUSE")
                }
            }
            15 -> { // Recalibrate Air Mouse orientation
                activity.playHaptic(FeedbackType.CLICK)
                // When airMouseManager is null nothing is reset, but the toast below still
                // appears.
                val manager = activity.airMouseManager
                if (manager != null) {
                    val filter = manager.motion
                    // Offsets and velocities go to zero and both readings are dropped, so no
                    // earlier orientation remains as reference.
                    filter.remainderX = 0.0f
                    filter.remainderY = 0.0f
                    filter.smoothVelocityX = 0.0f
                    filter.smoothVelocityY = 0.0f
                    manager.lastYaw = null
                    manager.lastPitch = null
                }
                Toast.makeText(activity, "Air Mouse calibrated to current orientation", Toast.LENGTH_SHORT).show()
            }
            16 -> { // Check for updates
                MainActivity.performClickFeedback(activity)
                // isActive is set before launching, so further taps do nothing while it stays
                // true. Nothing in this branch clears it. origTitle goes to the coroutine together
                // with the card view.
                if (!activity.isActive) {
                    activity.isActive = true
                    val cardTitle = activity.findViewById<TextView>(R.id.tv_update_card_title)
                    // Fallback used when the card view is missing or its text is null.
                    val origTitle = cardTitle?.text?.toString() ?: "🔄  Check for Updates"
                    cardTitle?.text = "⏳  Checking GitHub..."
                    Toast.makeText(activity, "Checking for latest updates on GitHub…", Toast.LENGTH_SHORT).show()
                    activity.lifecycleScope.launch(block = UpdateCheckTask(activity, cardTitle, origTitle))
                }
            }
            17 -> { // Rollback to a previous release
                MainActivity.performClickFeedback(activity)
                // Same guard as the update check, using isBusy. This branch never resets it.
                if (!activity.isBusy) {
                    activity.isBusy = true
                    val cardTitle = activity.findViewById<TextView>(R.id.tile_title_rollback)
                    val origTitle = cardTitle?.text?.toString() ?: "ROLLBACK"
                    cardTitle?.text = "CHECKING..."

                    Toast.makeText(activity, "Checking for previous releases on GitHub…", Toast.LENGTH_SHORT).show()

                    activity.lifecycleScope.launch(block = RollbackCheckTask(activity, cardTitle, origTitle))
                }
            }
            18 -> { // Subtitle settings
                // Subtitle entries check supporter access before any click feedback, so a locked
                // tap only triggers requireFeature.
                if (!activity.hasSupporterAccess()) activity.requireFeature("Subtitle & Caption Controls", "supporter_yearly") else {
                    MainActivity.performClickFeedback(activity)
                    activity.sendCommand("OPEN_SUBTITLE_SETTINGS")
                }
            }
            19 -> { // Toggle subtitles
                if (!activity.hasSupporterAccess()) activity.requireFeature("Subtitle & Caption Controls", "supporter_yearly") else {
                    MainActivity.performClickFeedback(activity)
                    // isDebug serves as the subtitles-on state here: it is flipped first, then the
                    // new value is applied locally before the toggle goes to the TV.
                    activity.isDebug = !activity.isDebug
                    activity.setSubtitlesEnabled(activity.isDebug)
                    activity.sendCommand("TOGGLE_SUBTITLES")
                    activity.refreshStatus()
                }
            }
            20 -> { // Subtitle brightness 100%
                if (!activity.hasSupporterAccess()) activity.requireFeature("Subtitle & Caption Controls", "supporter_yearly") else {
                    MainActivity.performClickFeedback(activity)
                    // The local value and the value sent to the TV must stay equal. Change both
                    // numbers together in every brightness and size branch.
                    activity.updateSubtitleBrightness(100)
                    activity.sendCommand("SET_SUBTITLE_BRIGHTNESS", mapOf("percent" to 100))
                }
            }
            21 -> { // Subtitle brightness 75%
                if (!activity.hasSupporterAccess()) activity.requireFeature("Subtitle & Caption Controls", "supporter_yearly") else {
                    MainActivity.performClickFeedback(activity)
                    activity.updateSubtitleBrightness(75)
                    activity.sendCommand("SET_SUBTITLE_BRIGHTNESS", mapOf("percent" to 75))
                }
            }
            22 -> { // Subtitle brightness 50%
                if (!activity.hasSupporterAccess()) activity.requireFeature("Subtitle & Caption Controls", "supporter_yearly") else {
                    MainActivity.performClickFeedback(activity)
                    activity.updateSubtitleBrightness(50)
                    activity.sendCommand("SET_SUBTITLE_BRIGHTNESS", mapOf("percent" to 50))
                }
            }
            23 -> { // Subtitle brightness 25%
                if (!activity.hasSupporterAccess()) activity.requireFeature("Subtitle & Caption Controls", "supporter_yearly") else {
                    MainActivity.performClickFeedback(activity)
                    activity.updateSubtitleBrightness(25)
                    activity.sendCommand("SET_SUBTITLE_BRIGHTNESS", mapOf("percent" to 25))
                }
            }
            24 -> {
                activity.connectBluetooth()
            }
            25 -> { // Subtitle size 0.5x
                if (!activity.hasSupporterAccess()) activity.requireFeature("Subtitle & Caption Controls", "supporter_yearly") else {
                    MainActivity.performClickFeedback(activity)
                    // The scale applied locally and the "scale" sent to the TV are the same
                    // number.
                    activity.updateSubtitleSize(0.5f)
                    activity.sendCommand("SET_SUBTITLE_SIZE", mapOf("scale" to 0.5f))
                }
            }
            26 -> { // Subtitle size 1.0x
                if (!activity.hasSupporterAccess()) activity.requireFeature("Subtitle & Caption Controls", "supporter_yearly") else {
                    MainActivity.performClickFeedback(activity)
                    activity.updateSubtitleSize(1.0f)
                    activity.sendCommand("SET_SUBTITLE_SIZE", mapOf("scale" to 1.0f))
                }
            }
            27 -> { // Subtitle size 1.5x
                if (!activity.hasSupporterAccess()) activity.requireFeature("Subtitle & Caption Controls", "supporter_yearly") else {
                    MainActivity.performClickFeedback(activity)
                    activity.updateSubtitleSize(1.5f)
                    activity.sendCommand("SET_SUBTITLE_SIZE", mapOf("scale" to 1.5f))
                }
            }
            28 -> { // Subtitle size 2.0x
                if (!activity.hasSupporterAccess()) activity.requireFeature("Subtitle & Caption Controls", "supporter_yearly") else {
                    MainActivity.performClickFeedback(activity)
                    activity.updateSubtitleSize(2.0f)
                    activity.sendCommand("SET_SUBTITLE_SIZE", mapOf("scale" to 2.0f))
                }
            }
            else -> { // White subtitle style
                if (!activity.hasSupporterAccess()) activity.requireFeature("Subtitle & Caption Controls", "supporter_yearly") else {
                    MainActivity.performClickFeedback(activity)
                    activity.updateSubtitleStyle("WHITE")
                    activity.sendCommand("SET_SUBTITLE_STYLE", mapOf("style" to "WHITE"))
                }
            }
        }
    }
}
