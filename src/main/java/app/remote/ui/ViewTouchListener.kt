/*
 * Handles touch events in one of several modes chosen by the kind given when the listener is
 * built, and passes the results to a MainActivity. Kinds 0 and 1 work as a held mouse button. Kind
 * 2 is a drag joystick that sends DPAD keys, and kind 3 is a touchpad for cursor moves, scrolling
 * and tap-then-hold drags. Kind 4 forwards events to the DPAD center button when joystick mode is
 * on. Every gesture keeps its state in MainActivity fields that are reset on ACTION_DOWN, so later
 * MOVE and UP events depend on values written by the DOWN that began the gesture.
 */
package app.remote.ui

import android.os.Build
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.animation.OvershootInterpolator
import app.bluetooth.hid.HidReportSender
import app.compat.Logger
import app.platform.FeedbackType
import app.platform.PlatformCompat
import com.selmelin.remote.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.hypot
import androidx.lifecycle.lifecycleScope

/**
 * kind selects the handler in onTouch, and kinds 0 to 4 each cast target to MainActivity, so those
 * kinds need a MainActivity there.
 */
class ViewTouchListener(
    private val kind: Int,
    private val target: Any,
) : View.OnTouchListener {
    /**
     * Returning true consumes the event; returning false for unhandled actions or kinds lets the
     * view's own touch handling run.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (kind) {
            0 -> {
                val mainActivity = target as MainActivity
                when (event.actionMasked) {
                    // Mouse-down goes out at touch start, so holding the view holds the remote
                    // button.
                    MotionEvent.ACTION_DOWN -> {
                        mainActivity.playHaptic(FeedbackType.CLICK)
                        view.isPressed = true
                        mainActivity.sendMouseDown()
                    }
                    MotionEvent.ACTION_UP -> {
                        view.isPressed = false
                        mainActivity.sendMouseUp()
                        // event.downTime and uptimeMillis share a clock, so this is the press
                        // length: a 200 ms press sends mouse-up and then a click, while a 500 ms
                        // press sends only mouse-up.
                        if (SystemClock.uptimeMillis() - event.downTime < 350L) {
                            mainActivity.sendMouseClick(1)
                        }
                        // performClick keeps the view's click listener and accessibility click
                        // behavior working even though onTouch consumes the event.
                        view.performClick()
                    }
                    // On a cancel the button is released without a click, so the remote is not
                    // left holding it.
                    MotionEvent.ACTION_CANCEL -> {
                        view.isPressed = false
                        mainActivity.sendMouseUp()
                    }
                    else -> return false
                }
                return true
            }

            1 -> {
                // Runs the same steps as kind 0.
                val mainActivity = target as MainActivity
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        mainActivity.playHaptic(FeedbackType.CLICK)
                        view.isPressed = true
                        mainActivity.sendMouseDown()
                    }
                    MotionEvent.ACTION_UP -> {
                        view.isPressed = false
                        mainActivity.sendMouseUp()
                        if (SystemClock.uptimeMillis() - event.downTime < 350L) {
                            mainActivity.sendMouseClick(1)
                        }
                        view.performClick()
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        view.isPressed = false
                        mainActivity.sendMouseUp()
                    }
                    else -> return false
                }
                return true
            }

            2 -> {
                val mainActivity = target as MainActivity
                // Sizes are in dp: at density 2.0 the knob is clamped to 108 px, a direction fires
                // at 32 px and the dead zone is 20 px.
                val density = mainActivity.resources.displayMetrics.density
                val maxOffset = 54f * density
                val joystickRadius = 16f * density
                val deadZone = 10f * density
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        // This keeps a scrolling parent from taking over the drag partway through.
                        view.parent?.requestDisallowInterceptTouchEvent(true)
                        // Raw screen coordinates are used because the view itself moves during the
                        // drag, which would shift view-relative coordinates; dimFactor and
                        // touchScale serve as the drag origin for MOVE.
                        mainActivity.dimFactor = event.rawX
                        mainActivity.touchScale = event.rawY
                        // These are per-gesture flags: wasPaired becomes true once a direction has
                        // fired, currentAppName holds the last key sent, and isConnected is
                        // checked on UP.
                        mainActivity.wasPaired = false
                        mainActivity.currentAppName = null
                        mainActivity.isConnected = false
                        view.animate().scaleX(1.06f).scaleY(1.06f).setDuration(100L).start()
                        MainActivity.performClickFeedback(mainActivity)
                        // Any earlier hold timer is cancelled first, and the new one is kept in
                        // refreshJob so that MOVE and UP can cancel it.
                        mainActivity.refreshJob?.cancel()
                        mainActivity.refreshJob = mainActivity.lifecycleScope.launch { JoystickHoldTimer(mainActivity)(this) }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val dx = event.rawX - mainActivity.dimFactor
                        val dy = event.rawY - mainActivity.touchScale
                        val dist = hypot(dx.toDouble(), dy.toDouble()).toFloat()
                        // Keep the knob within the maximum offset from its start point
                        if (dist > maxOffset && dist > 0f) {
                            // Example at density 2: a drag of dx 160 and dy 120 gives dist 200,
                            // scale 0.54 and a knob offset of (86.4, 64.8).
                            val scale = maxOffset / dist
                            view.translationX = dx * scale
                            view.translationY = dy * scale
                        } else {
                            view.translationX = dx
                            view.translationY = dy
                        }
                        if (dist >= joystickRadius) {
                            // Once the drag passes the trigger radius, the hold timer stops, so a
                            // drag takes priority over a hold.
                            mainActivity.refreshJob?.cancel()
                            mainActivity.refreshJob = null
                            // The larger axis wins and a tie goes horizontal: for example, dx -40
                            // and dy 30 gives DPAD_LEFT.
                            val key = when {
                                abs(dx) >= abs(dy) -> if (dx > 0f) "DPAD_RIGHT" else "DPAD_LEFT"
                                dy > 0f -> "DPAD_DOWN"
                                else -> "DPAD_UP"
                            }
                            // A key is sent only when the direction changes, so moves within the
                            // same direction do not resend it.
                            if (key != mainActivity.currentAppName) {
                                mainActivity.currentAppName = key
                                mainActivity.wasPaired = true
                                mainActivity.updateDpadHighlight(key)
                                MainActivity.performClickFeedback(mainActivity)
                                mainActivity.sendKey(key)
                                // The previous repeat job is cancelled before the new one is
                                // launched, so at most one repeat job is tracked at a time.
                                mainActivity.hidMouseJob?.cancel()
                                mainActivity.hidMouseJob = mainActivity.lifecycleScope
                                    .launch { JoystickRepeatJob(mainActivity, key) }
                            }
                        } else if (dist < deadZone && mainActivity.currentAppName != null) {
                            mainActivity.currentAppName = null
                            mainActivity.resetHidMouse()
                            mainActivity.updateDpadHighlight(null)
                        }
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        // On release or cancel, the hold timer, HID mouse state and highlight are
                        // cleared before any tap is handled.
                        view.parent?.requestDisallowInterceptTouchEvent(false)
                        mainActivity.resetHidMouse()
                        mainActivity.refreshJob?.cancel()
                        mainActivity.refreshJob = null
                        mainActivity.updateDpadHighlight(null)
                        // A tap is handled only on a real UP in which no direction fired during
                        // the drag; a cancel never sends a key.
                        if (!mainActivity.wasPaired && event.actionMasked == MotionEvent.ACTION_UP) {
                            // This handler only ever sets isConnected to false, so when it is true
                            // here the release just clears it and sends nothing.
                            if (mainActivity.isConnected) {
                                mainActivity.isConnected = false
                            } else {
                                MainActivity.performClickFeedback(mainActivity)
                                // The release point is compared with the center button's on-screen
                                // center, both in raw screen pixels.
                                val location = IntArray(2)
                                mainActivity.btnDpadCenter.getLocationOnScreen(location)
                                val centerX = location[0] + mainActivity.btnDpadCenter.width / 2f
                                val centerY = location[1] + mainActivity.btnDpadCenter.height / 2f
                                val dx2 = event.rawX - centerX
                                val dy2 = event.rawY - centerY
                                val dist2 = hypot(dx2.toDouble(), dy2.toDouble()).toFloat()
                                // A tap near the middle is a center press, otherwise a direction
                                if (dist2 <= (mainActivity.btnDpadCenter.width / 2f) * 0.85f) {
                                    mainActivity.sendKey("DPAD_CENTER")
                                } else {
                                    val direction = when {
                                        abs(dx2) >= abs(dy2) -> if (dx2 > 0f) "DPAD_RIGHT" else "DPAD_LEFT"
                                        dy2 > 0f -> "DPAD_DOWN"
                                        else -> "DPAD_UP"
                                    }
                                    mainActivity.sendKey(direction)
                                }
                            }
                        }
                        // Flags are reset for the next gesture, and the knob springs back with a
                        // slight overshoot.
                        mainActivity.wasPaired = false
                        mainActivity.currentAppName = null
                        view.animate().translationX(0f).translationY(0f)
                            .scaleX(1f).scaleY(1f).setDuration(220L)
                            .setInterpolator(OvershootInterpolator(1.3f)).start()
                    }
                    else -> return false
                }
                return true
            }

            3 -> {
                val mainActivity = target as MainActivity
                val density = mainActivity.resources.displayMetrics.density
                // The second touch must land within 36 dp of the earlier tap to start a drag.
                val longPressSlop = 36f * density
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        view.parent?.requestDisallowInterceptTouchEvent(true)
                        // zoomLevel and stateName keep the down point for the tap test on UP, and
                        // brightness and contrast track the last position for move deltas. A
                        // saturation of 0 means there is no two-finger scroll baseline.
                        mainActivity.zoomLevel = event.x
                        mainActivity.stateName = event.y
                        mainActivity.brightness = event.x
                        mainActivity.contrast = event.y
                        mainActivity.saturation = 0f
                        // The feedback marker appears at the finger and grows slightly.
                        val feedback = mainActivity.viewTouchpadFeedback
                        feedback.visibility = View.VISIBLE
                        feedback.alpha = 0.85f
                        feedback.scaleX = 0.8f
                        feedback.scaleY = 0.8f
                        feedback.animate().scaleX(1.15f).scaleY(1.15f).setDuration(120L).start()
                        mainActivity.positionTouchpadFeedback(event.x, event.y)
                        // A second touch shortly after a tap, close to it, starts a held drag
                        val sinceTap = SystemClock.uptimeMillis() - mainActivity.lastPingTime
                        val distFromTap = hypot(
                            (event.x - mainActivity.volumeLevel).toDouble(),
                            (event.y - mainActivity.playbackSpeed).toDouble(),
                        ).toFloat()
                        // Example at density 1: a tap that ended 200 ms ago with this touch 30 px
                        // away (30 ≤ 36) starts a drag, while a gap under 40 ms does not.
                        if (sinceTap in 40L..350L && distFromTap <= longPressSlop) {
                            // Zeroing the tap time stops a third touch from chaining another drag
                            // off the same tap.
                            mainActivity.lastPingTime = 0L
                            // isLocked keeps the button held until UP or CANCEL releases it.
                            mainActivity.isLocked = true
                            try {
                                // On API 26 and later a waveform plays, on older versions a 70 ms
                                // vibration; if either throws, click feedback is used instead.
                                mainActivity.vibrator?.let { vibrator ->
                                    if (Build.VERSION.SDK_INT >= 26) {
                                        val timings = longArrayOf(0L, 35L, 45L, 40L)
                                        vibrator.vibrate(PlatformCompat.createWaveformEffect(timings))
                                    } else {
                                        @Suppress("DEPRECATION")
                                        vibrator.vibrate(70L)
                                    }
                                }
                            } catch (e: Exception) {
                                MainActivity.performClickFeedback(mainActivity)
                            }
                            mainActivity.layoutTouchpad.animate().scaleX(0.95f).scaleY(0.95f)
                                .setDuration(70L).withEndAction(MainUiTask(mainActivity, 2)).start()
                            mainActivity.sendMouseDown()
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        view.parent?.requestDisallowInterceptTouchEvent(false)
                        // A locked drag ends by releasing the button, and tap detection is
                        // skipped.
                        if (mainActivity.isLocked) {
                            mainActivity.isLocked = false
                            mainActivity.sendMouseUp()
                        } else {
                            val dist = hypot(
                                (event.x - mainActivity.zoomLevel).toDouble(),
                                (event.y - mainActivity.stateName).toDouble(),
                            ).toFloat()
                            val tapDuration = SystemClock.uptimeMillis() - event.downTime
                            // Example at density 2: moving less than 40 px in under 260 ms counts
                            // as a tap and sends a click.
                            if (dist < density * 20f && tapDuration < 260L) {
                                // The tap's time and position are saved so the next DOWN can
                                // detect a tap-then-hold drag.
                                mainActivity.lastPingTime = SystemClock.uptimeMillis()
                                mainActivity.volumeLevel = event.x
                                mainActivity.playbackSpeed = event.y
                                mainActivity.sendMouseClick(1)
                            }
                        }
                        // The pending move is sent on every release, whether locked or not.
                        mainActivity.sendPendingMove()
                        mainActivity.viewTouchpadFeedback.animate().alpha(0f).scaleX(0.5f).scaleY(0.5f)
                            .setDuration(160L).withEndAction(MainUiTask(mainActivity, 0)).start()
                    }
                    MotionEvent.ACTION_POINTER_DOWN -> {
                        if (event.pointerCount >= 2) {
                            // The second finger sets the scroll baseline to the average y of the
                            // first two pointers.
                            val avgY = (event.getY(0) + event.getY(1)) / 2f
                            mainActivity.saturation = avgY
                        }
                    }
                    MotionEvent.ACTION_POINTER_UP -> {
                        // pointerCount still includes the lifting pointer, so a count of 2 or less
                        // means one finger remains, and the baseline is cleared.
                        if (event.pointerCount <= 2) {
                            mainActivity.saturation = 0f
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // This is repeated on every move so the parent cannot start intercepting
                        // mid-gesture.
                        view.parent?.requestDisallowInterceptTouchEvent(true)
                        // Two fingers scroll, one finger moves the cursor
                        if (event.pointerCount >= 2) {
                            val avgY = (event.getY(0) + event.getY(1)) / 2f
                            val lastAvgY = mainActivity.saturation
                            // The first two-finger move with no baseline only records one.
                            if (lastAvgY == 0f) {
                                mainActivity.saturation = avgY
                            } else {
                                val dy = avgY - lastAvgY
                                // The threshold is 8 dp (24 px at density 3), and the baseline
                                // moves only when a step fires, so a slow drag builds up until it
                                // crosses the threshold.
                                if (abs(dy) > density * 8f) {
                                    // Fingers moving down give +1, fingers moving up give -1.
                                    val direction = if (dy > 0f) 1 else -1
                                    // bluetoothManager may not be set up yet; count that as not connected
                                    val connected = try {
                                        mainActivity.bluetoothManager.isConnected()
                                    } catch (e: UninitializedPropertyAccessException) {
                                        false
                                    }
                                    val hasTvIp = !mainActivity.remoteApp.authStore.pairedTvIp.isNullOrBlank()
                                    val cyberCursorOverlayEnabled =
                                        mainActivity.remoteApp.authStore.isCyberCursorOverlayEnabled()
                                    // Network scrolling needs a paired TV IP and either the
                                    // overlay enabled or no HID connection, so with both of those
                                    // true, one step scrolls through both paths.
                                    val canNetworkScroll = hasTvIp &&
                                        (cyberCursorOverlayEnabled || !connected)
                                    // The HID path needs every link to be present: hidRemote, a
                                    // connected state manager, hidDevice and connectedDevice. If
                                    // any is missing, it is skipped without a message.
                                    if (connected) {
                                        val hidRemote = mainActivity.bluetoothManager.hidRemote
                                        if (hidRemote != null) {
                                            val manager = hidRemote.stateManager
                                            if (manager.isConnected()) {
                                                val hidDevice = hidRemote.hidDevice
                                                if (hidDevice != null) {
                                                    val device = manager.connectedDevice
                                                    if (device != null) {
                                                        try {
                                                            // The report is four bytes: button state, x 0, y 0,
                                                            // and the wheel step clamped to the signed byte
                                                            // range.
                                                            val report = byteArrayOf(
                                                                hidRemote.buttonState,
                                                                0.coerceIn(-127, 127).toByte(),
                                                                0.coerceIn(-127, 127).toByte(),
                                                                direction.coerceIn(-127, 127).toByte(),
                                                            )
                                                            // A false return or an exception both lead to
                                                            // handleSendFailure for the device; a successful
                                                            // send calls onReportSent.
                                                            if (!HidReportSender.sendReport(hidDevice, device, report)) {
                                                                hidRemote.handleSendFailure(device, true)
                                                            } else {
                                                                hidRemote.onReportSent()
                                                            }
                                                        } catch (e: Exception) {
                                                            Logger.logError(
                                                                "Error in sendMouseWheel: ",
                                                                e.message,
                                                                "BluetoothHidRemote",
                                                            )
                                                            hidRemote.handleSendFailure(device, true)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (canNetworkScroll) {
                                        // Network scrolling runs on the IO dispatcher so the touch
                                        // thread is not blocked.
                                        mainActivity.lifecycleScope.launch(Dispatchers.IO) {
                                            CursorScrollCoroutine(mainActivity, direction)
                                        }
                                    }
                                    mainActivity.saturation = avgY
                                }
                            }
                            // During a two-finger gesture the marker follows the first pointer.
                            mainActivity.positionTouchpadFeedback(event.getX(0), event.getY(0))
                        } else {
                            // One finger clears the scroll baseline, so the next two-finger
                            // gesture starts fresh.
                            mainActivity.saturation = 0f
                            val dx = event.x - mainActivity.brightness
                            val dy = event.y - mainActivity.contrast
                            mainActivity.brightness = event.x
                            mainActivity.contrast = event.y
                            mainActivity.positionTouchpadFeedback(event.x, event.y)
                            // The change since the last event is applied with a gain of 1.65, so a
                            // 10 px move sends 16.5. Moves of 0.1 px or less on both axes are
                            // dropped.
                            if (abs(dx) > 0.1f || abs(dy) > 0.1f) {
                                mainActivity.moveCursor(dx * 1.65f, dy * 1.65f)
                            }
                        }
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        // A cancel releases a held drag and flushes the pending move, then hides
                        // the marker at once with no animation.
                        view.parent?.requestDisallowInterceptTouchEvent(false)
                        if (mainActivity.isLocked) {
                            mainActivity.isLocked = false
                            mainActivity.sendMouseUp()
                        }
                        mainActivity.sendPendingMove()
                        mainActivity.viewTouchpadFeedback.visibility = View.GONE
                    }
                    else -> return false
                }
                return true
            }

            4 -> {
                val mainActivity = target as MainActivity
                // Outside joystick mode the event is not consumed, so the view handles it
                // normally.
                if (!mainActivity.remoteApp.authStore.isJoystickMode) return false
                view.parent?.requestDisallowInterceptTouchEvent(true)
                // The event is passed on unchanged, and its rawX and rawY are the same whichever
                // view receives it.
                mainActivity.btnDpadCenter.dispatchTouchEvent(event)
                return true
            }
            // Other kinds were a Material end-icon delegate's touch handler (package-private there).
        }
        // Kinds outside 0 to 4 consume nothing.
        return false
    }
}
