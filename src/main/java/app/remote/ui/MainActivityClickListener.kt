/*
 * Routes every click from views that share this listener to one of many remote-control actions,
 * chosen by the actionId fixed at construction. Each branch reads and writes state held on the
 * MainActivity, such as power timestamps, popup references, playback state, the Bluetooth manager
 * and the paired TV addresses in authStore. A branch then acts directly, opens a popup or dialog,
 * or launches a coroutine in the activity's lifecycleScope for slower work. The popups and dialogs
 * it builds pass their own clicks to further listener classes, handing over the activity and
 * shared holders so those listeners act on the same state. Ids 0 to 28 have their own branches,
 * and any other id toggles the plugin sidebar.
 */
package app.remote.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import app.bluetooth.hid.BluetoothManager
import app.bluetooth.hid.ConnectionState
import app.theme.ColorResolver
import com.google.android.material.dialog.MaterialAlertDialogBuilder as DialogBuilder
import app.platform.FeedbackType
import com.selmelin.remote.MainActivity
import com.selmelin.remote.R
import com.selmelin.remote.catalog.MovieCatalogActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale
import androidx.lifecycle.lifecycleScope

/**
 * Each instance is bound to one actionId for its whole life, and onClick dispatches on it every
 * time it fires. The activity reference is held as long as the view keeps this listener.
 */
