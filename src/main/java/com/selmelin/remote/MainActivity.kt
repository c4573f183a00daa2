package com.selmelin.remote

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.adb.AdbManager
import app.audio.MobileAudioRouter
import app.bluetooth.hid.BluetoothManager
import app.platform.FeedbackType
import app.remote.ui.KeyPressCoroutine
import app.remote.ui.SendCommandAction
import app.remote.ui.StreamingService
import app.remote.ui.TouchListener
import app.remote.ui.TvStatusPoller2
import app.remote.ui.loadInstalledApps
import app.theme.ColorResolver
import com.selmelin.remote.model.PlaybackInfo
import com.selmelin.remote.model.TvStatus
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Locale

/** The main remote screen: d-pad, playback, volume and the TV's live status. */
class MainActivity : AppCompatActivity() {
    lateinit var tvConnectionStatus: TextView
    lateinit var tvLiveActiveApp: TextView
    lateinit var badgeBtStatus: TextView
    lateinit var badgeDnsStatus: TextView
    lateinit var badgeAdSkipStatus: TextView
    lateinit var badgeAudioStatus: TextView
    lateinit var btnKeyboardInput: Button
    lateinit var btnDpadCenter: View
    lateinit var scrollMainContent: View
    lateinit var tvPlaybackStateText: TextView
    lateinit var ivPlaybackStatusIcon: ImageView
    lateinit var ivPlayPauseIcon: ImageView
    lateinit var tvPlayPauseLabel: TextView
    lateinit var tvCurrentTime: TextView
    lateinit var tvTotalDuration: TextView

    lateinit var bluetoothManager: BluetoothManager
    lateinit var mobileAudioRouter: MobileAudioRouter
    val adbManager by lazy { AdbManager(this) }
    var vibrator: Vibrator? = null

    val remoteApp: RemoteApp get() = application as RemoteApp

    var tvStatus: TvStatus? = null
    var retryCount = 0
    /** A reconnect is in flight. */
    var isDirty = false
    /** When the last reconnect started. */
    var lastSeen = 0L
    /** When the licence was last re-synced with the TV. */
    var lastCommandTime = 0L
    var appsDirty = false
    var autoPlayJob: Job? = null
    /** The TV player's state, "PLAYING" or "PAUSED". */
    var connectionState = "IDLE"
    var durationMs = 0L
    var lastPositionMs = 0L
    /** The keyboard dialog is open. */
    var feedbackMuted = false
    /** Uptime of the last typing. */
    var lastActivity = 0L
    var lastHomeTouchTime = 0L
    /** Uptime of the last d-pad press, for the 150 ms debounce. */
    var lastFrame = 0L
    /** The streaming platform of the app last launched, which picks the quick actions shown. */
    var adapterHolder: StreamingService? = null
    /** Called when the TV's focused input changes. */
    var bluetoothStatus: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(ColorResolver.themeRes(remoteApp.authStore.selectedTheme))
        super.onCreate(savedInstanceState)
        if (!remoteApp.authStore.isPaired()) {
            goToPairing()
            return
        }
        setContentView(R.layout.activity_main)
        tvConnectionStatus = findViewById(R.id.tvConnectionStatus)
        tvLiveActiveApp = findViewById(R.id.tvLiveActiveApp)
        badgeBtStatus = findViewById(R.id.badgeBtStatus)
        badgeDnsStatus = findViewById(R.id.badgeDnsStatus)
        badgeAdSkipStatus = findViewById(R.id.badgeAdSkipStatus)
        badgeAudioStatus = findViewById(R.id.badgeAudioStatus)
        btnKeyboardInput = findViewById(R.id.btnKeyboardInput)
        btnDpadCenter = findViewById(R.id.btnDpadCenter)
        scrollMainContent = findViewById(R.id.scrollMainContent)
        tvPlaybackStateText = findViewById(R.id.tvPlaybackStateText)
        ivPlaybackStatusIcon = findViewById(R.id.ivPlaybackStatusIcon)
        ivPlayPauseIcon = findViewById(R.id.ivPlayPauseIcon)
        tvPlayPauseLabel = findViewById(R.id.tvPlayPauseLabel)
        tvCurrentTime = findViewById(R.id.tvCurrentTime)
        tvTotalDuration = findViewById(R.id.tvTotalDuration)

        bluetoothManager = remoteApp.bluetoothManager
        mobileAudioRouter = MobileAudioRouter(applicationContext, remoteApp.authStore, remoteApp.apiClient)
        vibrator = getSystemService(Vibrator::class.java)
        tvLiveActiveApp.text = "📺 " + (remoteApp.authStore.getPairedTvName() ?: remoteApp.authStore.getPairedTvIp())

        for ((id, key) in DPAD_KEYS) findViewById<View>(id).setOnTouchListener(TouchListener(0, this, key))

        setupInput()
        setupApps()
        setupAudio()
        setupParental()
        setupMesh()
        setupTools()
        setupLicence()

        lifecycleScope.launch { TvStatusPoller2(this@MainActivity) }
    }

    fun goToPairing() {
        startActivity(Intent(this, PairingActivity::class.java))
        finish()
    }

    /** Sends an action to the TV; SendCommandAction falls back to Bluetooth HID and reconnects on failure. */
    @JvmOverloads
    fun sendRemoteKey(command: String, params: Map<String, Any> = emptyMap(), quiet: Boolean = false) {
        lifecycleScope.launch { SendCommandAction(this@MainActivity, command, params).run() }
    }

    @JvmOverloads
    fun sendCommand(command: String, params: Map<String, Any> = emptyMap(), quiet: Boolean = false) =
        sendRemoteKey(command, params, quiet)

    /** A remote key: over Bluetooth HID while that link is up, otherwise through the TV's server. */
    @JvmOverloads
    fun sendKey(key: String, durationMs: Long = 0L, viaBluetooth: Boolean = bluetoothManager.isConnected()) {
        if (viaBluetooth) {
            lifecycleScope.launch { KeyPressCoroutine(this@MainActivity, key, if (durationMs > 0) durationMs else 25L)(this) }
        } else {
            sendRemoteKey(key)
        }
    }

    fun performClickHaptic() = playHaptic(FeedbackType.CLICK)

    fun playHaptic(type: FeedbackType) {
        window.decorView.performHapticFeedback(
            if (type == FeedbackType.HEAVY_CLICK) HapticFeedbackConstants.LONG_PRESS else HapticFeedbackConstants.VIRTUAL_KEY,
        )
    }

    fun performFeedback(type: FeedbackType) = playHaptic(type)

    fun playFeedback(type: FeedbackType) = playHaptic(type)

    fun updatePlaybackUi(playback: PlaybackInfo?, isAudioMuted: Boolean) {
        val state = playback?.state ?: "IDLE"
        connectionState = state
        durationMs = playback?.durationMs ?: 0L
        lastPositionMs = playback?.positionMs ?: 0L
        val playing = state == "PLAYING"
        tvPlaybackStateText.text = if (playback == null) "Nothing playing" else "${playback.title.ifBlank { state }} · $state"
        tvPlayPauseLabel.text = if (playing) "Pause" else "Play"
        ivPlayPauseIcon.setImageResource(if (playing) R.drawable.ic_pause_icon else R.drawable.ic_play_icon)
        ivPlaybackStatusIcon.setImageResource(if (playing) R.drawable.ic_play_icon else R.drawable.ic_pause_icon)
        tvCurrentTime.text = formatTime(lastPositionMs)
        tvTotalDuration.text = formatTime(durationMs)
    }

    /** Loads the TV's apps for the launcher row; the status loop asks once per start. */
    fun loadInstalledApps(force: Boolean) {
        if (force || !appsDirty) lifecycleScope.launch { loadInstalledApps() }
    }


    fun performClickFeedback() = performClickHaptic()

    /** The TV reports the licence; nothing on the phone grants it. */
    fun hasProAccess(): Boolean = tvStatus?.isPro == true

    fun hasSupporterAccess(): Boolean = tvStatus?.isSupporter == true

    /** Shown instead of a gated feature's action. */
    fun requireFeature(featureName: String, tier: String) = showPurchaseDialog(featureName, tier)

    // region input: remote input: joystick, touchpad, cursor, air mouse, keyboard, d-pad editor, speed, Bluetooth (issues 5, 10)
    lateinit var btnModeArrows: View
    lateinit var btnPlaybackSpeed: Button
    lateinit var layoutTouchpad: View
    lateinit var viewTouchpadFeedback: View
    lateinit var layoutCursorPad: View
    lateinit var layoutAirMousePad: View
    lateinit var layoutDpadSlotsTop: android.widget.LinearLayout
    lateinit var layoutDpadSlotsBottom: android.widget.LinearLayout
    lateinit var switchCyberCursor: androidx.appcompat.widget.SwitchCompat

    /** The d-pad mode popup (MainActivityClickListener 1). */
    @JvmField var popupWindow: android.widget.PopupWindow? = null
    var airMouseManager: sensor.airmouse.AirMouseManager? = null

    /** Speech recognizer launcher (InputKeyClickListener 2); its result goes to ActivityResultHandler 1. */
    lateinit var bluetoothHolder: androidx.activity.result.ActivityResultLauncher<Intent>
    /** Bluetooth runtime permissions; the result goes to ActivityResultHandler 0. */
    lateinit var bluetoothPermissionLauncher: androidx.activity.result.ActivityResultLauncher<Array<String>>
    /** Where recognised speech goes (set by the keyboard dialog's mic key). */
    @JvmField var remoteClient: app.remote.ui.TextInputCallback? = null
    /** The keyboard dialog asked for keystrokes over Bluetooth as they are typed. */
    var realtimeKeystrokes = false

    // Joystick gesture state (ViewTouchListener 2; names as the callers use them).
    /** The 3 s centre hold fired during this press. */
    var isConnected = false
    var centerHoldTriggered: Boolean
        get() = isConnected
        set(value) { isConnected = value }
    /** A direction fired during this press. */
    var wasPaired = false
    /** The direction key being held, or null at the centre. */
    var currentAppName: String? = null
    /** The centre-hold timer of this press. */
    var refreshJob: Job? = null
    /** The held direction's repeat job. */
    var hidMouseJob: Job? = null
    /** Raw screen point of the press. */
    var dimFactor = 0f
    var touchScale = 0f

    // Touchpad gesture state (ViewTouchListener 3).
    /** Down point, for the tap distance. */
    var zoomLevel = 0f
    var stateName = 0f
    /** Last point, for relative motion. */
    var brightness = 0f
    var contrast = 0f
    /** Two-finger scroll baseline Y (0 = unset). */
    var saturation = 0f
    /** Last tap point and time, for double-tap drag. */
    var volumeLevel = 0f
    var playbackSpeed = 0f
    var lastPingTime = 0L
    /** The double-tap drag holds the mouse button. */
    var isLocked = false

    // Network cursor: movement gathered while a MOVE_CURSOR is in flight.
    var isCursorEventScheduled = false
    var cursorAccumX = 0f
    var cursorAccumY = 0f
    private var hidMoveRemX = 0f
    private var hidMoveRemY = 0f
    private var mouseHeld = false
    private var cursorOverlayShown = false

    /** Playback speed last chosen. */
    @JvmField var playbackSpeed2 = 1f
    private var speedDialogSync: ((Float) -> Unit)? = null
    private val bluetoothStateReceiver = app.bridge.SystemBroadcastReceiver(1, this)

    /** Binds this part's views (layout main_input) and listeners. */
    private fun setupInput() {
        btnModeArrows = findViewById(R.id.btnModeArrows)
        btnPlaybackSpeed = findViewById(R.id.btnPlaybackSpeed)
        layoutTouchpad = findViewById(R.id.layoutTouchpad)
        viewTouchpadFeedback = findViewById(R.id.viewTouchpadFeedback)
        layoutCursorPad = findViewById(R.id.layoutCursorPad)
        layoutAirMousePad = findViewById(R.id.layoutAirMousePad)
        layoutDpadSlotsTop = findViewById(R.id.layoutDpadSlotsTop)
        layoutDpadSlotsBottom = findViewById(R.id.layoutDpadSlotsBottom)
        switchCyberCursor = findViewById(R.id.switchCyberCursor)

        bluetoothHolder = registerForActivityResult(
            androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            app.remote.ui.ActivityResultHandler(this, 1)
                as androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>,
        )
        bluetoothPermissionLauncher = registerForActivityResult(
            androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions(),
            app.remote.ui.ActivityResultHandler(this, 0) as androidx.activity.result.ActivityResultCallback<Map<String, Boolean>>,
        )

        btnModeArrows.setOnClickListener(app.remote.ui.MainActivityClickListener(this, 1))
        findViewById<View>(R.id.btnDpadLayout).setOnClickListener(app.remote.ui.MainActivityClickListener(this, 7))
        btnPlaybackSpeed.setOnClickListener(app.remote.ui.MainActivityClickListener(this, 16))
        btnPlaybackSpeed.setOnLongClickListener(app.remote.ui.MainLongClickListener(3, this))
        btnKeyboardInput.setOnClickListener(app.remote.ui.MainActivityClickListener(this, 9))
        val btnBluetooth = findViewById<View>(R.id.btnBluetoothRemote)
        btnBluetooth.setOnClickListener(app.remote.ui.MainClickListener(this, 3))
        btnBluetooth.setOnLongClickListener(app.remote.ui.MainLongClickListener(12, this))
        badgeBtStatus.setOnLongClickListener(app.remote.ui.MainLongClickListener(0, this))
        for ((id, key) in listOf(R.id.btnVolUp to "VOLUME_UP", R.id.btnVolDown to "VOLUME_DOWN", R.id.btnMute to "MUTE")) {
            findViewById<View>(id).setOnClickListener {
                performClickHaptic()
                sendRemoteKey(key)
            }
        }

        layoutTouchpad.setOnTouchListener(app.remote.ui.ViewTouchListener(3, this))
        findViewById<View>(R.id.btnCursorLeft).setOnClickListener(app.remote.ui.MainActivityClickListener(this, 2))
        findViewById<View>(R.id.btnCursorRight).setOnClickListener(app.remote.ui.MainActivityClickListener(this, 3))
        findViewById<View>(R.id.btnCursorHold).setOnTouchListener(app.remote.ui.ViewTouchListener(0, this))
        findViewById<View>(R.id.btnCursorRecenter).setOnClickListener(app.remote.ui.MainActivityClickListener(this, 6))
        findViewById<View>(R.id.btnAirClick).setOnTouchListener(app.remote.ui.ViewTouchListener(1, this))
        findViewById<View>(R.id.btnAirLeft).setOnClickListener(app.remote.ui.MainActivityClickListener(this, 4))
        findViewById<View>(R.id.btnAirRight).setOnClickListener(app.remote.ui.MainActivityClickListener(this, 5))
        findViewById<View>(R.id.btnAirRecenter).setOnClickListener(app.remote.ui.MainActivityClickListener(this, 6))
        findViewById<View>(R.id.btnAirCalibrate).setOnClickListener(app.remote.ui.RemoteMenuClickListener(this, 15))
        switchCyberCursor.isChecked = remoteApp.authStore.isCyberCursorOverlayEnabled()
        switchCyberCursor.setOnCheckedChangeListener(app.remote.ui.SettingsCheckedListener(this, 1))

        arrangeDpadButtons()
        setMode(remoteApp.authStore.getDpadMode())

        androidx.core.content.ContextCompat.registerReceiver(
            this, bluetoothStateReceiver,
            android.content.IntentFilter(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED),
            androidx.core.content.ContextCompat.RECEIVER_EXPORTED,
        )
        lifecycle.addObserver(object : androidx.lifecycle.DefaultLifecycleObserver {
            override fun onResume(owner: androidx.lifecycle.LifecycleOwner) {
                if (remoteApp.authStore.isAirMouseMode) airMouseManager?.start()
            }

            override fun onPause(owner: androidx.lifecycle.LifecycleOwner) {
                airMouseManager?.stop()
            }

            override fun onDestroy(owner: androidx.lifecycle.LifecycleOwner) {
                unregisterReceiver(bluetoothStateReceiver)
                bluetoothManager.hidRemote?.stateManager?.listener = null
            }
        })
        setupBluetoothHid()
    }

    /** Shows the pad of a d-pad mode ("ARROWS", "JOYSTICK", "CURSOR", "AIR_MOUSE") and wires the d-pad for it. */
    fun setMode(mode: String) {
        btnModeArrows.let { (it as? TextView)?.text = "🎮 " + modeLabel(mode) }
        val joystick = mode == "JOYSTICK"
        for ((id, key) in DPAD_KEYS) {
            if (id == R.id.btnBack) continue
            findViewById<View>(id).setOnTouchListener(
                when {
                    !joystick -> TouchListener(0, this, key)
                    id == R.id.btnDpadCenter -> app.remote.ui.ViewTouchListener(2, this)
                    else -> app.remote.ui.ViewTouchListener(4, this)
                },
            )
        }
        layoutCursorPad.visibility = if (mode == "CURSOR") View.VISIBLE else View.GONE
        layoutAirMousePad.visibility = if (mode == "AIR_MOUSE") View.VISIBLE else View.GONE
        if (mode == "AIR_MOUSE") {
            val manager = airMouseManager ?: sensor.airmouse.AirMouseManager(this, app.remote.ui.BluetoothCallback(this, 0))
                .also { airMouseManager = it }
            if (manager.motionSensor == null) {
                android.widget.Toast.makeText(this, "No motion sensor on this phone for the air mouse", android.widget.Toast.LENGTH_SHORT).show()
            }
            manager.start()
        } else {
            airMouseManager?.stop()
        }
        updateBluetoothBadgeSuffix()
    }

    private fun modeLabel(mode: String) = when (mode) {
        "JOYSTICK" -> "Joystick"
        "CURSOR" -> "Cursor"
        "AIR_MOUSE" -> "Air mouse"
        else -> "Arrows"
    }

    /** Marks the joystick's active direction on the arrow keys (null clears it). */
    fun updateDpadHighlight(key: String?) {
        for ((id, k) in DPAD_KEYS) {
            if (id == R.id.btnBack || id == R.id.btnDpadCenter) continue
            val v = findViewById<View>(id)
            val on = k == key
            v.isActivated = on
            v.alpha = if (key == null || on) 1f else 0.6f
        }
    }

    /** The joystick left its direction: the direction's repeat stops. */
    fun resetHidMouse() {
        hidMouseJob?.cancel()
        hidMouseJob = null
    }

    fun isBluetoothHidActive(): Boolean = try {
        bluetoothManager.isConnected()
    } catch (e: UninitializedPropertyAccessException) {
        false
    }

    /** Typed text goes out as Bluetooth keystrokes: asked for, or the TV's server isn't answering. */
    fun shouldUseBluetoothImmediately(): Boolean =
        isBluetoothHidActive() && (realtimeKeystrokes || retryCount > 0 || tvStatus == null)

    /** Cursor actions go to the TV's server: it is paired, and its overlay is wanted or no HID mouse is up. */
    private fun useNetworkCursor(): Boolean {
        val store = remoteApp.authStore
        return !store.getPairedTvIp().isNullOrBlank() && (store.isCyberCursorOverlayEnabled() || !isBluetoothHidActive())
    }

    /** Air-mouse deltas (BluetoothCallback 0), which arrive on the sensor thread. */
    fun moveCursor(dx: Int, dy: Int) {
        runOnUiThread { moveCursor(dx.toFloat(), dy.toFloat()) }
    }

    /** Moves the cursor: HID mouse reports at once, the network cursor one MOVE_CURSOR at a time. */
    fun moveCursor(dx: Float, dy: Float) {
        if (isBluetoothHidActive()) {
            hidMoveRemX += dx
            hidMoveRemY += dy
            var ix = hidMoveRemX.toInt()
            var iy = hidMoveRemY.toInt()
            hidMoveRemX -= ix
            hidMoveRemY -= iy
            val remote = bluetoothManager.hidRemote
            while (remote != null && (ix != 0 || iy != 0)) {
                val sx = ix.coerceIn(-127, 127)
                val sy = iy.coerceIn(-127, 127)
                if (!remote.sendMouseMove(sx, sy)) break
                ix -= sx
                iy -= sy
            }
        }
        if (!useNetworkCursor()) return
        cursorAccumX += dx
        cursorAccumY += dy
        if (!isCursorEventScheduled) flushCursorMove()
    }

    /** Sends the whole pixels gathered so far as one MOVE_CURSOR; the send flushes again when it ends. */
    fun flushCursorMove() {
        val dx = cursorAccumX.toInt()
        val dy = cursorAccumY.toInt()
        if (dx == 0 && dy == 0) return
        cursorAccumX -= dx
        cursorAccumY -= dy
        isCursorEventScheduled = true
        lifecycleScope.launch(kotlinx.coroutines.Dispatchers.IO) { app.remote.ui.sendCursorMove(this@MainActivity, dx, dy) }
    }

    /** End of a gesture: what is still gathered goes out. */
    fun sendPendingMove() {
        if (!isCursorEventScheduled) flushCursorMove()
    }

    suspend fun sendCursorRecenter() = app.remote.ui.recenterCursor(this)

    /** [button] 0x01 left, 0x02 right. */
    fun sendMouseClick(button: Int) {
        if (isBluetoothHidActive()) bluetoothManager.hidRemote?.sendMouseClick(button.toByte())
        if (useNetworkCursor()) {
            lifecycleScope.launch(kotlinx.coroutines.Dispatchers.IO) { app.remote.ui.CursorClickCoroutine(button.toByte(), this@MainActivity)(this) }
        }
    }

    /** Holds the left button (the network cursor has no press of its own: its release ends a drag). */
    fun sendMouseDown() {
        mouseHeld = true
        val remote = if (isBluetoothHidActive()) bluetoothManager.hidRemote else null
        if (remote != null) {
            remote.buttonState = 0x01
            remote.sendMouseMove(0, 0)
        }
    }

    fun sendMouseUp() {
        if (!mouseHeld) return
        mouseHeld = false
        val remote = if (isBluetoothHidActive()) bluetoothManager.hidRemote else null
        if (remote != null && remote.buttonState.toInt() != 0) remote.sendMouseUp()
        if (useNetworkCursor()) lifecycleScope.launch(kotlinx.coroutines.Dispatchers.IO) { app.remote.ui.sendCursorRelease(this@MainActivity) }
    }

    /** Centres the touch mark on the touchpad point (x, y). */
    fun positionTouchpadFeedback(x: Float, y: Float) {
        viewTouchpadFeedback.translationX = x - viewTouchpadFeedback.width / 2f
        viewTouchpadFeedback.translationY = y - viewTouchpadFeedback.height / 2f
    }

    /** The TV's own cursor overlay shows in the pointer modes when it is wanted or no HID mouse is up. */
    fun syncCursorOverlayVisibility() {
        val store = remoteApp.authStore
        if (store.getPairedTvIp().isNullOrBlank()) return
        val show = (store.isCursorMode || store.isAirMouseMode) &&
            (store.isCyberCursorOverlayEnabled() || !isBluetoothHidActive())
        if (show == cursorOverlayShown) return
        cursorOverlayShown = show
        lifecycleScope.launch(kotlinx.coroutines.Dispatchers.IO) { app.remote.ui.CursorVisibilitySetter(this@MainActivity, show) }
    }

    // D-pad button layout: the six buttons beside the d-pad, in the saved order.
    private fun dpadSlotButton(key: String): View? = when (key) {
        "back" -> findViewById(R.id.btnBack)
        "home" -> findViewById(R.id.btnHome)
        "type" -> btnKeyboardInput
        "vol_up" -> findViewById(R.id.btnVolUp)
        "vol_down" -> findViewById(R.id.btnVolDown)
        "mute" -> findViewById(R.id.btnMute)
        else -> null
    }

    /** Puts the six slot buttons into the two rows in the saved order (slots 0-2 top, 3-5 bottom). */
    fun arrangeDpadButtons() {
        val order = remoteApp.authStore.getDpadButtonOrder()
        order.forEachIndexed { slot, key ->
            val button = dpadSlotButton(key) ?: return@forEachIndexed
            (button.parent as? android.view.ViewGroup)?.removeView(button)
            (if (slot < 3) layoutDpadSlotsTop else layoutDpadSlotsBottom).addView(button)
        }
    }

    /** The d-pad layout editor (dialog_arrange_dpad_buttons) on a working copy of the saved order. */
    fun showDpadOrderDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_arrange_dpad_buttons, null)
        val dialog = com.google.android.material.dialog.MaterialAlertDialogBuilder(this).setView(view).create()
        val workingOrder = ArrayList(remoteApp.authStore.getDpadButtonOrder())
        val labelIds = listOf(
            R.id.arrange_dpad_label_0, R.id.arrange_dpad_label_1, R.id.arrange_dpad_label_2,
            R.id.arrange_dpad_label_3, R.id.arrange_dpad_label_4, R.id.arrange_dpad_label_5,
        )
        val tvLabels = labelIds.map { view.findViewById<TextView>(it) }
        refreshLabels(tvLabels, this, workingOrder)
        val slotIds = listOf(
            R.id.arrange_dpad_slot_0, R.id.arrange_dpad_slot_1, R.id.arrange_dpad_slot_2,
            R.id.arrange_dpad_slot_3, R.id.arrange_dpad_slot_4, R.id.arrange_dpad_slot_5,
        )
        slotIds.forEachIndexed { slot, id ->
            view.findViewById<View>(id).setOnClickListener(app.remote.ui.SlotButtonPickerListener(slot, this, workingOrder, tvLabels))
        }
        // DpadOrderActionListener's action for each control.
        val actions = listOf(
            R.id.arrange_dpad_move_4_left to 0, R.id.arrange_dpad_move_4_right to 1, R.id.arrange_dpad_move_4_up to 2,
            R.id.arrange_dpad_move_5_left to 3, R.id.arrange_dpad_move_5_up to 4, R.id.arrange_dpad_preset_default to 5,
            R.id.arrange_dpad_preset_nav to 6, R.id.arrange_dpad_preset_volume to 7, R.id.arrange_dpad_preset_mixed to 8,
            R.id.arrange_dpad_move_0_right to 9, R.id.arrange_dpad_reset to 10, R.id.arrange_dpad_move_0_down to 11,
            R.id.arrange_dpad_move_1_left to 12, R.id.arrange_dpad_move_1_right to 13, R.id.arrange_dpad_move_1_down to 14,
            R.id.arrange_dpad_move_2_left to 15, R.id.arrange_dpad_move_2_down to 16, R.id.arrange_dpad_move_3_right to 17,
            R.id.arrange_dpad_move_3_up to 18,
        )
        for ((id, action) in actions) {
            view.findViewById<View>(id).setOnClickListener(app.remote.ui.DpadOrderActionListener(action, this, workingOrder, tvLabels))
        }
        view.findViewById<View>(R.id.arrange_dpad_save).setOnClickListener(app.remote.ui.ClickActionListener(this, workingOrder, dialog, 5))
        view.findViewById<View>(R.id.arrange_dpad_close).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /** The typed text as the TV field's whole content (the live sync already appended it). */
    fun sendText(text: String) {
        sendRemoteKey("INPUT_TEXT", mapOf("text" to text, "mode" to "replace"))
    }

    /** The keyboard's IME action: the text is committed, then Enter (or Down, to the next field). */
    fun applySearchText(
        editText: android.widget.EditText,
        isInternalTextChange: kotlin.jvm.internal.Ref.BooleanRef,
        lastTrackedText: kotlin.jvm.internal.Ref.ObjectRef<String>,
        first: TextView,
        second: TextView,
        next: Boolean,
    ) {
        performClickFeedback()
        val text = editText.text?.toString()?.trim().orEmpty()
        if (text.isNotEmpty()) sendText(text)
        resetTrackedInput(isInternalTextChange, editText, lastTrackedText, first, second)
        sendKey(if (next) "DPAD_DOWN" else "KEY_ENTER")
    }

    /** The playback speed dialog (dialog_custom_speed). */
    fun showSpeedDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_custom_speed, null)
        val dialog = com.google.android.material.dialog.MaterialAlertDialogBuilder(this).setView(view).create()
        val speedRef = kotlin.jvm.internal.Ref.FloatRef().apply { element = playbackSpeed2 }
        val valueText = view.findViewById<TextView>(R.id.speed_value)
        val labelText = view.findViewById<TextView>(R.id.speed_label)
        val applyButton = view.findViewById<Button>(R.id.speed_apply)
        val bar = view.findViewById<android.widget.SeekBar>(R.id.speed_seek)
        val presets = LinkedHashMap<Float, Button>()
        for ((speed, id) in listOf(
            0.5f to R.id.speed_preset_0_5, 0.75f to R.id.speed_preset_0_75, 1f to R.id.speed_preset_1_0,
            1.25f to R.id.speed_preset_1_25, 1.5f to R.id.speed_preset_1_5, 1.75f to R.id.speed_preset_1_75,
            2f to R.id.speed_preset_2_0, 3f to R.id.speed_preset_3_0, 4f to R.id.speed_preset_4_0,
        )) {
            val b = view.findViewById<Button>(id)
            presets[speed] = b
            b.setOnClickListener(app.remote.ui.PlaybackSpeedClickListener(this, speed))
        }
        for ((id, action) in listOf(R.id.speed_down to 0, R.id.speed_up to 1, R.id.speed_reset to 2)) {
            view.findViewById<View>(id).setOnClickListener(
                app.remote.ui.SpeedClickListener(this, speedRef, valueText, labelText, applyButton, bar, presets, action),
            )
        }
        bar.setOnSeekBarChangeListener(app.remote.ui.SeekBarProgressListener(speedRef, valueText, labelText, applyButton, this, bar, presets))
        applyButton.setOnClickListener(app.remote.ui.ClickActionListener(this, speedRef, dialog, 0))
        view.findViewById<View>(R.id.speed_close).setOnClickListener { dialog.dismiss() }
        speedDialogSync = { speed -> updateSpeedControls(speed, applyButton, bar, valueText, labelText, this, presets, speedRef) }
        dialog.setOnDismissListener { speedDialogSync = null }
        updateSpeedControls(speedRef.element, applyButton, bar, valueText, labelText, this, presets, speedRef)
        dialog.show()
    }

    /** The speed now in force, on the main screen's speed button and in an open speed dialog. */
    fun updateSpeedButtons(speed: Float) {
        btnPlaybackSpeed.text = "⏩ " + formatSpeed(speed)
        speedDialogSync?.invoke(speed)
    }

    // Bluetooth HID remote (the phone as the TV's Bluetooth keyboard and mouse).
    /** Listens to the HID link and brings it up: with the permissions granted, as ActivityResultHandler 0 does. */
    fun setupBluetoothHid() {
        val remote = bluetoothManager.hidRemote
        if (remote == null) {
            badgeBtStatus.text = "⚪ BT: N/A"
            return
        }
        remote.stateManager.listener = app.remote.ui.BluetoothCallback(this, 1)
        app.remote.ui.BluetoothCallback(this, 1).invoke(bluetoothManager.connectionState, bluetoothManager.device)
        if (!remoteApp.authStore.isBluetoothEnabled()) return
        val missing = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(
                android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_ADVERTISE,
            ).filter { checkSelfPermission(it) != android.content.pm.PackageManager.PERMISSION_GRANTED }
        } else {
            emptyList()
        }
        if (missing.isNotEmpty()) {
            bluetoothPermissionLauncher.launch(missing.toTypedArray())
        } else {
            app.remote.ui.ActivityResultHandler(this, 0).onActivityResult(emptyMap<String, Boolean>())
        }
    }

    /** Connects the HID remote to the paired TV, or lets the user pick a bonded device. */
    fun connectBluetooth() {
        performClickFeedback()
        if (bluetoothManager.hidRemote == null) {
            android.widget.Toast.makeText(this, "Bluetooth is not available on this phone", android.widget.Toast.LENGTH_SHORT).show()
            return
        }
        if (bluetoothManager.isConnected()) {
            android.widget.Toast.makeText(this, "Bluetooth remote already connected", android.widget.Toast.LENGTH_SHORT).show()
            return
        }
        remoteApp.authStore.setBluetoothEnabled(true)
        setupBluetoothHid()
        val address = remoteApp.authStore.getPairedTvBluetoothAddress()
        if (address.isNullOrBlank()) {
            showBluetoothDialog()
        } else if (bluetoothManager.connect(address)) {
            android.widget.Toast.makeText(this, "Connecting Bluetooth remote...", android.widget.Toast.LENGTH_SHORT).show()
        }
    }

    /** The Bluetooth remote dialog (dialog_bluetooth_pairing): state, on/off, discoverable, bonded devices. */
    @android.annotation.SuppressLint("MissingPermission")
    fun showBluetoothDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_bluetooth_pairing, null)
        val dialog = com.google.android.material.dialog.MaterialAlertDialogBuilder(this).setView(view).create()
        val remote = bluetoothManager.hidRemote
        val status = view.findViewById<TextView>(R.id.bt_pair_status)
        status.text = when {
            remote == null -> "Bluetooth is not available on this phone"
            bluetoothManager.isConnected() ->
                "Bluetooth remote: connected to " + (bluetoothManager.device?.let { BluetoothManager.deviceName(it) } ?: "TV")
            else -> "Bluetooth remote: " + bluetoothManager.connectionState.name.lowercase(Locale.ROOT)
        }
        val hidSwitch = view.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.bt_pair_hid_switch)
        hidSwitch.isChecked = remoteApp.authStore.isBluetoothEnabled()
        hidSwitch.setOnCheckedChangeListener { _, on ->
            performClickHaptic()
            remoteApp.authStore.setBluetoothEnabled(on)
            if (on) setupBluetoothHid() else bluetoothManager.hidRemote?.let {
                it.autoConnectEnabled = false
                it.disconnect()
            }
        }
        view.findViewById<View>(R.id.bt_pair_discoverable).setOnClickListener(app.remote.ui.MeshActionClickListener(this, 13))
        view.findViewById<View>(R.id.bt_pair_settings).setOnClickListener(app.remote.ui.MeshActionClickListener(this, 12))
        view.findViewById<View>(R.id.bt_pair_connect).setOnClickListener {
            dialog.dismiss()
            connectBluetooth()
        }
        val list = view.findViewById<android.widget.LinearLayout>(R.id.bt_pair_devices)
        val bonded = try {
            remote?.adapter?.bondedDevices.orEmpty()
        } catch (e: SecurityException) {
            emptySet()
        }
        for (device in bonded) {
            val row = layoutInflater.inflate(R.layout.item_bonded_device, list, false)
            val name = BluetoothManager.deviceName(device)
            row.findViewById<TextView>(R.id.bonded_name).text = name
            row.findViewById<TextView>(R.id.bonded_address).text = device.address
            row.findViewById<View>(R.id.bonded_connect).setOnClickListener(app.remote.ui.ClickActionListener2(this, device, name, dialog, 3))
            // Rows go above the Connect button.
            list.addView(row, list.childCount - 1)
        }
        view.findViewById<View>(R.id.bt_pair_close).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /** After a link change (BluetoothCallback 1): what the link carries in this mode goes on the badge. */
    fun updateBluetoothBadgeSuffix() {
        val base = badgeBtStatus.text.toString().substringBefore(BT_BADGE_SUFFIX)
        val store = remoteApp.authStore
        val suffix = when {
            !isBluetoothHidActive() -> ""
            store.isCursorMode || store.isAirMouseMode -> BT_BADGE_SUFFIX + "mouse"
            else -> BT_BADGE_SUFFIX + "keys"
        }
        badgeBtStatus.text = base + suffix
        syncCursorOverlayVisibility()
    }
    // endregion input

    // region apps: apps, TV inputs, quick actions, subtitles, themes, deck (issues 11, 17)
    /** Binds this part's views (layout main_apps) and listeners. */
    private fun setupApps() {
    }
    // endregion apps

    // region audio: TV audio on the phone, media hub (issues 12, 21)
    /** Binds this part's views (layout main_audio) and listeners. */
    private fun setupAudio() {
    }
    // endregion audio

    // region parental: parental controls, DNS shield, standby audit (issues 13, 14)
    /** Binds this part's views (layout main_parental) and listeners. */
    private fun setupParental() {
    }
    // endregion parental

    // region mesh: home mesh, plugins (issues 15, 16)
    /** Binds this part's views (layout main_mesh) and listeners. */
    private fun setupMesh() {
    }
    // endregion mesh

    // region tools: task manager, HUD, crash log, Clean Your TV (issues 9, 17)
    /** Binds this part's views (layout main_tools) and listeners. */
    private fun setupTools() {
    }
    // endregion tools

    // region licence: update, rollback, licence (issues 18, 19)
    /** Binds this part's views (layout main_licence) and listeners. */
    private fun setupLicence() {
    }
    // endregion licence

    companion object {
        /** Read by Java callers only to initialise this class. */
        @JvmField
        val defaultMode = 0

        private val DPAD_KEYS = listOf(
            R.id.btnDpadUp to "DPAD_UP",
            R.id.btnDpadDown to "DPAD_DOWN",
            R.id.btnDpadLeft to "DPAD_LEFT",
            R.id.btnDpadRight to "DPAD_RIGHT",
            R.id.btnDpadCenter to "DPAD_CENTER",
            R.id.btnBack to "BACK",
        )

        @JvmStatic
        fun performClickFeedback(activity: MainActivity) = activity.performClickHaptic()

        @JvmStatic
        fun applyStatus(activity: MainActivity, status: TvStatus) {
            activity.tvStatus = status
        }

        /** "com.example.video" → "Video". */
        @JvmStatic
        fun appDisplayName(packageName: String): String =
            packageName.substringAfterLast('.').replaceFirstChar { it.titlecase(Locale.ROOT) }

        /** Milliseconds as m:ss, or h:mm:ss from an hour on. */
        @JvmStatic
        fun formatTime(ms: Long): String {
            val total = ms / 1000
            val h = total / 3600
            val m = total % 3600 / 60
            val s = total % 60
            return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%d:%02d", m, s)
        }

        // region input
        private const val BT_BADGE_SUFFIX = " · "
        private const val CENTER_HOLD_PRESS_MS = 1000L

        /** The joystick's centre held 3 s (JoystickHoldTimer): a long OK press. */
        @JvmStatic
        fun handleCenterHold(activity: MainActivity) {
            activity.playHaptic(FeedbackType.HEAVY_CLICK)
            activity.sendKey("DPAD_CENTER", CENTER_HOLD_PRESS_MS)
            android.widget.Toast.makeText(activity, "OK held (long press)", android.widget.Toast.LENGTH_SHORT).show()
        }

        /** The label of a d-pad slot key. */
        @JvmStatic
        fun keyLabel(key: String): CharSequence = when (key) {
            "vol_up" -> "🔊 Volume +"
            "vol_down" -> "🔉 Volume −"
            "mute" -> "🔇 Mute"
            "back" -> "↩ Back"
            "home" -> "🏠 Home"
            "type" -> "⌨️ Keyboard"
            else -> key
        }

        /** The editor's slot labels from [order]. */
        @JvmStatic
        fun refreshLabels(labels: List<TextView>, activity: MainActivity, order: List<String>) {
            labels.forEachIndexed { i, label -> label.text = "${i + 1}. " + keyLabel(order.getOrElse(i) { "" }) }
        }

        @JvmStatic
        fun updateTvOrderLabels(labels: List<TextView>, activity: MainActivity, order: List<String>) =
            refreshLabels(labels, activity, order)

        /** Swaps two slots of the working order. */
        @JvmStatic
        fun swapCardLabels(activity: MainActivity, order: MutableList<String>, labels: List<TextView>, from: Int, to: Int) {
            performClickFeedback(activity)
            java.util.Collections.swap(order, from, to)
            refreshLabels(labels, activity, order)
        }

        /** Empties the keyboard field without sending anything, and starts tracking from empty. */
        @JvmStatic
        fun resetTrackedInput(
            isInternalTextChange: kotlin.jvm.internal.Ref.BooleanRef,
            editText: android.widget.EditText,
            lastTrackedText: kotlin.jvm.internal.Ref.ObjectRef<String>,
            countView: TextView,
            previewView: TextView,
        ) {
            isInternalTextChange.element = true
            editText.setText("")
            isInternalTextChange.element = false
            lastTrackedText.element = ""
            countView.text = "0 chars"
            previewView.text = "Ready to type..."
        }

        /** The TV focused another text field: the phone's field starts over for it. */
        @JvmStatic
        fun syncTrackedText(
            isInternalTextChange: kotlin.jvm.internal.Ref.BooleanRef,
            editText: android.widget.EditText,
            lastTrackedText: kotlin.jvm.internal.Ref.ObjectRef<String>,
            countView: TextView,
            previewView: TextView,
        ) {
            resetTrackedInput(isInternalTextChange, editText, lastTrackedText, countView, previewView)
            previewView.text = "TV moved to another text field"
        }

        /** ClickActionListener2 0: typed keys go out over Bluetooth as they are typed. */
        @JvmStatic
        fun startRealtimeKeystrokes(toggle: TextView, activity: MainActivity, statusView: TextView, hintView: TextView) {
            activity.realtimeKeystrokes = true
            toggle.text = "⚡"
            statusView.text = "🟢 Real-time keystrokes over Bluetooth"
            hintView.text = "Each key reaches the TV as you type it"
        }

        /** The keyboard dialog's Bluetooth panel, drawn from the HID link's state. */
        @JvmStatic
        fun bindSearchPanel(button: TextView, activity: MainActivity, statusView: TextView, panelView: TextView) {
            button.text = "⟳"
            if (activity.isBluetoothHidActive()) {
                val name = activity.bluetoothManager.device?.let { BluetoothManager.deviceName(it) } ?: "TV"
                statusView.text = "🔵 Bluetooth keyboard: $name"
                panelView.text = if (activity.realtimeKeystrokes) "⚡ Real-time keystrokes on" else "Tap for real-time keystrokes over Bluetooth"
                panelView.setOnClickListener(app.remote.ui.ClickActionListener2(activity, statusView, panelView, button, 0))
            } else {
                statusView.text = "⚪ Bluetooth keyboard offline"
                panelView.text = "Text syncs to the TV over Wi-Fi as you type"
                panelView.setOnClickListener(null)
            }
        }

        /** A paste is typing too: the status loop holds off re-syncing the field. */
        @JvmStatic
        fun connectWifiAddress(activity: MainActivity, pasted: String) {
            if (pasted.isNotEmpty()) activity.lastActivity = SystemClock.uptimeMillis()
        }

        /** The speed dialog's controls at [speed] (0.5-8.0 on the seek bar's 0-750). */
        @JvmStatic
        fun updateSpeedControls(
            speed: Float,
            applyButton: Button,
            bar: android.widget.SeekBar,
            valueText: TextView,
            labelText: TextView,
            activity: MainActivity,
            presets: LinkedHashMap<*, *>,
            speedRef: kotlin.jvm.internal.Ref.FloatRef,
        ) {
            val s = (Math.round(speed * 100f) / 100f).coerceIn(0.5f, 8f)
            speedRef.element = s
            bar.progress = Math.round((s - 0.5f) * 100f)
            valueText.text = formatSpeed(s)
            labelText.text = if (s == 1f) "Playback speed (normal)" else "Playback speed"
            applyButton.text = "Apply " + formatSpeed(s)
            for ((preset, b) in presets) {
                val on = preset == s
                (b as View).isActivated = on
                b.alpha = if (on) 1f else 0.7f
            }
        }

        /** 1.5 → "1.5×", 1.25 → "1.25×", 1 → "1.0×". */
        @JvmStatic
        fun formatSpeed(speed: Float): String {
            val hundredths = Math.round(speed * 100f)
            return if (hundredths % 10 == 0) String.format(Locale.US, "%.1f×", speed) else String.format(Locale.US, "%.2f×", speed)
        }
        // endregion input

        // region apps
        // endregion apps

        // region audio
        // endregion audio

        // region parental
        // endregion parental

        // region mesh
        // endregion mesh

        // region tools
        // endregion tools

        // region licence
        // endregion licence
    }
}