class MainActivityClickListener(
    val activity: MainActivity,
    val actionId: Int
) : View.OnClickListener {
    /**
     * The clicked view v is never read. The action depends only on actionId, so several views can
     * share one id.
     */
    override fun onClick(v: View) {
        when (actionId) {
            0 -> {
                MainActivity.performClickFeedback(activity)
                MainActivity.performClickFeedback(activity)
                // Uses wall-clock time against lastPowerCommandTime. That field is set to now on
                // power-off and reset to 0 on wake, so the guard below only bites after a
                // power-off. Example: power-off at 10000, a tap at 12500 gives 2500 and is
                // ignored, while a tap at 13100 proceeds. After a wake the difference is the whole
                // epoch time, far above 3000.
                val now = System.currentTimeMillis()
                val timeSinceCommand = now - activity.lastPowerCommandTime
                
                // Ignore repeated toggles within 3 seconds of a power-off command
                if (timeSinceCommand < 3000) {
                    Log.d("MainActivity", "Ignoring rapid power toggle during power-off transition (${timeSinceCommand}ms)")
                } else {
                    val isBtConnected = activity.bluetoothManager?.isConnected ?: false
                    // Status counts as usable only when retryCount is zero and a tvStatus object
                    // exists. Every later choice between network and Bluetooth paths keys off this
                    // flag.
                    val statusReceived = activity.retryCount == 0 && activity.tvStatus != null
                    
                    // With usable status, the TV's own isScreenInteractive decides, and a null
                    // reading is treated as on. Without status, a live Bluetooth link is taken to
                    // mean the TV is on. Example: no status and Bluetooth connected leads to
                    // power-off, while no status and no link leads to wake.
                    val isScreenOn = if (statusReceived) {
                        activity.tvStatus?.isScreenInteractive ?: true
                    } else {
                        isBtConnected
                    }

                    val pairedIp = activity.remoteApp.authStore.getPairedTvIp()
                    val pairedMac = activity.remoteApp.authStore.getPairedTvMac()

                    if (isScreenOn) {
                        // TV is ON or SCREEN IS ON: Immediately SUPPRESS re-waking and send Power Off
                        Log.i("MainActivity", "User requested TV Power OFF. Suppressing WakeOnLan and pausing auto-reconnect.")
                        // Stamped before anything is sent, so a second tap within 3 s is dropped
                        // even while the off command is still in flight.
                        activity.lastPowerCommandTime = now
                        

                        // Fallback order: first try the Bluetooth key if the link is up and
                        // sendKey returns true, then the paired-IP request in a coroutine, and
                        // otherwise only a toast.
                        if (!statusReceived || pairedIp.isNullOrBlank()) {
                            // TV status unknown or no paired IP, fallback to BT
                            if (isBtConnected && activity.bluetoothManager?.sendKey(48.toShort(), 35L) == true) {
                                Toast.makeText(activity, "⏻ TV Power off sent (Bluetooth)", Toast.LENGTH_SHORT).show()
                            } else if (!pairedIp.isNullOrBlank()) {
                                activity.lifecycleScope.launch {
                                    sendPowerOffRequest(activity)
                                }
                            } else {
                                Toast.makeText(activity, "⏻ TV Power off sent", Toast.LENGTH_SHORT).show()
                            }
                            // Runs straight after the branch above. The coroutine that calls
                            // sendPowerOffRequest is not awaited, so the disconnect can happen
                            // before that request finishes.
                            activity.bluetoothManager?.disconnect()
                        } else {
                            // With usable status and a paired IP, powerOffTv receives
                            // isBtConnected. Because the disconnect follows it inside the same
                            // coroutine, Bluetooth stays up until powerOffTv returns.
                            activity.lifecycleScope.launch {
                                activity.powerOffTv(isBtConnected)
                                activity.bluetoothManager?.disconnect()
                            }
                        }
                    } else {
                        // TV is OFF or in STANDBY: Send Wake-on-LAN and TV keys
                        Log.i("MainActivity", "TV is in standby/offline. User requested TV WAKE / Power ON.")
                        // Clearing the timestamp lifts the 3 s guard, so a power-off tap right
                        // after waking is not ignored.
                        activity.lastPowerCommandTime = 0L

                        // The same usable-status-and-IP test as the power-off path decides whether
                        // waking goes through the paired TV first. pairedMac is passed to wakeTv
                        // even when it is null.
                        if (statusReceived && !pairedIp.isNullOrBlank()) {
                            // Wake through the paired TV address first
                            activity.lifecycleScope.launch {
                                wakeTv(activity, pairedMac)
                            }
                            
                            // Also try Bluetooth HID if connected
                            if (activity.bluetoothManager?.isConnected == true) {
                                // Same key code as the power-off path but with 180L instead of 35L
                                // as the second argument. The result is not checked here.
                                activity.bluetoothManager?.sendKey(48.toShort(), 180L)
                            }
                        } else {
                            // TV status unknown or no paired IP, fallback to BT/WOL
                            if (activity.bluetoothManager != null) {
                                // wakeSent is a nullable Boolean and is null if bluetoothManager
                                // became null between reads. Only true shows the success toast.
                                val wakeSent = activity.bluetoothManager?.sendKey(48.toShort(), 180L)
                                if (wakeSent == true) {
                                    Toast.makeText(activity, "⏻ TV Wake signal sent (Bluetooth)", Toast.LENGTH_SHORT).show()
                                } else if (activity.bluetoothManager?.state == ConnectionState.DISCONNECTED) {
                                    // Try to establish connection if not connected
                                    activity.bluetoothManager?.connect(activity.remoteApp.authStore.getPairedTvBluetoothAddress())
                                }
                            }
                            
                            // Also send WOL packet if MAC is available
                            if (pairedMac != null && !pairedMac.isBlank()) {
                                // sendWol runs on Dispatchers.IO, off the main thread. The toast
                                // below is shown at once and does not wait for the send to finish.
                                activity.lifecycleScope.launch(Dispatchers.IO) {
                                    sendWol(pairedMac)
                                }
                                Toast.makeText(activity, "⏻ Broadcasted Wake-on-LAN to TV", Toast.LENGTH_SHORT).show()
                            }

                            // Even without usable status, a known IP still starts
                            // runWakeStatusTask in its own coroutine after the wake attempts.
                            if (!pairedIp.isNullOrBlank()) {
                                activity.lifecycleScope.launch {
                                    runWakeStatusTask(activity)
                                }
                            }
                        }
                    }
                }
            }
            1 -> {
                activity.playHaptic(FeedbackType.CLICK)
                val currentPopup = activity.popupWindow
                // A second tap on the mode button closes an open popup and clears the reference,
                // so the next tap builds a fresh one. The popup's dismiss listener also fires on
                // this dismiss.
                if (currentPopup?.isShowing == true) {
                    currentPopup.dismiss()
                    activity.popupWindow = null
                } else {
                    val layout = activity.layoutInflater.inflate(R.layout.popup_dpad_mode, null)
                    val density = activity.resources.displayMetrics.density
                    // 210 dp converted to pixels and truncated. Example: density 2.75 gives 577.5,
                    // which becomes 577 px.
                    val popupWidth = (210 * density).toInt()
                    // The popup is created focusable and touchable outside. A background drawable,
                    // here transparent, is set so outside touches dismiss it while the layout's
                    // own row backgrounds stay visible.
                    val newPopup = PopupWindow(layout, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
                        isOutsideTouchable = true
                        elevation = 16 * density
                        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        setOnDismissListener(PopupDismissListener(activity, 0))
                    }
                    activity.popupWindow = newPopup

                    // The stored mode string is compared with four literals. Any other value,
                    // including null, leaves every row in the inactive style with no dot.
                    val currentMode = activity.remoteApp.authStore.getDpadMode()
                    val arrowsRow = layout.findViewById<View>(R.id.menu_mode_arrows)
                    val joystickRow = layout.findViewById<View>(R.id.menu_mode_joystick)
                    val cursorRow = layout.findViewById<View>(R.id.menu_mode_cursor)
                    val mouseRow = layout.findViewById<View>(R.id.menu_mode_mouse)
                    val arrowsCheck = layout.findViewById<TextView>(R.id.label_arrows)
                    val joystickCheck = layout.findViewById<TextView>(R.id.label_joystick)
                    val cursorCheck = layout.findViewById<TextView>(R.id.label_cursor)
                    val mouseCheck = layout.findViewById<TextView>(R.id.label_mouse)
                    val arrowsDot = layout.findViewById<View>(R.id.dot_arrows)
                    val joystickDot = layout.findViewById<View>(R.id.dot_joystick)
                    val cursorDot = layout.findViewById<View>(R.id.dot_cursor)
                    val mouseDot = layout.findViewById<View>(R.id.dot_mouse)
                    val accentBlue = ColorResolver.accentColor(activity)
                    val textGray = activity.getColor(R.color.text_gray)

                    val isArrows = currentMode == "ARROWS"
                    val isJoystick = currentMode == "JOYSTICK"
                    val isCursor = currentMode == "CURSOR"
                    val isMouse = currentMode == "AIR_MOUSE"

                    // Each row gets the same three changes, driven by its flag: background
                    // resource, dot visibility and label colour, accent colour when active and
                    // gray otherwise.
                    arrowsRow.setBackgroundResource(if (isArrows) R.drawable.popup_item_active_bg else R.drawable.popup_item_inactive_bg)
                    arrowsDot.visibility = if (isArrows) View.VISIBLE else View.GONE
                    arrowsCheck.setTextColor(if (isArrows) accentBlue else textGray)
                    joystickRow.setBackgroundResource(if (isJoystick) R.drawable.popup_item_active_bg else R.drawable.popup_item_inactive_bg)
                    joystickDot.visibility = if (isJoystick) View.VISIBLE else View.GONE
                    joystickCheck.setTextColor(if (isJoystick) accentBlue else textGray)
                    cursorRow.setBackgroundResource(if (isCursor) R.drawable.popup_item_active_bg else R.drawable.popup_item_inactive_bg)
                    cursorDot.visibility = if (isCursor) View.VISIBLE else View.GONE
                    cursorCheck.setTextColor(if (isCursor) accentBlue else textGray)
                    mouseRow.setBackgroundResource(if (isMouse) R.drawable.popup_item_active_bg else R.drawable.popup_item_inactive_bg)
                    mouseDot.visibility = if (isMouse) View.VISIBLE else View.GONE
                    mouseCheck.setTextColor(if (isMouse) accentBlue else textGray)

                    // Row indices 0 to 3 go to MenuItemClickListener in row order. The tools popup
                    // uses 7 to 14 on the same listener class, so these index ranges must not
                    // overlap.
                    arrowsRow.setOnClickListener(MenuItemClickListener(activity, newPopup, 0))
                    joystickRow.setOnClickListener(MenuItemClickListener(activity, newPopup, 1))
                    cursorRow.setOnClickListener(MenuItemClickListener(activity, newPopup, 2))
                    mouseRow.setOnClickListener(MenuItemClickListener(activity, newPopup, 3))
                    // Anchored under btnModeArrows with a 4 dp vertical gap, not under the view
                    // that was clicked.
                    newPopup.showAsDropDown(activity.btnModeArrows, 0, (4 * activity.resources.displayMetrics.density).toInt())
                }
            }
            // Ids 2 and 4 both send 0x01, and ids 3 and 5 both send 0x02, so two sets of buttons
            // can drive the same two clicks.
            2 -> activity.sendMouseClick(0x01)
            3 -> activity.sendMouseClick(0x02)
            4 -> activity.sendMouseClick(0x01)
            5 -> activity.sendMouseClick(0x02)
            6 -> {
                activity.playHaptic(FeedbackType.CLICK)
                // Reset the air mouse motion state to recenter the cursor
                val airMouse = activity.airMouseManager
                if (airMouse != null) {
                    // Zeroing the sub-pixel remainders and smoothed velocities drops any carried
                    // movement. Nulling lastYaw and lastPitch means the next sensor reading has no
                    // previous angle to be compared with.
                    val motion = airMouse.motion
                    motion.remainderX = 0.0f
                    motion.remainderY = 0.0f
                    motion.smoothVelocityX = 0.0f
                    motion.smoothVelocityY = 0.0f
                    airMouse.lastYaw = null
                    airMouse.lastPitch = null
                }
                // The TV-side recenter is sent only when a paired IP exists, and it runs on
                // Dispatchers.IO. The local reset above happens either way.
                if (!activity.remoteApp.authStore.getPairedTvIp().isNullOrBlank()) {
                    activity.lifecycleScope.launch(Dispatchers.IO) { activity.sendCursorRecenter() }
                }
            }
            7 -> {
                MainActivity.performClickFeedback(activity)
                activity.showDpadOrderDialog()
            }
            8 -> {
                MainActivity.performClickFeedback(activity)
                // Opens the catalog screen directly, with no extras on the intent.
                val catalogIntent = Intent(activity, MovieCatalogActivity::class.java)
                activity.startActivity(catalogIntent)
            }
            9 -> {
                MainActivity.performClickFeedback(activity)
                MainActivity.performClickFeedback(activity)
                val inputLayout = activity.layoutInflater.inflate(R.layout.activity_movie_catalog_dialog_rename, null)
                val inputDialog = DialogBuilder(activity).apply {
                    setView(inputLayout)
                }.create()
                // A transparent window background lets the inflated layout's own background show
                // instead of the dialog's default frame.
                inputDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                val deviceNameInput = inputLayout.findViewById<EditText>(R.id.input_device_name)
                val bluetoothStatusRow = inputLayout.findViewById<TextView>(R.id.text_bluetooth_status)
                val refreshButton = inputLayout.findViewById<TextView>(R.id.btn_bluetooth_refresh)
                val bluetoothPanel = inputLayout.findViewById<TextView>(R.id.text_bluetooth_panel)
                val togglePanel = inputLayout.findViewById<TextView>(R.id.text_toggle_panel)
                val syncStatusText = inputLayout.findViewById<TextView>(R.id.text_sync_status)
                val prevButton = inputLayout.findViewById<Button>(R.id.btn_jump_prev)
                val backspaceButton = inputLayout.findViewById<Button>(R.id.btn_backspace)
                val nextButton = inputLayout.findViewById<Button>(R.id.btn_jump_next)
                val keyboardButton = inputLayout.findViewById<Button>(R.id.btn_keyboard)
                val cancelButton = inputLayout.findViewById<Button>(R.id.btn_backspace_word_right)
                val spaceButton = inputLayout.findViewById<Button>(R.id.btn_space)
                val moveRightButton = inputLayout.findViewById<Button>(R.id.btn_move_right)
                val moveLeftButton = inputLayout.findViewById<Button>(R.id.btn_move_left)
                val searchButton = inputLayout.findViewById<Button>(R.id.btn_search)
                val delWordButton = inputLayout.findViewById<Button>(R.id.btn_backspace_word)
                val clearButton = inputLayout.findViewById<Button>(R.id.btn_clear)
                val submitButton = inputLayout.findViewById<Button>(R.id.btn_submit)
                val rightPanelButton = inputLayout.findViewById<Button>(R.id.btn_save)
                // Fills the Bluetooth status views once before the refresh button gets its
                // listener, so the dialog opens with current data.
                MainActivity.bindSearchPanel(refreshButton, activity, bluetoothStatusRow, bluetoothPanel)
                refreshButton?.setOnClickListener(PanelClickListener(activity, refreshButton, bluetoothStatusRow, bluetoothPanel, 0))
                // Mutable holders shared by the watcher, the sync launcher and the key listeners.
                // All of them see the same last-sent text, starting empty, and the same syncing
                // flag, starting false.
                val lastSentTextRef = Ref.ObjectRef<String>().apply {
                    element = ""
                }

                val isSyncingRef = Ref.BooleanRef()
                // Set before the dialog is shown. Nothing in this branch clears it again.
                activity.feedbackMuted = true
                
                // The new TextSyncLauncher is stored on the activity under bluetoothStatus, built
                // with the same input field, holders and status views as the listeners below.
                activity.bluetoothStatus = TextSyncLauncher(activity, deviceNameInput, isSyncingRef, lastSentTextRef, togglePanel, syncStatusText)

                // The dismiss handler carries id 0 and gets the activity, which is where any
                // teardown on dismiss would have to happen.
                inputDialog.setOnDismissListener(DismissActionListener(0, activity))
                deviceNameInput.addTextChangedListener(RemoteTextWatcher(isSyncingRef, activity, togglePanel, syncStatusText, lastSentTextRef))

                // Ids 16 and 17 go to MeshActionClickListener, while ids 2 to 5 go to
                // KeyClickListener together with the shared holders and status views.
                prevButton?.setOnClickListener(MeshActionClickListener(activity, 16))

                backspaceButton?.setOnClickListener(KeyClickListener(activity, isSyncingRef, deviceNameInput, lastSentTextRef, togglePanel, syncStatusText, 2))

                nextButton?.setOnClickListener(KeyClickListener(activity, isSyncingRef, deviceNameInput, lastSentTextRef, togglePanel, syncStatusText, 3))

                keyboardButton?.setOnClickListener(KeyClickListener(activity, isSyncingRef, deviceNameInput, lastSentTextRef, togglePanel, syncStatusText, 4))

                cancelButton?.setOnClickListener(MeshActionClickListener(activity, 17))

                spaceButton?.setOnClickListener(KeyClickListener(activity, isSyncingRef, deviceNameInput, lastSentTextRef, togglePanel, syncStatusText, 5))

                // Cursor moves use InputKeyClickListener ids 2 and 3. Search and delete-word below
                // use ids 0 and 1 on the same class.
                moveLeftButton?.setOnClickListener(InputKeyClickListener(activity, deviceNameInput, 2))

                moveRightButton?.setOnClickListener(InputKeyClickListener(activity, deviceNameInput, 3))

                deviceNameInput.requestFocus()
                // Posted 200 ms later, so it runs after inputDialog.show() further down, once the
                // dialog window exists.
                deviceNameInput.postDelayed(TaskDispatcher(3, activity, deviceNameInput), 200L)

                deviceNameInput.setOnEditorActionListener(SearchActionListener(activity, deviceNameInput, isSyncingRef, lastSentTextRef, togglePanel, syncStatusText))

                // These four buttons are called without safe calls, unlike the buttons above, so
                // the layout must contain them.
                searchButton.setOnClickListener(InputKeyClickListener(activity, deviceNameInput, 0))
                delWordButton.setOnClickListener(InputKeyClickListener(activity, deviceNameInput, 1))
                // Clear and submit use KeyClickListener constructors without an id. The clear call
                // passes lastSentTextRef before isSyncingRef, and the submit call passes them the
                // other way round.
                clearButton.setOnClickListener(KeyClickListener(activity, deviceNameInput, lastSentTextRef, isSyncingRef, togglePanel, syncStatusText))
                submitButton.setOnClickListener(KeyClickListener(activity, deviceNameInput, isSyncingRef, lastSentTextRef, togglePanel, syncStatusText))

                rightPanelButton.setOnClickListener(DialogActionClickListener(activity, inputDialog, 1))

                inputDialog.show()
            }
            10 -> {
                // uptimeMillis is monotonic, so the 300 ms debounce is not affected by wall-clock
                // changes. Example: after a toggle at 1000, a tap at 1250 is ignored and one at
                // 1300 is accepted.
                val currentSyncTime = SystemClock.uptimeMillis()
                if (currentSyncTime - activity.lastSync >= 300) {
                    activity.lastSync = currentSyncTime
                    // The UI is flipped before the key is sent. Any state other than "PLAYING",
                    // including the initial one, counts as not playing and switches to PLAYING.
                    if (activity.connectionState == "PLAYING") {
                        activity.connectionState = "PAUSED"
                        activity.tvPlaybackStateText.setText("Paused")
                        activity.ivPlaybackStatusIcon.setImageResource(R.drawable.ic_play_icon)
                        activity.ivPlayPauseIcon.setImageResource(R.drawable.ic_pause_icon)
                        activity.tvPlayPauseLabel.setText("PLAY")
                        // Pausing stops the periodic status job, and the other branch restarts it
                        // with startStatusJob.
                        activity.cancelMeshStatusJob()
                    } else {
                        activity.connectionState = "PLAYING"
                        activity.tvPlaybackStateText.setText("Playing")
                        activity.ivPlaybackStatusIcon.setImageResource(R.drawable.ic_pause_icon)
                        activity.ivPlayPauseIcon.setImageResource(R.drawable.ic_play_icon)
                        activity.tvPlayPauseLabel.setText("PAUSE")
                        activity.startStatusJob()
                    }
                    // The media key is queued and clickAction is launched for both directions,
                    // after the local state has already changed.
                    activity.sendKeyDelayed("MEDIA_TOGGLE")
                    activity.lifecycleScope.launch {
                        clickAction(activity)
                    }
                }
            }
            11 -> {
                MainActivity.performClickFeedback(activity)
                val durationMs = activity.durationMs
                // The local position moves only when a duration is known, but the seek key is sent
                // either way. Example: a position of 6000 clamps to 0.
                if (durationMs > 0L) {
                    val newPos = (activity.lastPositionMs - 10000).coerceAtLeast(0L)
                    activity.lastPositionMs = newPos
                    activity.lastSelected = newPos
                    activity.updatePlaybackTime()
                }
                activity.sendRemoteKey("SEEK_BACKWARD_10S")
            }
            12 -> {
                MainActivity.performClickFeedback(activity)
                val durationMs = activity.durationMs
                if (durationMs > 0L) {
                    // Forward seek is clamped to the duration. Example: with a duration of 100000
                    // and a position of 95000, the new position is 100000.
                    val newPos = (activity.lastPositionMs + 10000).coerceAtMost(durationMs)
                    activity.lastPositionMs = newPos
                    activity.lastSelected = newPos
                    activity.updatePlaybackTime()
                }
                activity.sendRemoteKey("SEEK_FORWARD_10S")
            }
            13 -> {
                MainActivity.performClickFeedback(activity)
                activity.sendRemoteKey("TOGGLE_SUBTITLES")
                // The toast only confirms the key was requested; no reply from the TV is awaited.
                Toast.makeText(activity, "💬 Cycling Subtitles on TV", Toast.LENGTH_SHORT).show()
            }
            14 -> {
                MainActivity.performClickFeedback(activity)
                activity.sendRemoteKey("CYCLE_AUDIO")
                Toast.makeText(activity, "🔊 Cycling Audio Tracks on TV", Toast.LENGTH_SHORT).show()
            }
            15 -> {
                MainActivity.performClickFeedback(activity)
                val target = activity.btnToolsMenu
                val currentInfoPopup = activity.infoPopup
                // Works like the mode popup: a second tap on the tools button dismisses it and
                // clears infoPopup.
                if (currentInfoPopup?.isShowing == true) {
                    currentInfoPopup.dismiss()
                    activity.infoPopup = null
                } else {
                    val popupView = activity.layoutInflater.inflate(R.layout.popup_ips, null)
                    val density = activity.resources.displayMetrics.density
                    val screenWidth = activity.resources.displayMetrics.widthPixels
                    
                    // Set menu width to 300dp, but bound it by 95% of the screen width
                    val targetWidthDp = (300 * density).toInt()
                    val safeWidthPx = (screenWidth * 0.95).toInt()
                    val menuWidthPx = targetWidthDp.coerceAtMost(safeWidthPx)
                    
                    val newPopup = PopupWindow(
                        popupView,
                        menuWidthPx,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        true
                    ).apply {
                        isOutsideTouchable = true
                        // Repeats the focusable flag already passed to the constructor.
                        isFocusable = true
                        elevation = 18 * density
                        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        // Dismiss id 3 here versus id 0 for the mode popup tells
                        // PopupDismissListener which popup closed.
                        setOnDismissListener(PopupDismissListener(activity, 3))
                    }
                    activity.infoPopup = newPopup

                    // Set up Close Button (X)
                    popupView.findViewById<View>(R.id.header_close_button)?.setOnClickListener(ActionClickListener(0, newPopup))

                    // Dynamic Parental Control Status
                    val statusObj = activity.tvStatus
                    // Without a status object the parental row keeps whatever text the layout
                    // defines.
                    if (statusObj != null) {
                        val statusTextView = popupView.findViewById<TextView>(R.id.status_parental_text)
                        if (statusTextView != null) {
                            // Locale.US keeps uppercasing independent of the device language, so
                            // "kid" always matches "KID".
                            val role = statusObj.deviceRole.uppercase(Locale.US)
                            val screenTimeRem = statusObj.screenTimerRemainingSeconds
                            val episodeRem = statusObj.episodeSleepRemaining
                            
                            var suffix = ""
                            // The screen timer wins over the episode count. Minutes are truncated:
                            // 150 s shows "(2m)" and 59 s shows "(0m)". Episodes appear only when
                            // the timer is not positive.
                            if (screenTimeRem > 0) {
                                val minutesRem = screenTimeRem / 60
                                suffix = " (${minutesRem}m)"
                            } else if (episodeRem > 0) {
                                suffix = " (${episodeRem}ep)"
                            }
                            
                            // KID and CHILD share one label. Any other role gets a generic title
                            // with no suffix.
                            when (role) {
                                "PARENT" -> {
                                    statusTextView.text = "👑 Parent$suffix"
                                    statusTextView.setTextColor(activity.getColor(R.color.neon_green))
                                }
                                "KID", "CHILD" -> {
                                    statusTextView.text = "🧒 Child$suffix"
                                    statusTextView.setTextColor(activity.getColor(R.color.danger_red))
                                }
                                "PARTNER" -> {
                                    statusTextView.text = "👥 Partner$suffix"
                                    statusTextView.setTextColor(activity.getColor(R.color.dim_blue))
                                }
                                else -> {
                                    statusTextView.text = "Parental Controls"
                                    statusTextView.setTextColor(activity.getColor(R.color.danger_red))
                                }
                            }
                        }
                    }

                    // Set up Pair TV subtext
                    val pairSubtext = popupView.findViewById<TextView>(R.id.pair_tv_subtext)
                    if (pairSubtext != null) {
                        val ip = activity.remoteApp.authStore.getPairedTvIp()
                        // Only null selects the discovery text. A blank stored IP would show
                        // "Connected IP: " with nothing after it.
                        pairSubtext.text = if (ip == null) "TV IP configuration & discovery" else "Connected IP: $ip"
                    }

                    val btPairSubtext = popupView.findViewById<TextView>(R.id.pair_bt_subtext)
                    if (btPairSubtext != null) {
                        val bt = activity.bluetoothManager
                        if (bt != null && bt.isConnected) {
                            // Falls back to "TV" when no device object is present while connected.
                            val name = bt.device?.let { BluetoothManager.deviceName(it) } ?: "TV"
                            btPairSubtext.text = "Connected: $name"
                        } else {
                            btPairSubtext.text = "Pair & connect HID TV remote"
                        }
                    }

                    // Attach Listeners
                    popupView.findViewById<View>(R.id.menu_pair_tv)?.setOnClickListener(MenuItemClickListener(activity, newPopup, 7))
                    popupView.findViewById<View>(R.id.menu_movie_catalog)?.setOnClickListener(MenuItemClickListener(activity, newPopup, 8))
                    popupView.findViewById<View>(R.id.menu_bluetooth_search)?.setOnClickListener(MenuItemClickListener(activity, newPopup, 9))
                    popupView.findViewById<View>(R.id.menu_local_media)?.setOnClickListener(MenuItemClickListener(activity, newPopup, 10))
                    popupView.findViewById<View>(R.id.menu_jump_minus)?.setOnClickListener(MenuItemClickListener(activity, newPopup, 11))
                    popupView.findViewById<View>(R.id.menu_jump_plus)?.setOnClickListener(MenuItemClickListener(activity, newPopup, 12))
                    popupView.findViewById<View>(R.id.menu_toggle_subtitles)?.setOnClickListener(MenuItemClickListener(activity, newPopup, 13))
                    popupView.findViewById<View>(R.id.menu_cycle_audio)?.setOnClickListener(MenuItemClickListener(activity, newPopup, 14))

                    // Show below the tools menu button
                    val loc = IntArray(2)
                    // Screen coordinates of the tools button, used because showAtLocation below
                    // places the popup in absolute offsets.
                    target.getLocationOnScreen(loc)
                    val btnX = loc[0]
                    val btnY = loc[1]
                    val btnHeight = target.height
                    
                    // Places the popup 6 dp below the button's bottom edge. Example: a button at y
                    // 200, 120 px tall, at density 3 gives 338.
                    val yOffset = btnY + btnHeight + (6 * density).toInt()
                    
                    // Target X alignment: Right align with tools menu button
                    val targetBtnWidth = target.width
                    
                    // Keep the menu inside the screen margins
                    val margin = (10 * density).toInt()
                    // Right-aligns the popup with the button's right edge, then clamps it to
                    // [margin, screenWidth - menuWidth - margin]. The upper bound is raised to at
                    // least margin so coerceIn never gets a max below its min. Example: screen
                    // 1080, menu 900, margin 30, button at x 100 and 150 wide gives -650, which
                    // clamps to 30.
                    val xOffset = (btnX + targetBtnWidth - menuWidthPx).coerceIn(margin, (screenWidth - menuWidthPx - margin).coerceAtLeast(margin))
                    
                    // NO_GRAVITY makes xOffset and yOffset offsets from the top-left corner.
                    newPopup.showAtLocation(target, Gravity.NO_GRAVITY, xOffset, yOffset)
                }
            }
            16 -> {
                activity.showSpeedDialog()
            }
            17 -> {
                activity.sendRemoteKey("TOGGLE_AD_SKIP")
                // Toggles 17 to 19 and 25 to 28 each send one key and then call refreshStatus.
                // Only id 28 also plays click feedback.
                activity.refreshStatus()
            }
            18 -> {
                activity.sendRemoteKey("TOGGLE_DNS")
                activity.refreshStatus()
            }
            19 -> {
                activity.sendRemoteKey("TOGGLE_END_TIME")
                activity.refreshStatus()
            }
            20 -> {
                val mins = activity.autoPlayMinutes
                // Ids 21, 23 and 24 store 7, 10 and 15. Only 7 and 10 have their own names, so 15
                // and any other value map to FAST.
                val speed = when(mins) {
                    7 -> "SLOW"
                    10 -> "MEDIUM"
                    else -> "FAST"
                }
                // The key carries the current minutes and the derived speed name as its parameter
                // map.
                activity.sendRemoteKey("AUTO_AD_SKIP", mapOf("minutes" to mins, "speed" to speed))
                activity.refreshStatus()
            }
            21 -> {
                activity.setAutoPlayInterval(7)
            }
            22 -> {
                MainActivity.performClickFeedback(activity)
                activity.goToPairing()
            }
            23 -> {
                activity.setAutoPlayInterval(10)
            }
            24 -> {
                activity.setAutoPlayInterval(15)
            }
            25 -> {
                activity.sendRemoteKey("TOGGLE_FAST_FORWARD_ADS")
                activity.refreshStatus()
            }
            26 -> {
                activity.sendRemoteKey("TOGGLE_HIDE_4K_LOGO")
                activity.refreshStatus()
            }
            27 -> {
                activity.sendRemoteKey("TOGGLE_AD_MUTE")
                activity.refreshStatus()
            }
            28 -> {
                MainActivity.performClickFeedback(activity)
                activity.sendRemoteKey("TOGGLE_SPONSORBLOCK")
                activity.refreshStatus()
            }
            else -> {
                MainActivity.performClickFeedback(activity)
                activity.lifecycleScope.launch {
                    togglePluginSidebar(activity)
                }
            }
        }
    }
}
