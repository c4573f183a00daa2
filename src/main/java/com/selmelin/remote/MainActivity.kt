package com.selmelin.remote

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adb.ConnectionState
import app.adb.TvProcessItem
import app.dbupdate.DeviceProfileResolver
import app.dbupdate.ProfileDatabaseStore
import app.dumpsys.MediaDumpParser
import app.playback.data.StreamStats
import app.remote.adapter.BackgroundAppAdapter
import app.remote.adapter.FilterableDeviceAdapter
import app.remote.ui.ClickDispatcher
import app.remote.ui.CloseBackgroundAppsTask
import app.remote.ui.FrozenAppsLoader
import app.remote.ui.MainActionHandler
import app.remote.ui.ProcessCleanupClickListener
import app.remote.ui.RemoteMenuClickListener
import app.remote.ui.SelectionHandler
import app.remote.ui.ToggleLayoutClickListener
import app.remote.ui.TvToggleListener
import app.remote.ui.killProcesses
import app.remote.ui.loadAppList
import app.remote.ui.loadProcessList
import app.ui2.CleanupOverlay
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.selmelin.remote.model.BackgroundAppInfo
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.adb.AdbManager
import app.audio.MobileAudioRouter
import app.bluetooth.hid.BluetoothManager
import app.platform.FeedbackType
import app.remote.ui.HomeLongPressListener
import app.remote.ui.KeyPressCoroutine
import app.remote.ui.MainActivityClickListener
import app.remote.ui.MainLongClickListener
import app.remote.ui.MediaSeekBarListener
import app.remote.ui.SeekClickListener
import app.remote.ui.TaskDispatcher
import app.remote.ui.TvStatusLoader
import app.remote.ui.SendCommandAction
import app.remote.ui.StreamingService
import app.remote.ui.TouchListener
import app.remote.ui.pollTvStatusLoop
import app.remote.ui.loadInstalledApps
import app.theme.ColorResolver
import com.selmelin.remote.model.PlaybackInfo
import com.selmelin.remote.model.TvStatus
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import java.util.Locale

/** The main remote screen: d-pad, playback, volume and the TV's live status. */
class MainActivity : AppCompatActivity() {
    lateinit var tvConnectionStatus: TextView
    lateinit var tvPairedTvName: TextView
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
    lateinit var seekPlayback: SeekBar
    lateinit var btnToolsMenu: View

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
    @JvmField var durationMs = 0L
    @JvmField var lastPositionMs = 0L
    /** A seek sent and not yet confirmed by the TV (-1: none); the status poll leaves the position alone meanwhile. */
    @JvmField var lastSelected = -1L
    @JvmField var lastSeekTime = 0L
    /** The user is dragging the seek bar. */
    @JvmField var isVisible = false
    /** Uptime of the last play/pause tap, for its 300 ms debounce. */
    @JvmField var lastSync = 0L
    /** When the power button last sent a power-off. */
    @JvmField var lastPowerCommandTime = 0L
    @JvmField var popupWindow: PopupWindow? = null
    @JvmField var menuPopup: PopupWindow? = null
    @JvmField var playbackPopup: PopupWindow? = null
    @JvmField var infoPopup: PopupWindow? = null
    /** Moves the shown position on while the TV plays. */
    private var progressJob: Job? = null
    /** The keyboard dialog is open. */
    var feedbackMuted = false
    /** Uptime of the last typing. */
    var lastActivity = 0L
    @JvmField var lastHomeTouchTime = 0L
    /** Uptime of the last d-pad press, for the 150 ms debounce. */
    @JvmField var lastFrame = 0L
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
        tvPairedTvName = findViewById(R.id.tvPairedTvName)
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
        seekPlayback = findViewById(R.id.seekPlayback)
        btnToolsMenu = findViewById(R.id.btnToolsMenu)

        bluetoothManager = remoteApp.bluetoothManager
        mobileAudioRouter = MobileAudioRouter(applicationContext, remoteApp.authStore, remoteApp.apiClient)
        vibrator = getSystemService(Vibrator::class.java)
        tvPairedTvName.text = "📺 " + (remoteApp.authStore.getPairedTvName() ?: remoteApp.authStore.getPairedTvIp())

        for ((id, key) in DPAD_KEYS) findViewById<View>(id).setOnTouchListener(TouchListener(0, this, key))
        val homeDownTime = Ref.LongRef()
        val homeLongPressed = Ref.BooleanRef()
        findViewById<View>(R.id.btnHome).setOnTouchListener(
            HomeLongPressListener(this, homeDownTime, homeLongPressed, TaskDispatcher(4, homeLongPressed, this)),
        )
        for ((id, kind) in CLICK_KINDS) findViewById<View>(id).setOnClickListener(MainActivityClickListener(this, kind))
        val lastSeekClick = Ref.LongRef()
        findViewById<View>(R.id.btnRewind30).setOnClickListener(SeekClickListener(lastSeekClick, this, 0))
        findViewById<View>(R.id.btnForward30).setOnClickListener(SeekClickListener(lastSeekClick, this, 1))
        findViewById<View>(R.id.btnRewind30).setOnLongClickListener(MainLongClickListener(1, this))
        findViewById<View>(R.id.btnForward30).setOnLongClickListener(MainLongClickListener(2, this))
        tvConnectionStatus.setOnLongClickListener(MainLongClickListener(11, this))
        seekPlayback.setOnSeekBarChangeListener(MediaSeekBarListener(this, 2))

        setupInput()
        setupApps()
        setupAudio()
        setupParental()
        setupMesh()
        setupTools()
        setupLicence()

        autoPlayJob = lifecycleScope.launch { pollTvStatusLoop(this@MainActivity) }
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

    /** A remote key: the keys KeyPressCoroutine maps go over Bluetooth HID while that link is up, others through the TV's server. */
    @JvmOverloads
    fun sendKey(key: String, durationMs: Long = 0L, viaBluetooth: Boolean = bluetoothManager.isConnected()) {
        if (viaBluetooth && key in listOf("DPAD_UP", "DPAD_DOWN", "DPAD_LEFT", "DPAD_RIGHT", "DPAD_CENTER", "OK", "HOME", "BACK")) {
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
        durationMs = playback?.durationMs ?: 0L
        val seekPending = lastSelected >= 0 && System.currentTimeMillis() - lastSeekTime < SEEK_SETTLE_MS
        if (!isVisible && !seekPending) lastPositionMs = playback?.positionMs ?: 0L
        if (state != connectionState) {
            if (state == "PLAYING") startStatusJob() else cancelMeshStatusJob()
        }
        connectionState = state
        val playing = state == "PLAYING"
        tvPlaybackStateText.text = when {
            playback == null -> "Nothing playing"
            playback.title.isBlank() -> if (playing) "Playing" else "Paused"
            else -> playback.title
        }
        tvPlayPauseLabel.text = if (playing) "PAUSE" else "PLAY"
        ivPlayPauseIcon.setImageResource(if (playing) R.drawable.ic_play_icon else R.drawable.ic_pause_icon)
        ivPlaybackStatusIcon.setImageResource(if (playing) R.drawable.ic_pause_icon else R.drawable.ic_play_icon)
        if (!isVisible) updatePlaybackTime()
    }

    /** [updatePlaybackUi] as a media command's answer posts it. */
    fun updateUi(playback: PlaybackInfo, isAudioMuted: Boolean) = updatePlaybackUi(playback, isAudioMuted)

    /** Shows [lastPositionMs] of [durationMs]; with no duration the seek bar rests in the middle for relative seeks. */
    fun updatePlaybackTime() {
        tvCurrentTime.text = formatTime(lastPositionMs)
        tvTotalDuration.text = formatTime(durationMs)
        seekPlayback.progress = if (durationMs > 0) (lastPositionMs * seekPlayback.max / durationMs).toInt() else seekPlayback.max / 2
    }

    /** Asks the TV for its playback state after a seek. */
    suspend fun syncTvPlaybackStatus() = TvStatusLoader(this).load()

    /** Moves the shown position on by a second each second while playing. */
    fun startStatusJob() {
        progressJob?.cancel()
        progressJob = lifecycleScope.launch {
            while (true) {
                delay(1000L)
                if (!isVisible && durationMs > 0) {
                    lastPositionMs = (lastPositionMs + 1000L).coerceAtMost(durationMs)
                    updatePlaybackTime()
                }
            }
        }
    }

    /** Stops [startStatusJob]'s ticking, e.g. on pause. */
    fun cancelMeshStatusJob() {
        progressJob?.cancel()
        progressJob = null
    }

    /** Sends [key] once the tap's own UI changes are drawn. */
    fun sendKeyDelayed(key: String) {
        window.decorView.post { sendRemoteKey(key) }
    }

    /** Loads the TV's apps for the launcher row; the status loop asks once per start. */
    fun loadInstalledApps(force: Boolean) {
        if (force || !appsDirty) lifecycleScope.launch { loadInstalledApps() }
    }


    fun performClickFeedback() = performClickHaptic()

    /** The TV reports the licence; nothing on the phone grants it. */
    fun hasProAccess(): Boolean = tvStatus?.isPro == true

    /** Read as the status loop reads it: the TV's supporter flag or its supporter tier. */
    fun hasSupporterAccess(): Boolean = tvStatus?.let { it.isSupporter || it.tier == "supporter_yearly" } == true

    /** Shown instead of a gated feature's action. */
    fun requireFeature(featureName: String, tier: String) = showPurchaseDialog(featureName, tier)

    // region input: remote input: joystick, touchpad, cursor, air mouse, keyboard, d-pad editor, speed, Bluetooth
    lateinit var btnModeArrows: View
    lateinit var btnPlaybackSpeed: Button
    lateinit var layoutTouchpad: View
    lateinit var viewTouchpadFeedback: View
    lateinit var layoutCursorPad: View
    lateinit var layoutAirMousePad: View
    lateinit var layoutDpadSlotsTop: android.widget.LinearLayout
    lateinit var layoutDpadSlotsBottom: android.widget.LinearLayout
    lateinit var switchCyberCursor: androidx.appcompat.widget.SwitchCompat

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

    // region apps: apps, TV inputs, quick actions, subtitles, themes, deck
    lateinit var gridAppLaunchers: android.widget.GridLayout
    lateinit var tvAppsEmpty: TextView
    lateinit var tvQuickActionsTitle: TextView
    lateinit var btnShowAllActions: Button
    lateinit var layoutAutoPlayIntervals: View
    lateinit var layoutSubtitleContent: View
    lateinit var btnSubtitleMinimize: Button
    lateinit var btnSubtitleToggle: Button
    lateinit var layoutDeckReorderContainer: View
    lateinit var layoutUpcomingFeaturesContainer: View
    lateinit var tvDeckSummary: TextView
    lateinit var floatingDeckAdapter: app.remote.adapter.PanelAdapter<com.selmelin.remote.model.DeckPanelItem>
    lateinit var deckTouchHelper: androidx.recyclerview.widget.ItemTouchHelper

    /** The TV's apps (the launcher grid); InstalledAppsLoader replaces it, InstalledAppsLoader2 refills it (mutableInstalledApps). */
    var installedApps = ArrayList<com.selmelin.remote.model.TvAppItem>()

    /** Label of the app last launched from the grid; the quick actions are titled with it. */
    var currentSource = ""
    /** The quick actions show every action, not only the launched app's. */
    var actionsExpanded = false
    /** Auto ad-skip interval in minutes (7, 10 or 15). */
    var autoPlayMinutes = 15
    /** Subtitles are on (the TV's isSubtitlesEnabled, flipped by the subtitle toggle). */
    var isDebug = false

    val inputRepository by lazy { app.tvinput.InputRepository(this, remoteApp.apiClient) }

    /** Quick-action buttons by their MainActivityClickListener kind. */
    private val quickActionButtons = LinkedHashMap<Int, Button>()
    private val autoPlayButtons = LinkedHashMap<Int, Button>()
    private val subtitleStyleButtons = LinkedHashMap<String, Button>()
    private val subtitleBrightnessButtons = LinkedHashMap<Int, Button>()
    private val subtitleSizeButtons = LinkedHashMap<Float, Button>()
    private val appIcons = HashMap<String, android.graphics.Bitmap?>()
    /** Sections this part hid for the deck layout (so only those are shown again). */
    private val deckHiddenSections = HashSet<String>()

    /** Binds this part's views (layout main_apps) and listeners. */
    private fun setupApps() {
        val store = remoteApp.authStore
        val root = scrollMainContent.parent as android.view.ViewGroup
        root.setBackgroundColor(getColor(ColorResolver.refreshColors(this).backgroundColorRes))
        // Each section of main_apps becomes its own row of the scroll content, so the deck layout can move it.
        val appsRoot = findViewById<View>(R.id.sectionApps).parent as android.view.ViewGroup
        val content = appsRoot.parent as android.view.ViewGroup
        var at = content.indexOfChild(appsRoot)
        content.removeView(appsRoot)
        while (appsRoot.childCount > 0) {
            val section = appsRoot.getChildAt(0)
            appsRoot.removeViewAt(0)
            content.addView(section, at++)
        }
        // The deck editor and upcoming panels sit just above the scroll content, under the screen-time overlay.
        layoutInflater.inflate(R.layout.main_apps_panels, root, true)
        for (id in listOf(R.id.layoutUpcomingFeaturesContainer, R.id.layoutDeckReorderContainer)) {
            val panel = root.findViewById<View>(id)
            root.removeView(panel)
            root.addView(panel, root.indexOfChild(scrollMainContent) + 1)
        }

        gridAppLaunchers = findViewById(R.id.gridAppLaunchers)
        tvAppsEmpty = findViewById(R.id.tvAppsEmpty)
        tvQuickActionsTitle = findViewById(R.id.tvQuickActionsTitle)
        btnShowAllActions = findViewById(R.id.btnShowAllActions)
        layoutAutoPlayIntervals = findViewById(R.id.layoutAutoPlayIntervals)
        layoutSubtitleContent = findViewById(R.id.layoutSubtitleContent)
        btnSubtitleMinimize = findViewById(R.id.btnSubtitleMinimize)
        btnSubtitleToggle = findViewById(R.id.btnSubtitleToggle)
        layoutDeckReorderContainer = findViewById(R.id.layoutDeckReorderContainer)
        layoutUpcomingFeaturesContainer = findViewById(R.id.layoutUpcomingFeaturesContainer)
        tvDeckSummary = findViewById(R.id.tvDeckSummary)

        // Apps and inputs
        findViewById<View>(R.id.btnArrangeApps).setOnClickListener(app.remote.ui.MainClickListener(this, 2))
        findViewById<View>(R.id.tvAppsTitle).setOnLongClickListener(app.remote.ui.MainLongClickListener(13, this))
        findViewById<View>(R.id.btnTvInputs).setOnClickListener { performClickFeedback(); showTvInputsDialog() }
        findViewById<View>(R.id.btnStockLauncher).setOnClickListener(app.remote.ui.RemoteMenuClickListener(this, 9))
        findViewById<View>(R.id.btnPictureSettings).setOnClickListener(app.remote.ui.RemoteMenuClickListener(this, 7))

        // Quick actions
        for ((kind, id) in listOf(
            17 to R.id.btnActionAdSkip, 20 to R.id.btnActionAutoAdSkip, 25 to R.id.btnActionFastForwardAds,
            27 to R.id.btnActionAdMute, 28 to R.id.btnActionSponsorBlock, 26 to R.id.btnActionHide4kLogo,
            19 to R.id.btnActionEndTime,
        )) {
            quickActionButtons[kind] = findViewById<Button>(id).also { it.setOnClickListener(app.remote.ui.MainActivityClickListener(this, kind)) }
        }
        for ((minutes, kind, id) in listOf(Triple(7, 21, R.id.btnAutoPlay7), Triple(10, 23, R.id.btnAutoPlay10), Triple(15, 24, R.id.btnAutoPlay15))) {
            autoPlayButtons[minutes] = findViewById<Button>(id).also { it.setOnClickListener(app.remote.ui.MainActivityClickListener(this, kind)) }
        }
        btnShowAllActions.setOnClickListener(app.remote.ui.MeshActionClickListener(this, 11))
        autoPlayMinutes = store.getAutoPlayMinutes()
        markSelected(autoPlayButtons, autoPlayMinutes)
        actionsExpanded = store.isShowAllActionsEnabled()
        updateShowAllButton()
        updateActionsForPlatform(adapterHolder ?: StreamingService.DEFAULT, currentSource)

        // Subtitles
        findViewById<View>(R.id.tvSubtitleHeader).setOnClickListener(app.remote.ui.RemoteMenuClickListener(this, 1))
        btnSubtitleMinimize.setOnClickListener(app.remote.ui.RemoteMenuClickListener(this, 3))
        findViewById<View>(R.id.btnSubtitleSettings).setOnClickListener(app.remote.ui.RemoteMenuClickListener(this, 18))
        btnSubtitleToggle.setOnClickListener(app.remote.ui.RemoteMenuClickListener(this, 19))
        subtitleStyleButtons["WHITE"] = findViewById<Button>(R.id.btnSubtitleStyleWhite).also { it.setOnClickListener(app.remote.ui.RemoteMenuClickListener(this, 29)) }
        subtitleStyleButtons["YELLOW"] = findViewById<Button>(R.id.btnSubtitleStyleYellow).also { it.setOnClickListener(app.remote.ui.MainClickListener(this, 0)) }
        subtitleStyleButtons["DIM"] = findViewById<Button>(R.id.btnSubtitleStyleDim).also { it.setOnClickListener(app.remote.ui.MainClickListener(this, 1)) }
        for ((percent, kind, id) in listOf(
            Triple(100, 20, R.id.btnSubtitleBrightness100), Triple(75, 21, R.id.btnSubtitleBrightness75),
            Triple(50, 22, R.id.btnSubtitleBrightness50), Triple(25, 23, R.id.btnSubtitleBrightness25),
        )) {
            subtitleBrightnessButtons[percent] = findViewById<Button>(id).also { it.setOnClickListener(app.remote.ui.RemoteMenuClickListener(this, kind)) }
        }
        for ((scale, kind, id) in listOf(
            Triple(0.5f, 25, R.id.btnSubtitleSize05), Triple(1.0f, 26, R.id.btnSubtitleSize10),
            Triple(1.5f, 27, R.id.btnSubtitleSize15), Triple(2.0f, 28, R.id.btnSubtitleSize20),
        )) {
            subtitleSizeButtons[scale] = findViewById<Button>(id).also { it.setOnClickListener(app.remote.ui.RemoteMenuClickListener(this, kind)) }
        }
        setSubtitleMinimized(store.isSubtitleSectionMinimized())
        setSubtitlesEnabled(isDebug)

        // Theme and deck layout
        findViewById<View>(R.id.btnThemePicker).setOnClickListener(app.remote.ui.MainClickListener(this, 24))
        findViewById<View>(R.id.btnCustomizeDeck).setOnClickListener(app.remote.ui.RemoteMenuClickListener(this, 11))
        findViewById<View>(R.id.btnCustomizeDeck).setOnLongClickListener(app.remote.ui.MainLongClickListener(7, this))
        // A long press on a section header opens the deck editor too.
        tvQuickActionsTitle.setOnLongClickListener(app.remote.ui.MainLongClickListener(8, this))
        findViewById<View>(R.id.tvSubtitleHeader).setOnLongClickListener(app.remote.ui.MainLongClickListener(9, this))
        findViewById<View>(R.id.btnThemePicker).setOnLongClickListener(app.remote.ui.MainLongClickListener(10, this))
        findViewById<View>(R.id.btnUpcomingFeatures).setOnClickListener(app.remote.ui.ActionClickListener3(app.remote.ui.MainActionLambda(this), 0))
        findViewById<View>(R.id.btnUpcomingClose).setOnClickListener(app.remote.ui.RemoteMenuClickListener(this, 13))
        findViewById<View>(R.id.btnUpcomingAirMouse).setOnClickListener(app.remote.ui.RemoteMenuClickListener(this, 14))
        findViewById<View>(R.id.btnDeckReset).setOnClickListener(app.remote.ui.MainClickListener(this, 20))
        findViewById<View>(R.id.btnDeckSave).setOnClickListener(app.remote.ui.MainClickListener(this, 21))
        findViewById<View>(R.id.btnDeckCancel).setOnClickListener(app.remote.ui.MainClickListener(this, 22))
        floatingDeckAdapter = app.remote.adapter.PanelAdapter(
            emptyList(), app.remote.ui.MainActionHandler(this, 0), app.remote.ui.MainActionHandler(this, 1),
        )
        deckTouchHelper = androidx.recyclerview.widget.ItemTouchHelper(dragCallback(floatingDeckAdapter))
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvDeckSections).let {
            it.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
            it.adapter = floatingDeckAdapter
            deckTouchHelper.attachToRecyclerView(it)
        }
        // After every part has bound its views, so each section is in place.
        scrollMainContent.post { reorderMainSections() }

        // The launcher shows the apps cached from the last start until the TV answers.
        installedApps = ArrayList(store.getCachedInstalledApps())
        refreshAppLaunchers()
    }

    /** Drag to reorder for a PanelAdapter's rows; the rows start a drag from their handle only. */
    private fun dragCallback(adapter: app.remote.adapter.PanelAdapter<*>) =
        object : androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback(
            androidx.recyclerview.widget.ItemTouchHelper.UP or androidx.recyclerview.widget.ItemTouchHelper.DOWN, 0,
        ) {
            override fun onMove(
                recyclerView: androidx.recyclerview.widget.RecyclerView,
                from: androidx.recyclerview.widget.RecyclerView.ViewHolder,
                to: androidx.recyclerview.widget.RecyclerView.ViewHolder,
            ): Boolean {
                adapter.moveItem(from.bindingAdapterPosition, to.bindingAdapterPosition)
                return true
            }

            override fun onSwiped(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, direction: Int) = Unit

            override fun isLongPressDragEnabled() = false
        }

    private fun <T> markSelected(buttons: Map<T, Button>, selected: T?) {
        for ((key, button) in buttons) markOn(button, key == selected)
    }

    private fun markOn(button: Button, on: Boolean) {
        button.isSelected = on
        button.setTextColor(if (on) ColorResolver.accentColor(this) else getColor(R.color.text_primary))
    }

    /** The saved app order (AuthStore custom_app_order) first, the rest by label. */
    private fun orderedApps(): List<com.selmelin.remote.model.TvAppItem> {
        val order = remoteApp.authStore.getCustomAppOrder()
        val byLabel = installedApps.sortedWith(app.sort.BaseComparator(7))
        return byLabel.sortedBy { order.indexOf(it.packageName).let { i -> if (i < 0) Int.MAX_VALUE else i } }
    }

    /** Rebuilds the launcher grid: one tile per TV app in the user's order; a tap launches it (ClickDispatcher 2). */
    fun refreshAppLaunchers() {
        val store = remoteApp.authStore
        val apps = orderedApps()
        val blocked = if (store.isChildRemote) store.getCachedBlockedApps() else emptySet()
        gridAppLaunchers.removeAllViews()
        tvAppsEmpty.visibility = if (apps.isEmpty()) View.VISIBLE else View.GONE
        tvAppsEmpty.text = if (appsDirty) "The TV reported no apps" else "Loading the TV's apps…"
        val iconLoader = app.remote.ui.MainActionHandler(this, 5)
        for (tvApp in apps) {
            val tile = layoutInflater.inflate(R.layout.item_launch_app, gridAppLaunchers, false)
            tile.findViewById<TextView>(R.id.tv_app_label).text = if (tvApp.packageName in blocked) "🔒 ${tvApp.label}" else tvApp.label
            (iconLoader(tvApp) as? android.graphics.Bitmap)?.let { tile.findViewById<ImageView>(R.id.iv_app_icon).setImageBitmap(it) }
            tile.setOnClickListener(app.remote.ui.ClickDispatcher(2, this, tvApp))
            tile.setOnLongClickListener(app.remote.ui.MainLongClickListener(13, this))
            tile.contentDescription = tvApp.label
            val params = android.widget.GridLayout.LayoutParams(
                android.widget.GridLayout.spec(android.widget.GridLayout.UNDEFINED),
                android.widget.GridLayout.spec(android.widget.GridLayout.UNDEFINED, 1f),
            )
            params.width = 0
            gridAppLaunchers.addView(tile, params)
        }
    }

    /** The app's icon: the TV sends it as Base64 image bytes; null when it has none or it does not decode. */
    fun getAppIcon(tvApp: com.selmelin.remote.model.TvAppItem): android.graphics.Bitmap? {
        val icon = tvApp.icon ?: return null
        val key = tvApp.packageName + ":" + icon.hashCode()
        if (key !in appIcons) {
            appIcons[key] = try {
                val bytes = android.util.Base64.decode(icon.substringAfter("base64,"), android.util.Base64.DEFAULT)
                android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            } catch (e: IllegalArgumentException) {
                null
            }
        }
        return appIcons[key]
    }

    /** The app order dialog (dialog_rearrange_apps): drag rows, reset to A-Z (ClickActionListener 1), save (2). */
    fun showAppOrderDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_rearrange_apps, null)
        val dialog = com.google.android.material.dialog.MaterialAlertDialogBuilder(this).setView(view).create()
        lateinit var touchHelper: androidx.recyclerview.widget.ItemTouchHelper
        val adapter = app.remote.adapter.PanelAdapter<com.selmelin.remote.model.TvAppItem>(
            orderedApps(), { holder -> touchHelper.startDrag(holder) }, app.remote.ui.MainActionHandler(this, 5),
        )
        touchHelper = androidx.recyclerview.widget.ItemTouchHelper(dragCallback(adapter))
        view.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rearrange_apps).let {
            it.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
            it.adapter = adapter
            touchHelper.attachToRecyclerView(it)
        }
        view.findViewById<View>(R.id.btn_delete).setOnClickListener(app.remote.ui.ClickActionListener(this, ArrayList(installedApps), adapter, 1))
        view.findViewById<View>(R.id.btn_confirm).setOnClickListener(app.remote.ui.ClickActionListener(this, adapter, dialog, 2))
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /** A plain control action straight to the TV's server (picture settings, stock launcher). */
    fun sendBasicControl(command: String) {
        lifecycleScope.launch {
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { remoteApp.apiClient.sendRemoteAction(command, null) }
                .onFailure { android.widget.Toast.makeText(this@MainActivity, "TV did not take $command: ${it.message}", android.widget.Toast.LENGTH_SHORT).show() }
        }
    }

    /** Launches an app on the TV by package (the emergency hold on HOME passes STOCK_LAUNCHER). */
    fun launchApp(packageName: String) {
        sendRemoteKey("LAUNCH_APP", mapOf("package" to packageName, "app" to packageName))
    }

    /** Before the emergency stock-launcher launch: a heavy haptic, and the quick actions leave the streaming app. */
    fun prepareEmergencyLaunch() {
        playHaptic(FeedbackType.HEAVY_CLICK)
        adapterHolder = StreamingService.DEFAULT
        updateActionsForPlatform(StreamingService.DEFAULT, "Stock launcher")
    }

    /** The TV inputs dialog (dialog_tv_inputs_remote): one row per input (TvInputListRenderer), or the TV's own menu. */
    fun showTvInputsDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_tv_inputs_remote, null)
        val dialog = com.google.android.material.dialog.MaterialAlertDialogBuilder(this).setView(view).create()
        val repository = inputRepository
        view.findViewById<View>(R.id.tv_inputs_close).setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(R.id.tv_inputs_open_menu).setOnClickListener(app.remote.ui.ClickDispatcher(13, dialog, repository))
        dialog.show()
        repository.scope.launch {
            app.tvinput.LoadInputsCoroutine(
                repository, view.findViewById(R.id.tv_inputs_progress), view.findViewById(R.id.tv_inputs_list), dialog,
            ).execute()
        }
    }

    /** Reads the TV's status once (after a toggle) and applies it: MainActivity.applyStatus, then this part's views. */
    fun refreshStatus() {
        lifecycleScope.launch {
            kotlinx.coroutines.delay(300L)
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { remoteApp.apiClient.loadServerInfo() }
                .onSuccess {
                    applyStatus(this@MainActivity, it)
                    showAppsStatus(it)
                }
        }
    }

    /** The TV's state of the quick actions and subtitles on this part's buttons. */
    private fun showAppsStatus(status: TvStatus) {
        quickActionButtons[17]?.let { markOn(it, status.isAdSkipActive) }
        quickActionButtons[20]?.let { markOn(it, status.autoAdSkipMinutes != null) }
        quickActionButtons[25]?.let { markOn(it, status.isFastForwardAdsActive) }
        quickActionButtons[27]?.let { markOn(it, status.isAdMutingEnabled) }
        quickActionButtons[28]?.let { markOn(it, status.isSponsorBlockEnabled) }
        quickActionButtons[26]?.let { markOn(it, status.isHide4kLogoEnabled) }
        quickActionButtons[19]?.let { markOn(it, status.isEndTimeEnabled) }
        isDebug = status.isSubtitlesEnabled
        setSubtitlesEnabled(isDebug)
        if (status.subtitleFontScale in subtitleSizeButtons.keys) updateSubtitleSize(status.subtitleFontScale)
    }

    /** The quick actions of the launched app's platform (all of them while "show all" is on), titled with its label. */
    fun updateActionsForPlatform(platform: StreamingService, label: String) {
        currentSource = label
        tvQuickActionsTitle.text = if (label.isBlank()) "⚡ Quick actions" else "⚡ Quick actions · $label"
        val shown = if (actionsExpanded) quickActionButtons.keys else PLATFORM_ACTIONS[platform].orEmpty()
        for ((kind, button) in quickActionButtons) button.visibility = if (kind in shown) View.VISIBLE else View.GONE
        layoutAutoPlayIntervals.visibility = if (20 in shown) View.VISIBLE else View.GONE
    }

    fun updateShowAllButton() {
        btnShowAllActions.text = if (actionsExpanded) "Show fewer" else "Show all"
        markOn(btnShowAllActions, actionsExpanded)
    }

    /** Picks the auto ad-skip interval (kept in AuthStore); the next AUTO_AD_SKIP carries it. */
    fun setAutoPlayInterval(minutes: Int) {
        performClickFeedback()
        autoPlayMinutes = minutes
        remoteApp.authStore.setAutoPlayMinutes(minutes)
        markSelected(autoPlayButtons, minutes)
        android.widget.Toast.makeText(this, "Auto ad-skip interval: $minutes min", android.widget.Toast.LENGTH_SHORT).show()
    }

    /** The "show all streams" row of the stream picker: marks it chosen among its siblings. */
    fun updateStreamSelection(selected: View, label: TextView, pluginId: Any?) {
        (selected.parent as? android.view.ViewGroup)?.let { row ->
            for (i in 0 until row.childCount) row.getChildAt(i).isSelected = false
        }
        selected.isSelected = true
        label.setTextColor(if (pluginId == null) ColorResolver.accentColor(this) else getColor(R.color.text_primary))
    }

    /** Asks the TV to show the streams of every source (SELECT_PLUGIN_OVERLAY with no plugin). */
    suspend fun showAllActiveMediaStreams() {
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { remoteApp.apiClient.selectPluginOverlay(null, null) }
            .onFailure { android.widget.Toast.makeText(this, "Could not show all streams: ${it.message}", android.widget.Toast.LENGTH_SHORT).show() }
    }

    fun setSubtitlesEnabled(enabled: Boolean) {
        btnSubtitleToggle.text = if (enabled) "Subtitles: on" else "Subtitles: off"
        markOn(btnSubtitleToggle, enabled)
    }

    /** Folds the subtitle section (kept in AuthStore). */
    fun setSubtitleMinimized(minimized: Boolean) {
        layoutSubtitleContent.visibility = if (minimized) View.GONE else View.VISIBLE
        btnSubtitleMinimize.text = if (minimized) "▼" else "▲"
        remoteApp.authStore.setSubtitleSectionMinimized(minimized)
    }

    fun updateSubtitleStyle(style: String) = markSelected(subtitleStyleButtons, style)

    fun updateSubtitleBrightness(percent: Int) = markSelected(subtitleBrightnessButtons, percent)

    fun updateSubtitleSize(scale: Float) = markSelected(subtitleSizeButtons, scale)

    /** The theme picker (dialog_remote_theme): one row per theme; a tap applies it (ThemeApplyClickListener). */
    fun showThemePicker() {
        val view = layoutInflater.inflate(R.layout.dialog_remote_theme, null)
        val dialog = com.google.android.material.dialog.MaterialAlertDialogBuilder(this).setView(view).create()
        val presets = view.findViewById<android.widget.LinearLayout>(R.id.theme_presets)
        val selected = remoteApp.authStore.selectedTheme
        for (theme in ColorResolver.entries) {
            val row = layoutInflater.inflate(R.layout.item_theme_option, presets, false)
            row.findViewById<TextView>(R.id.tv_title).text = if (theme.id == selected) "${theme.label}  ✓" else theme.label
            row.findViewById<TextView>(R.id.tv_subtitle).text = theme.description
            row.findViewById<TextView>(R.id.tv_name).text = when {
                !theme.isPremium -> "Free"
                hasProAccess() -> "Pro"
                else -> "🔒 Pro"
            }
            row.findViewById<View>(R.id.view_bg).setBackgroundColor(getColor(theme.backgroundColorRes))
            row.findViewById<View>(R.id.view_card).setBackgroundColor(getColor(theme.cardColorRes))
            row.findViewById<View>(R.id.view_header).setBackgroundColor(getColor(theme.accentColorRes))
            row.findViewById<View>(R.id.view_title).setBackgroundColor(getColor(theme.textColorRes))
            row.setOnClickListener(app.remote.ui.ThemeApplyClickListener(this, theme, theme.isPremium, dialog))
            presets.addView(row)
        }
        view.findViewById<View>(R.id.theme_cancel).setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(R.id.btn_apply).visibility = View.GONE
        dialog.show()
    }

    /** The deck layout editor: the sections in the saved order, hidden ones marked; replaces the main content. */
    fun openDeckReorder() {
        val store = remoteApp.authStore
        val order = store.getCustomSectionOrder()
        val hidden = store.getHiddenSectionIds()
        val items = getDeckPanelItems().sortedBy { order.indexOf(it.id).let { i -> if (i < 0) Int.MAX_VALUE else i } }
        for (item in items) item.isHidden = item.id in hidden
        floatingDeckAdapter.setItems(items)
        refreshDeckPanel()
        scrollMainContent.visibility = View.GONE
        layoutDeckReorderContainer.alpha = 0f
        layoutDeckReorderContainer.visibility = View.VISIBLE
        layoutDeckReorderContainer.animate().alpha(1f).setDuration(150L).start()
    }

    /** Closes the deck editor; [apply] (after Save) rearranges the main sections (ViewActionRunnable 0). */
    fun setDeckReorderVisible(apply: Boolean) {
        layoutDeckReorderContainer.animate().alpha(0f).setDuration(150L)
            .withEndAction(app.remote.ui.ViewActionRunnable(this, apply, 0)).start()
    }

    /** The editor's summary after a section is shown or hidden. */
    fun refreshDeckPanel() {
        val items = floatingDeckAdapter.items
        tvDeckSummary.text = "${items.count { !it.isHidden }} of ${items.size} sections shown · drag ≡ or ↑ ↓ to reorder, tap to hide"
    }

    /** The deck's sections that are on this screen, as RemoteDeckSection (id, title, its row of the scroll content). */
    private fun deckSections(content: android.view.ViewGroup): List<app.remote.ui.RemoteDeckSection> =
        getDeckPanelItems().mapNotNull { item ->
            val anchorId = resources.getIdentifier(DECK_ANCHORS[item.id], "id", packageName)
            var view: View? = if (anchorId == 0) null else findViewById(anchorId)
            while (view != null && view.parent !== content) view = view.parent as? View
            (view as? android.widget.LinearLayout)?.let { app.remote.ui.RemoteDeckSection(item.id, item.title, item.description, it) }
        }

    /** Puts the main screen's sections in the saved order and hides the hidden ones (AuthStore). */
    fun reorderMainSections() {
        val content = (scrollMainContent as android.view.ViewGroup).getChildAt(0) as? android.view.ViewGroup ?: return
        val sections = deckSections(content).distinctBy { it.view }
        val store = remoteApp.authStore
        val order = store.getCustomSectionOrder()
        val hidden = store.getHiddenSectionIds()
        val slots = sections.map { content.indexOfChild(it.view) }.sorted()
        val ordered = sections.sortedBy { order.indexOf(it.id).let { i -> if (i < 0) Int.MAX_VALUE else i } }
        for (section in sections) content.removeView(section.view)
        for ((slot, section) in slots.zip(ordered)) {
            content.addView(section.view, slot)
            if (section.id in hidden) {
                section.view.visibility = View.GONE
                deckHiddenSections.add(section.id)
            } else if (deckHiddenSections.remove(section.id)) {
                section.view.visibility = View.VISIBLE
            }
        }
    }

    /** The upcoming-features panel in place of the main content (MainActionLambda). */
    fun showUpcomingFeatures() {
        performClickFeedback()
        scrollMainContent.visibility = View.GONE
        layoutUpcomingFeaturesContainer.alpha = 0f
        layoutUpcomingFeaturesContainer.visibility = View.VISIBLE
        layoutUpcomingFeaturesContainer.animate().alpha(1f).setDuration(150L).start()
    }

    /** Back from the upcoming-features panel (MainUiTask 1 shows the main content again). */
    fun hideUpcomingFeatures() {
        layoutUpcomingFeaturesContainer.animate().alpha(0f).setDuration(150L)
            .withEndAction(app.remote.ui.MainUiTask(this, 1)).start()
    }
    // endregion apps

    // region audio: TV audio on the phone, media hub
    lateinit var btnVolUp: Button
    lateinit var btnVolDown: Button
    lateinit var tvTvAudioVolume: TextView
    lateinit var seekTvAudioVolume: android.widget.SeekBar
    lateinit var btnTvAudioVolumeReset: Button
    lateinit var btnPhoneVolUp: Button
    lateinit var btnPhoneVolDown: Button
    lateinit var tvPhoneVolume: TextView
    lateinit var seekPhoneVolume: android.widget.SeekBar
    lateinit var btnPhoneVolumeMax: Button
    lateinit var layoutAudioRoutingHeader: View
    lateinit var btnAudioRoutingMinimize: Button
    lateinit var layoutAudioRoutingContent: View
    lateinit var tvAudioStreamTelemetry: TextView
    lateinit var btnTvAudioStream: Button
    lateinit var btnMuteTvSpeakers: Button
    lateinit var btnAudioModeMix: Button
    lateinit var btnAudioModeDuck: Button
    lateinit var btnAudioModeFocus: Button
    lateinit var tvAudioModeDescription: TextView
    lateinit var btnLipSyncMinus: Button
    lateinit var btnLipSyncPlus: Button
    lateinit var btnLipSyncReset: Button
    lateinit var tvLipSyncOffset: TextView
    lateinit var layoutSpatialSurroundRow: View
    lateinit var switchSpatialSurround: androidx.appcompat.widget.SwitchCompat
    lateinit var btnSurroundCinema: Button
    lateinit var btnSurroundDialogue: Button
    lateinit var btnSurroundStereo: Button
    lateinit var tvSpatialStatus: TextView
    lateinit var tvHeadphoneStatus: TextView
    lateinit var tvMediaHubStatus: TextView
    lateinit var tvMediaHubFolder: TextView
    lateinit var btnPickMediaFolder: Button
    lateinit var btnToggleMediaHub: Button

    /** The media hub's folder picker (OpenDocumentTree); ActivityResultHandler 2 stores the pick. */
    lateinit var pickFolderLauncher: androidx.activity.result.ActivityResultLauncher<android.net.Uri?>

    /** Binds this part's views (layout main_audio) and listeners, and follows the router's and the hub's flows. */
    private fun setupAudio() {
        btnVolUp = findViewById(R.id.btnTvAudioVolumeUp)
        btnVolDown = findViewById(R.id.btnTvAudioVolumeDown)
        tvTvAudioVolume = findViewById(R.id.tvTvAudioVolume)
        seekTvAudioVolume = findViewById(R.id.seekTvAudioVolume)
        btnTvAudioVolumeReset = findViewById(R.id.btnTvAudioVolumeReset)
        btnPhoneVolUp = findViewById(R.id.btnPhoneVolUp)
        btnPhoneVolDown = findViewById(R.id.btnPhoneVolDown)
        tvPhoneVolume = findViewById(R.id.tvPhoneVolume)
        seekPhoneVolume = findViewById(R.id.seekPhoneVolume)
        btnPhoneVolumeMax = findViewById(R.id.btnPhoneVolumeMax)
        layoutAudioRoutingHeader = findViewById(R.id.layoutAudioRoutingHeader)
        btnAudioRoutingMinimize = findViewById(R.id.btnAudioRoutingMinimize)
        layoutAudioRoutingContent = findViewById(R.id.layoutAudioRoutingContent)
        tvAudioStreamTelemetry = findViewById(R.id.tvAudioStreamTelemetry)
        btnTvAudioStream = findViewById(R.id.btnTvAudioStream)
        btnMuteTvSpeakers = findViewById(R.id.btnMuteTvSpeakers)
        btnAudioModeMix = findViewById(R.id.btnAudioModeMix)
        btnAudioModeDuck = findViewById(R.id.btnAudioModeDuck)
        btnAudioModeFocus = findViewById(R.id.btnAudioModeFocus)
        tvAudioModeDescription = findViewById(R.id.tvAudioModeDescription)
        btnLipSyncMinus = findViewById(R.id.btnLipSyncMinus)
        btnLipSyncPlus = findViewById(R.id.btnLipSyncPlus)
        btnLipSyncReset = findViewById(R.id.btnLipSyncReset)
        tvLipSyncOffset = findViewById(R.id.tvLipSyncOffset)
        layoutSpatialSurroundRow = findViewById(R.id.layoutSpatialSurroundRow)
        switchSpatialSurround = findViewById(R.id.switchSpatialSurround)
        btnSurroundCinema = findViewById(R.id.btnSurroundCinema)
        btnSurroundDialogue = findViewById(R.id.btnSurroundDialogue)
        btnSurroundStereo = findViewById(R.id.btnSurroundStereo)
        tvSpatialStatus = findViewById(R.id.tvSpatialStatus)
        tvHeadphoneStatus = findViewById(R.id.tvHeadphoneStatus)
        tvMediaHubStatus = findViewById(R.id.tvMediaHubStatus)
        tvMediaHubFolder = findViewById(R.id.tvMediaHubFolder)
        btnPickMediaFolder = findViewById(R.id.btnPickMediaFolder)
        btnToggleMediaHub = findViewById(R.id.btnToggleMediaHub)

        val folderPicked = app.remote.ui.ActivityResultHandler(this, 2)
        pickFolderLauncher = registerForActivityResult(
            androidx.activity.result.contract.ActivityResultContracts.OpenDocumentTree(),
        ) { uri -> folderPicked.onActivityResult(uri) }

        // Volume: 14/15 TV stream -/+, 16/17 phone -/+; the presets and sliders set a value.
        btnVolDown.setOnClickListener(app.remote.ui.MainClickListener(this, 14))
        btnVolUp.setOnClickListener(app.remote.ui.MainClickListener(this, 15))
        btnPhoneVolDown.setOnClickListener(app.remote.ui.MainClickListener(this, 16))
        btnPhoneVolUp.setOnClickListener(app.remote.ui.MainClickListener(this, 17))
        btnTvAudioVolumeReset.setOnClickListener(app.remote.ui.AudioRouteClickListener(this, 100, 1))
        btnPhoneVolumeMax.setOnClickListener(app.remote.ui.AudioRouteClickListener(this, 100, 2))
        seekTvAudioVolume.setOnSeekBarChangeListener(app.remote.ui.MediaSeekBarListener(this, 1))
        seekPhoneVolume.setOnSeekBarChangeListener(app.remote.ui.MediaSeekBarListener(this, 0))

        // Audio routing: 4/11 minimise, 5-7 mixing mode, 8/9 lip-sync, 12 stream, 13 mute TV speakers.
        layoutAudioRoutingHeader.setOnClickListener(app.remote.ui.MainClickListener(this, 4))
        btnAudioRoutingMinimize.setOnClickListener(app.remote.ui.MainClickListener(this, 11))
        btnAudioModeMix.setOnClickListener(app.remote.ui.MainClickListener(this, 5))
        btnAudioModeDuck.setOnClickListener(app.remote.ui.MainClickListener(this, 6))
        btnAudioModeFocus.setOnClickListener(app.remote.ui.MainClickListener(this, 7))
        btnLipSyncMinus.setOnClickListener(app.remote.ui.MainClickListener(this, 8))
        btnLipSyncPlus.setOnClickListener(app.remote.ui.MainClickListener(this, 9))
        btnLipSyncReset.setOnClickListener(app.remote.ui.AudioRouteClickListener(this, 0, 0))
        btnTvAudioStream.setOnClickListener(app.remote.ui.MainClickListener(this, 12))
        btnMuteTvSpeakers.setOnClickListener(app.remote.ui.MainClickListener(this, 13))
        // The row toggles the switch (ClickDispatcher 0); the switch's change is the surround toggle (10).
        layoutSpatialSurroundRow.setOnClickListener(app.remote.ui.ClickDispatcher(0, this, switchSpatialSurround))
        val surroundToggle = app.remote.ui.MainClickListener(this, 10)
        switchSpatialSurround.setOnCheckedChangeListener { view, checked ->
            if (checked != mobileAudioRouter.spatialEffects.enabledState.value) surroundToggle.onClick(view)
        }
        btnSurroundCinema.setOnClickListener(app.remote.ui.ClickDispatcher(1, this, app.audio.AudioRouteState.CINEMA_3D))
        btnSurroundDialogue.setOnClickListener(app.remote.ui.ClickDispatcher(1, this, app.audio.AudioRouteState.DIALOGUE_3D))
        btnSurroundStereo.setOnClickListener(app.remote.ui.ClickDispatcher(1, this, app.audio.AudioRouteState.STEREO))

        // Media hub: 18 picks the folder, 19 starts or stops the hub.
        btnPickMediaFolder.setOnClickListener(app.remote.ui.MainClickListener(this, 18))
        btnToggleMediaHub.setOnClickListener(app.remote.ui.MainClickListener(this, 19))

        val router = mobileAudioRouter
        setAudioRoutingMinimized(remoteApp.authStore.isAudioRoutingSectionMinimized())
        updateAudioModeUi(router.mixingModeState.value)
        updateMuteStatus(router.muteTvFlow.value)
        refreshAudioStreamUi()

        // The router outlives no screen: when this one goes, a running stream is stopped and the TV told.
        lifecycle.addObserver(object : androidx.lifecycle.DefaultLifecycleObserver {
            override fun onDestroy(owner: androidx.lifecycle.LifecycleOwner) {
                if (router.streamingState.value) router.scope.launch { router.stopTvAudioStream(null, null) }
            }
        })

        lifecycleScope.launch { router.phoneVolumeFlow.collect(app.remote.ui.MainActivityCollector(this@MainActivity, 0)) }
        lifecycleScope.launch { app.remote.ui.AudioRouteCollector2(this@MainActivity) }
        lifecycleScope.launch { router.tvVolumeFlow.collect(app.remote.ui.MainActivityCollector(this@MainActivity, 2)) }
        lifecycleScope.launch { router.spatialEffects.enabledFlow.collect(app.remote.ui.MainActivityCollector(this@MainActivity, 3)) }
        lifecycleScope.launch { router.spatialEffects.modeFlow.collect(app.remote.ui.MainActivityCollector(this@MainActivity, 4)) }
        lifecycleScope.launch { router.routeMonitor.state.collect(app.remote.ui.MainActivityCollector(this@MainActivity, 5)) }
        lifecycleScope.launch { app.remote.ui.AudioRouteStateCollector(this@MainActivity) }
        lifecycleScope.launch { app.remote.ui.AudioRouterCollector(this@MainActivity) }
        lifecycleScope.launch { router.streamingState.collect { refreshAudioStreamUi() } }
        lifecycleScope.launch {
            com.selmelin.remote.hub.MediaHubService.streamingStateFlow.collect(app.remote.ui.MainActivityCollector(this@MainActivity, 6))
        }
        lifecycleScope.launch {
            com.selmelin.remote.hub.MediaHubService.mediaItemsState.collect(app.remote.ui.MainActivityCollector(this@MainActivity, 7))
        }
    }

    /** Shows the TV stream's volume (0..150 %) on its label and slider. */
    fun updateTvAudioVolumeDisplay(volume: Int) {
        tvTvAudioVolume.text = "$volume%"
        if (seekTvAudioVolume.progress != volume) seekTvAudioVolume.progress = volume
    }

    /** The router's TV-stream volume changed. */
    fun updateTvVolume(volume: Int) = updateTvAudioVolumeDisplay(volume)

    /** Shows the phone's media volume (0..100 %), also when the volume keys change it. */
    fun updatePhoneVolume(volume: Int) {
        tvPhoneVolume.text = "$volume%"
        if (seekPhoneVolume.progress != volume) seekPhoneVolume.progress = volume
    }

    /** Folds or unfolds the audio routing section and remembers it. */
    fun setAudioRoutingMinimized(minimized: Boolean) {
        layoutAudioRoutingContent.visibility = if (minimized) View.GONE else View.VISIBLE
        btnAudioRoutingMinimize.text = if (minimized) "▸" else "▾"
        remoteApp.authStore.setAudioRoutingSectionMinimized(minimized)
    }

    /** Marks the chosen mixing mode and says what it does. */
    fun updateAudioModeUi(mode: app.audio.AudioMixingMode) {
        for ((button, buttonMode) in listOf(
            btnAudioModeMix to app.audio.AudioMixingMode.MIX_BOTH,
            btnAudioModeDuck to app.audio.AudioMixingMode.AUTO_DUCK,
            btnAudioModeFocus to app.audio.AudioMixingMode.FOCUS_TV,
        )) {
            button.isSelected = buttonMode == mode
            button.setBackgroundResource(if (buttonMode == mode) R.drawable.bg_mode_active else R.drawable.bg_mode_idle)
        }
        tvAudioModeDescription.text = when (mode) {
            app.audio.AudioMixingMode.MIX_BOTH -> "TV audio plays alongside other phone audio."
            app.audio.AudioMixingMode.AUTO_DUCK -> "TV audio gets quieter while another app speaks briefly."
            app.audio.AudioMixingMode.FOCUS_TV -> "TV audio takes the phone's audio focus."
        }
    }

    /** Shows the lip-sync offset set from a button. */
    fun updateLipSyncOffset(offsetMs: Int) = updateOffsetUiSync(offsetMs)

    /** Shows the router's lip-sync offset: positive plays the TV audio later. */
    fun updateOffsetUiSync(offsetMs: Int) {
        tvLipSyncOffset.text = if (offsetMs > 0) "+$offsetMs ms" else "$offsetMs ms"
    }

    /** The spatial engine's status line. */
    fun updateSpatialUiSync(status: String) {
        tvSpatialStatus.text = status
    }

    /** Shows surround on or off and marks its mode. */
    fun updateSurroundUi(enabled: Boolean, mode: app.audio.AudioRouteState) {
        if (switchSpatialSurround.isChecked != enabled) switchSpatialSurround.isChecked = enabled
        for ((button, buttonMode) in listOf(
            btnSurroundCinema to app.audio.AudioRouteState.CINEMA_3D,
            btnSurroundDialogue to app.audio.AudioRouteState.DIALOGUE_3D,
            btnSurroundStereo to app.audio.AudioRouteState.STEREO,
        )) {
            val active = enabled && buttonMode == mode
            button.isSelected = active
            button.setBackgroundResource(if (active) R.drawable.bg_mode_active else R.drawable.bg_mode_idle)
        }
    }

    /** Which output the phone plays on; headphones switch surround on (the router's headphone monitor). */
    fun updateSurroundStatus(state: app.audio.HeadphoneState) {
        tvHeadphoneStatus.text = if (state.isConnected) "🎧 " + state.deviceName else "🔈 " + state.deviceName
    }

    /** Whether the TV's own speakers are muted while its audio plays on the phone. */
    fun updateMuteStatus(muted: Boolean) {
        btnMuteTvSpeakers.text = if (muted) "🔇 Mute TV speakers: On" else "🔈 Mute TV speakers: Off"
    }

    /** The stream button follows the router's streaming state (start, stop, or a stream that ended). */
    fun refreshAudioStreamUi() {
        val streaming = mobileAudioRouter.streamingState.value
        btnTvAudioStream.text = if (streaming) "■ Stop TV Audio" else "▶ Start TV Audio"
    }

    /** A start or stop of TV audio failed: says why. */
    fun sendProtectedCommand(error: String) {
        app.remote.ui.MainActionHandler(this, 3).invoke(error)
        refreshAudioStreamUi()
    }

    /** The hub's state, its picked folder and what it serves. */
    fun refreshMediaHubStatus() {
        val prefs = getSharedPreferences("selmelin_media_hub", MODE_PRIVATE)
        val streaming = com.selmelin.remote.hub.MediaHubService.streamingStateFlow.value
        val items = com.selmelin.remote.hub.MediaHubService.mediaItemsState.value
        tvMediaHubFolder.text = prefs.getString("selected_folder_name", null)?.let { "📂 $it" } ?: "No folder picked"
        tvMediaHubStatus.text = if (streaming) {
            val videos = items.count { it.isVideo }
            val port = prefs.getInt("server_port", 8766)
            "● Serving $videos video(s), ${items.size - videos} image(s) at " +
                (app.utils.MediaHubUtils.getLocalIpAddress() ?: "127.0.0.1") + ":" + port
        } else {
            "○ Stopped"
        }
        btnToggleMediaHub.text = if (streaming) "■ Stop hub" else "▶ Start hub"
    }

    /** Tells the TV the hub is serving, with this phone's address. */
    suspend fun notifyTvMediaHubStarted() = app.remote.ui.runMediaHubStart(this)

    /** Tells the TV the hub stopped. */
    suspend fun notifyTvMediaHubStopped() = app.remote.ui.runMediaHubStop(this)
    // endregion audio

    // region parental: parental controls, DNS shield, standby audit
    lateinit var btnToggleDns: Button
    lateinit var switchStandbyReport: androidx.appcompat.widget.SwitchCompat
    lateinit var switchDisplayOnRadar: androidx.appcompat.widget.SwitchCompat

    /** The radar audit dialog while it is open; DismissListener(0) clears both. */
    var openDialog: android.app.Dialog? = null
    var isDialogOpen = false

    /** The TV's app list that the parental dialog loads (InstalledAppsLoader2): the launcher row's list. */
    val mutableInstalledApps: MutableList<com.selmelin.remote.model.TvAppItem> get() = installedApps

    /** Binds this part's views (layout main_parental) and listeners. */
    private fun setupParental() {
        btnToggleDns = findViewById(R.id.btnToggleDns)
        switchStandbyReport = findViewById(R.id.switchStandbyReport)
        switchDisplayOnRadar = findViewById(R.id.switchDisplayOnRadar)
        btnToggleDns.setOnClickListener(MainActivityClickListener(this, 18))
        btnToggleDns.setOnLongClickListener(MainLongClickListener(4, this))
        badgeDnsStatus.setOnLongClickListener(MainLongClickListener(5, this))
        findViewById<View>(R.id.btnScreenTimer).setOnClickListener(app.remote.ui.RemoteMenuClickListener(this, 8))
        findViewById<View>(R.id.btnStandbyAudit).setOnClickListener(app.remote.ui.MeshActionClickListener(this, 14))
        findViewById<View>(R.id.btnContinuousRadar).setOnClickListener(app.remote.ui.MeshActionClickListener(this, 15))
        setupSwitchListener(switchStandbyReport)
        setupCyberCursorSwitch(switchDisplayOnRadar)
        lifecycleScope.launch { app.remote.ui.syncRadarSwitches(this@MainActivity, switchStandbyReport, switchDisplayOnRadar) }
    }

    /** The standby radar switch: records what the TV does while it is off. */
    fun setupSwitchListener(standbySwitch: androidx.appcompat.widget.SwitchCompat) =
        bindRadarSwitch(standbySwitch) { app.remote.ui.sendStandbyRadar(remoteApp.apiClient, it) }

    /** The continuous radar switch: records while the display is on too. */
    fun setupCyberCursorSwitch(radarSwitch: androidx.appcompat.widget.SwitchCompat) =
        bindRadarSwitch(radarSwitch) { app.tv.remote.SetDisplayOnRadarRequest(remoteApp.apiClient, it)() }

    /** Sends a flipped switch to the TV and shows the state it reports (the old one on failure). */
    private fun bindRadarSwitch(switch: androidx.appcompat.widget.SwitchCompat, send: suspend (Boolean) -> Result<Boolean>) {
        switch.setOnCheckedChangeListener { view, checked ->
            performClickFeedback()
            lifecycleScope.launch {
                val result = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { send(checked) }
                result.exceptionOrNull()?.let { android.widget.Toast.makeText(this@MainActivity, "Failed: ${it.message}", android.widget.Toast.LENGTH_SHORT).show() }
                val state = result.getOrDefault(!checked)
                if (state != view.isChecked) {
                    switch.setOnCheckedChangeListener(null)
                    switch.isChecked = state
                    bindRadarSwitch(switch, send)
                }
            }
        }
    }

    /** After an unlock: (re)starts the status loop, whose job the 401 path cancels, if it is not running. */
    fun startAutoPlayJob() {
        if (autoPlayJob?.isActive == true) return
        autoPlayJob = lifecycleScope.launch { pollTvStatusLoop(this@MainActivity) }
    }

    /** Asks for the parental PIN and hands it to [onPin]. */
    fun showPinDialog(onPin: (String) -> Unit) {
        val input = android.widget.EditText(this)
        input.id = R.id.parentalPinInput
        input.inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
        input.hint = "Parental PIN"
        input.setTextColor(getColor(R.color.text_primary))
        input.setHintTextColor(getColor(R.color.text_secondary))
        val box = android.widget.FrameLayout(this)
        box.setPadding(50, 20, 50, 10)
        box.addView(input)
        com.google.android.material.dialog.MaterialAlertDialogBuilder(this)
            .setTitle("🔒 Parental PIN required")
            .setMessage("The TV asks for its parental PIN for this change.")
            .setView(box)
            .setPositiveButton("OK") { _, _ ->
                val pin = input.text.toString().trim()
                if (pin.isNotEmpty()) onPin(pin)
                else android.widget.Toast.makeText(this, "Enter the PIN", android.widget.Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * The parental dialog's "Unblock all": tries without a PIN first (the TV may not ask one);
     * while apps stay blocked it asks for the PIN and retries (PinEntryHandler kind 0).
     */
    suspend fun applyBlockedApps(blocked: Set<*>, appAdapter: Ref.ObjectRef<*>, statusText: TextView) {
        @Suppress("UNCHECKED_CAST")
        val apps = blocked as MutableSet<String>
        if (apps.isEmpty()) {
            android.widget.Toast.makeText(this, "No apps are blocked", android.widget.Toast.LENGTH_SHORT).show()
            return
        }
        @Suppress("UNCHECKED_CAST")
        val adapterRef = appAdapter as Ref.ObjectRef<app.remote.adapter.TvAppAdapter?>
        app.remote.ui.unblockAllApps(this, "", apps, adapterRef, statusText)
        if (apps.isNotEmpty()) showPinDialog(app.remote.ui.PinEntryHandler(this, apps, adapterRef, statusText))
    }

    /**
     * Parental controls (RemoteMenuClickListener 8, behind the "TV Parental Controls" gate): screen
     * timer, episode sleep, unlock, PIN, paired phones' roles and blocked apps, from the TV's
     * /api/parental/status. Every change reloads the dialog through the callback in loadParentalData.
     */
    fun showStreamPicker() {
        val view = layoutInflater.inflate(R.layout.dialog_parental_controls, null)
        val status = view.findViewById<TextView>(R.id.description_text)
        val progress = view.findViewById<View>(R.id.restrict_mode_progress)
        val pinButton = view.findViewById<Button>(R.id.save_button)
        val deviceRecycler = view.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.security_rv)
        val appRecycler = view.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.update_rv)
        val appBlockStatusText = view.findViewById<TextView>(R.id.update_status)
        val appEmptyText = view.findViewById<TextView>(R.id.update_status_text)
        val appsProgress = view.findViewById<android.widget.ProgressBar>(R.id.parentalAppsProgress)
        val blockedApps = remoteApp.authStore.getCachedBlockedApps().toMutableSet()
        val appAdapter = Ref.ObjectRef<app.remote.adapter.TvAppAdapter?>()
        val devices = ArrayList<com.selmelin.remote.model.PairedDeviceRoleInfo>()
        val pinSet = Ref.BooleanRef()
        val loadParentalData = Ref.ObjectRef<Any?>()
        deviceRecycler.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        deviceRecycler.adapter = app.remote.adapter.PairedDeviceAdapter(devices, app.remote.ui.RoleChangeHandler(this, loadParentalData))
        appRecycler.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        appBlockStatusText.text = "BLOCKED APPS (${blockedApps.size} ACTIVE)"
        loadParentalData.element = {
            progress.visibility = View.VISIBLE
            lifecycleScope.launch {
                val result = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                    app.tv.remote.FetchParentalStatusRequest(remoteApp.apiClient)()
                }
                progress.visibility = View.GONE
                result.onSuccess { s ->
                    pinSet.element = s.hasPin
                    pinButton.text = if (s.hasPin) "Change PIN" else "Set PIN"
                    status.text = parentalSummary(s)
                    devices.clear()
                    devices.addAll(s.devices)
                    deviceRecycler.adapter?.notifyDataSetChanged()
                    blockedApps.clear()
                    blockedApps.addAll(s.blockedApps)
                    appBlockStatusText.text = "BLOCKED APPS (${blockedApps.size} ACTIVE)"
                    appAdapter.element?.let { it.blockedApps = blockedApps; it.notifyDataSetChanged() }
                }.onFailure { status.text = "⚠️ Could not read the TV's parental status: ${it.message}" }
            }
            Unit
        }
        for ((id, kind) in PARENTAL_COMMANDS) view.findViewById<View>(id).setOnClickListener(app.remote.ui.CommandClickListener(this, loadParentalData, kind))
        view.findViewById<View>(R.id.btnParentalAddMinutes).setOnClickListener(
            app.remote.ui.ClickActionListener(this, view.findViewById<android.widget.EditText>(R.id.etParentalMinutes), loadParentalData, 3),
        )
        pinButton.setOnClickListener(app.remote.ui.ClickActionListener(this, pinSet, loadParentalData, 4))
        view.findViewById<View>(R.id.clear_all).setOnClickListener(
            app.remote.ui.ClickActionListener2(this, blockedApps, appAdapter, appBlockStatusText, 1),
        )
        val scroll = android.widget.ScrollView(this)
        scroll.addView(view)
        val dialog = com.google.android.material.dialog.MaterialAlertDialogBuilder(this).setView(scroll).create()
        view.findViewById<View>(R.id.cancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
        invokeWith(loadParentalData, true)
        lifecycleScope.launch {
            app.remote.ui.loadInstalledApps(this@MainActivity, appsProgress, appEmptyText, appRecycler, appAdapter, blockedApps, appBlockStatusText)
        }
    }

    private fun parentalSummary(s: com.selmelin.remote.model.ParentalStatus): String {
        val timer = when {
            s.isScreenTimeExpired -> "🔒 Screen time is up"
            s.screenTimerRemainingSeconds > 0 -> "⏳ ${formatTime(s.screenTimerRemainingSeconds * 1000)} left of ${s.screenTimerInitialMinutes} min"
            else -> "⏳ No screen timer"
        }
        val episodes = if (s.episodeSleepRemaining > 0) " · 😴 ${s.episodeSleepRemaining} episode(s) left" else ""
        val role = com.selmelin.remote.model.RemoteDeviceRole.INSTANCE.getDisplayName(s.deviceRole)
        return "This phone: $role · PIN ${if (s.hasPin) "set" else "not set"}\n$timer$episodes"
    }

    /** The DNS shield popup (long press on the shield toggle or badge): presets, a custom resolver and the TV's rule counts. */
    fun showDnsPopup(anchor: View) {
        val view = layoutInflater.inflate(R.layout.popup_dns_selector, null)
        val popup = PopupWindow(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val customSection = view.findViewById<View>(R.id.dns_custom_layout)
        val customIp = view.findViewById<android.widget.EditText>(R.id.dns_custom_ip)
        val statusView = view.findViewById<TextView>(R.id.dns_status)
        val s = tvStatus
        val activeId = s?.dnsPresetId
        val shield = when {
            s == null -> "🛡️ Shield: TV status not known yet"
            !s.isDnsActive -> "🛡️ Shield: OFF"
            else -> "🛡️ Shield: ON · ${s.dnsPresetName ?: activeId} ${s.dnsPresetPrimaryIp ?: ""}".trim()
        }
        statusView.text = shield
        customIp.setText(s?.customDnsIp.orEmpty())
        customSection.visibility = if (activeId == com.selmelin.remote.model.DnsPreset.CUSTOM.id) View.VISIBLE else View.GONE
        com.selmelin.remote.model.DnsPreset.ALL_PRESETS.forEachIndexed { i, preset ->
            val row = view.findViewById<View>(DNS_ROWS[i].first)
            view.findViewById<TextView>(DNS_ROWS[i].second).text = "${preset.name}  [${preset.tag}]\n${preset.description}"
            row.setBackgroundResource(if (preset.id == activeId) R.drawable.popup_item_active_bg else R.drawable.popup_item_inactive_bg)
            row.setOnClickListener(app.remote.ui.DnsPresetClickListener(this, preset, customSection, true, customIp, popup))
        }
        view.findViewById<View>(R.id.dns_apply_custom).setOnClickListener(app.remote.ui.ClickActionListener(this, customIp, popup, 6))
        view.findViewById<View>(R.id.dns_close).setOnClickListener { popup.dismiss() }
        popup.showAsDropDown(anchor)
        lifecycleScope.launch {
            remoteApp.apiClient.disconnectClient().onSuccess { rules ->
                statusView.text = "$shield\n🚫 ${rules.blocked.size} blocked · ✅ ${rules.allowed.size} allowed · ${rules.inbuilt.size} built-in rules"
            }
        }
    }

    /**
     * The standby (false) or continuous (true) radar audit: what the TV contacted, filtered by a
     * search word and by ALL / BLOCKED / ALLOWED / INBUILT, with allow/block per domain, a custom
     * rule, clearing and sharing. The continuous audit reloads every 3 s while open.
     */
    fun showRadarAuditDialog(continuous: Boolean) {
        if (isDialogOpen) return
        val view = layoutInflater.inflate(R.layout.dialog_standby_audit, null)
        val labelView = view.findViewById<TextView>(R.id.audit_stat_blocked)
        val panel = view.findViewById<View>(R.id.audit_summary)
        val stats = AUDIT_STATS.map { view.findViewById<TextView>(it) }
        val domainList = view.findViewById<android.widget.LinearLayout>(R.id.audit_domain_list)
        val domainCount = view.findViewById<TextView>(R.id.audit_domain_count)
        view.findViewById<TextView>(R.id.audit_title).text = if (continuous) "👁️ Continuous radar audit" else "🌙 Standby radar audit"
        view.findViewById<TextView>(R.id.audit_subtitle).text =
            if (continuous) "What the TV contacts while you watch" else "What the TV did while it looked off"
        val running = Ref.BooleanRef()
        val cachedRules = Ref.ObjectRef<Any?>()
        val lastReport = Ref.ObjectRef<Any?>()
        val currentFilter = Ref.ObjectRef<Any?>()
        currentFilter.element = "ALL"
        val currentDisplayItems = Ref.ObjectRef<Any?>()
        currentDisplayItems.element = emptyList<com.selmelin.remote.model.DisplayDomainItem>()
        val searchQuery = Ref.ObjectRef<Any?>()
        searchQuery.element = ""
        val loadDataImpl = Ref.ObjectRef<Any?>()
        val dialog = androidx.appcompat.app.AlertDialog.Builder(this).setView(view).create()
        loadDataImpl.element = { refreshAll: Boolean ->
            lifecycleScope.launch {
                app.remote.ui.StandbyReportLoader(
                    running, this@MainActivity, refreshAll, cachedRules, continuous, dialog, lastReport, currentFilter,
                    currentDisplayItems, labelView, panel, stats[0], stats[1], stats[2], stats[3], stats[4], stats[5], stats[6],
                    stats[7], domainList, domainCount, searchQuery, loadDataImpl,
                ).load()
                view.findViewById<TextView>(R.id.audit_status).text =
                    if (lastReport.element == null) "⚠️ The TV sent no report" else "Updated ${java.text.DateFormat.getTimeInstance().format(java.util.Date())}"
            }
            Unit
        }
        val filterButtons = AUDIT_FILTERS.map { view.findViewById<Button>(it) }
        @Suppress("UNCHECKED_CAST")
        val filterRef = currentFilter as Ref.ObjectRef<String>
        @Suppress("UNCHECKED_CAST")
        val queryRef = searchQuery as Ref.ObjectRef<String?>
        filterButtons.forEachIndexed { mode, button ->
            button.setOnClickListener(
                app.remote.ui.FilterClickListener(
                    this, filterRef, filterButtons[0], filterButtons[1], filterButtons[2], filterButtons[3], currentDisplayItems,
                    lastReport, cachedRules, domainList, domainCount, queryRef, continuous, loadDataImpl, mode,
                ),
            )
        }
        view.findViewById<android.widget.EditText>(R.id.audit_search).addTextChangedListener(
            app.remote.ui.SearchTextWatcher(domainList, domainCount, this, searchQuery, currentDisplayItems, currentFilter, cachedRules, loadDataImpl, continuous),
        )
        view.findViewById<View>(R.id.audit_add_rule).setOnClickListener(app.remote.ui.ClickActionListener(this, cachedRules, loadDataImpl, 7))
        view.findViewById<View>(R.id.audit_refresh).setOnClickListener { performClickFeedback(); invokeWith(loadDataImpl, true) }
        view.findViewById<View>(R.id.audit_clear).setOnClickListener {
            performClickFeedback()
            @Suppress("UNCHECKED_CAST")
            val reportRef = lastReport as Ref.ObjectRef<com.selmelin.remote.model.StandbyReportResponse?>
            lifecycleScope.launch {
                app.remote.ui.LogClearer(
                    this@MainActivity, continuous, reportRef, currentDisplayItems, labelView, panel, stats[0], stats[1], stats[2],
                    stats[3], stats[4], stats[5], stats[6], stats[7], domainList, domainCount, searchQuery, currentFilter, cachedRules,
                    loadDataImpl,
                ).clear()
            }
        }
        view.findViewById<View>(R.id.audit_share).setOnClickListener(app.remote.ui.ShareAuditClickListener(this, continuous, labelView))
        view.findViewById<View>(R.id.audit_close).setOnClickListener { dialog.dismiss() }
        val liveRadarJob = if (!continuous) null else lifecycleScope.launch {
            while (true) {
                kotlinx.coroutines.delay(3000L)
                invokeWith(loadDataImpl, false)
            }
        }
        dialog.setOnDismissListener {
            app.remote.ui.DismissListener(0, this).onDismiss(it)
            if (liveRadarJob != null) app.remote.ui.DismissListener(1, liveRadarJob).onDismiss(it)
        }
        isDialogOpen = true
        openDialog = dialog
        dialog.show()
        invokeWith(loadDataImpl, true)
    }
    // endregion parental

    // region mesh: home mesh, plugins
    lateinit var layoutMeshContent: View
    lateinit var tvMeshSectionArrow: TextView
    lateinit var tvMeshStatus: TextView
    lateinit var btnMeshModeOff: Button
    lateinit var btnMeshModeClient: Button
    lateinit var btnMeshModeServer: Button
    lateinit var layoutMeshServer: View
    lateinit var tvRemoteMeshServerId: TextView
    lateinit var tvRemoteMeshPairPin: TextView
    lateinit var tvRemoteMeshPinCountdown: TextView
    lateinit var btnGenerateMeshPin: Button
    lateinit var layoutMeshPending: View
    lateinit var tvMeshPendingDevice: TextView
    lateinit var chipPendingProfileOtt: TextView
    lateinit var chipPendingProfileFull: TextView
    lateinit var tvMeshPeersTitle: TextView
    lateinit var layoutMeshPeers: android.widget.LinearLayout
    lateinit var layoutMeshClient: View
    lateinit var tvMeshClientState: TextView
    lateinit var etRemoteMeshClientAddress: android.widget.EditText
    lateinit var etRemoteMeshClientPin: android.widget.EditText
    lateinit var btnRemoteMeshClientConnect: Button
    lateinit var btnRemoteMeshClientDisconnect: Button
    lateinit var btnTogglePluginSidebar: Button
    lateinit var tvPluginFilterChip: TextView

    /** The profile a pending mesh device is approved with: "OTT_ONLY" or "FULL_LAN" (its two chips). */
    var filterKey = "OTT_ONLY"

    /** The mesh state the TV reported last (status loop or a refresh); approve/deny act on its pending device. */
    var meshStatus: com.selmelin.remote.model.MeshStatus? = null
    private var meshPeersShown: List<com.selmelin.remote.model.MeshPeerInfo>? = null
    private var meshRefreshJob: Job? = null

    /** The stream-provider plugin picked in the selector (RemotePluginItem.id); null = all plugins. */
    var filterValue: String? = null

    /** The picked plugin's name, for the chip. */
    var filterLabel: String? = null

    /** The same value as [filterValue] under the name the selector's row listener uses. */
    var selectedPluginId: String?
        get() = filterValue
        set(value) {
            filterValue = value
        }

    /** Binds this part's views (layout main_mesh) and listeners. */
    private fun setupMesh() {
        layoutMeshContent = findViewById(R.id.layoutMeshContent)
        tvMeshSectionArrow = findViewById(R.id.tvMeshSectionArrow)
        tvMeshStatus = findViewById(R.id.tvMeshStatus)
        btnMeshModeOff = findViewById(R.id.btnMeshModeOff)
        btnMeshModeClient = findViewById(R.id.btnMeshModeClient)
        btnMeshModeServer = findViewById(R.id.btnMeshModeServer)
        layoutMeshServer = findViewById(R.id.layoutMeshServer)
        tvRemoteMeshServerId = findViewById(R.id.tvRemoteMeshServerId)
        tvRemoteMeshPairPin = findViewById(R.id.tvRemoteMeshPairPin)
        tvRemoteMeshPinCountdown = findViewById(R.id.tvRemoteMeshPinCountdown)
        btnGenerateMeshPin = findViewById(R.id.btnGenerateMeshPin)
        layoutMeshPending = findViewById(R.id.layoutMeshPending)
        tvMeshPendingDevice = findViewById(R.id.tvMeshPendingDevice)
        chipPendingProfileOtt = findViewById(R.id.chipPendingProfileOtt)
        chipPendingProfileFull = findViewById(R.id.chipPendingProfileFull)
        tvMeshPeersTitle = findViewById(R.id.tvMeshPeersTitle)
        layoutMeshPeers = findViewById(R.id.layoutMeshPeers)
        layoutMeshClient = findViewById(R.id.layoutMeshClient)
        tvMeshClientState = findViewById(R.id.tvMeshClientState)
        etRemoteMeshClientAddress = findViewById(R.id.etRemoteMeshClientAddress)
        etRemoteMeshClientPin = findViewById(R.id.etRemoteMeshClientPin)
        btnRemoteMeshClientConnect = findViewById(R.id.btnRemoteMeshClientConnect)
        btnRemoteMeshClientDisconnect = findViewById(R.id.btnRemoteMeshClientDisconnect)
        btnTogglePluginSidebar = findViewById(R.id.btnTogglePluginSidebar)
        tvPluginFilterChip = findViewById(R.id.tvPluginFilterChip)

        // Mesh: the header and its arrow both flip the section; the kinds are the listeners' own.
        findViewById<View>(R.id.tvMeshSectionHeader).setOnClickListener(app.remote.ui.MainClickListener(this, 25))
        tvMeshSectionArrow.setOnClickListener(app.remote.ui.MeshActionClickListener(this, 2))
        btnMeshModeClient.setOnClickListener(app.remote.ui.MeshActionClickListener(this, 0))
        btnMeshModeServer.setOnClickListener(app.remote.ui.MeshActionClickListener(this, 3))
        btnMeshModeOff.setOnClickListener(app.remote.ui.MeshActionClickListener(this, 4))
        btnRemoteMeshClientDisconnect.setOnClickListener(app.remote.ui.MeshActionClickListener(this, 5))
        tvRemoteMeshServerId.setOnClickListener(app.remote.ui.MeshActionClickListener(this, 6))
        btnGenerateMeshPin.setOnClickListener(app.remote.ui.MeshActionClickListener(this, 7))
        tvRemoteMeshPairPin.setOnClickListener(app.remote.ui.MeshActionClickListener(this, 8))
        chipPendingProfileOtt.setOnClickListener(app.remote.ui.MeshActionClickListener(this, 9))
        chipPendingProfileFull.setOnClickListener(app.remote.ui.MeshActionClickListener(this, 10))
        findViewById<View>(R.id.btnMeshLastServer).setOnClickListener(app.remote.ui.MeshActionClickListener(this, 1))
        findViewById<View>(R.id.btnMeshApprove).setOnClickListener(app.remote.ui.MainClickListener(this, 26))
        findViewById<View>(R.id.btnMeshDeny).setOnClickListener(app.remote.ui.MainClickListener(this, 27))
        findViewById<View>(R.id.btnMeshPanicReset).setOnClickListener(app.remote.ui.MainClickListener(this, 28))
        // Any kind above 28 is MainClickListener's else branch: connect the tunnel with the typed address and PIN.
        btnRemoteMeshClientConnect.setOnClickListener(app.remote.ui.MainClickListener(this, MESH_CONNECT_KIND))
        remoteApp.authStore.getLastMeshServerAddress()?.let { etRemoteMeshClientAddress.setText(it) }
        setMeshSectionMinimized(remoteApp.authStore.isMeshSectionMinimized())
        updateMeshStatus(null)

        // Plugins: any kind above 28 is MainActivityClickListener's else branch, the TV's plugin sidebar toggle.
        btnTogglePluginSidebar.setOnClickListener(app.remote.ui.MainActivityClickListener(this, PLUGIN_SIDEBAR_KIND))
        btnTogglePluginSidebar.setOnLongClickListener(app.remote.ui.MainLongClickListener(6, this))
        tvPluginFilterChip.setOnClickListener(app.remote.ui.RemoteMenuClickListener(this, 0))
        updateFilterChip()
    }

    /** Hides or shows the mesh section's content and remembers the choice. */
    fun setMeshSectionMinimized(minimized: Boolean) {
        layoutMeshContent.visibility = if (minimized) View.GONE else View.VISIBLE
        tvMeshSectionArrow.text = if (minimized) "▼" else "▲"
        remoteApp.authStore.setMeshSectionMinimized(minimized)
    }

    fun setMeshSectionMinimized2(minimized: Boolean) = setMeshSectionMinimized(minimized)

    /** Asks the TV for its mesh state now, rather than at the status loop's next turn, and shows it. */
    fun startStatusRefresh() {
        meshRefreshJob?.cancel()
        meshRefreshJob = lifecycleScope.launch {
            val result = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                app.tv.remote.FetchMeshStatusCall(remoteApp.apiClient)()
            }
            result.onSuccess { updateMeshStatus(it) }
        }
    }

    /** Shows the TV's mesh state: mode, server id and PIN, the device waiting for approval, peers, the client tunnel. */
    fun updateMeshStatus(status: com.selmelin.remote.model.MeshStatus?) {
        if (!::layoutMeshContent.isInitialized) return
        meshStatus = status
        val s = status ?: com.selmelin.remote.model.MeshStatus()
        val server = s.isServerRunning || s.mode == "SERVER"
        tvMeshStatus.text = when {
            server -> "Relay server running · ${s.peers.size} peer(s)" + (s.publicEndpoint?.takeIf { it.isNotBlank() }?.let { " · $it" } ?: "")
            s.mode == "CLIENT" -> "Client mode · ${s.clientConnectionState}"
            else -> "Mesh relay off"
        }
        for ((button, mode) in listOf(btnMeshModeOff to "OFF", btnMeshModeClient to "CLIENT", btnMeshModeServer to "SERVER")) {
            button.setBackgroundResource(if (s.mode == mode) R.drawable.bg_mode_active else R.drawable.bg_mode_idle)
        }

        layoutMeshServer.visibility = if (server) View.VISIBLE else View.GONE
        tvRemoteMeshServerId.text = s.serverId.orEmpty()
        val pin = s.activePin?.takeIf { it.isNotBlank() }
        tvRemoteMeshPairPin.text = pin ?: "------"
        tvRemoteMeshPinCountdown.text = if (pin != null) "Expires in ${s.pinRemainingSeconds}s" else "No active PIN"

        val pending = s.pendingApproval
        layoutMeshPending.visibility = if (pending != null) View.VISIBLE else View.GONE
        if (pending != null) {
            tvMeshPendingDevice.text = "📲 ${pending.clientName} (${pending.virtualIp}) asks to join" +
                (if (pending.pin.isNotBlank()) " · PIN ${pending.pin}" else "")
        }

        if (s.peers != meshPeersShown) {
            meshPeersShown = s.peers
            layoutMeshPeers.removeAllViews()
            for (peer in s.peers) layoutMeshPeers.addView(meshPeerRow(peer))
        }
        tvMeshPeersTitle.text = "Peers (${s.peers.size})"
        tvMeshPeersTitle.visibility = if (s.peers.isEmpty()) View.GONE else View.VISIBLE

        layoutMeshClient.visibility = if (server) View.GONE else View.VISIBLE
        tvMeshClientState.text = if (s.isClientConnected) {
            "Tunnel: ${s.clientConnectionState} to ${s.clientServerAddress.orEmpty()}" +
                (s.clientVirtualIp?.takeIf { it.isNotBlank() }?.let { " · $it" } ?: "")
        } else {
            "Tunnel: ${s.clientConnectionState}"
        }
        btnRemoteMeshClientDisconnect.visibility = if (s.isClientConnected) View.VISIBLE else View.GONE
    }

    /** One item_mesh_peer row: routing profile, pause, rename, revoke. */
    private fun meshPeerRow(peer: com.selmelin.remote.model.MeshPeerInfo): View {
        val row = layoutInflater.inflate(R.layout.item_mesh_peer, layoutMeshPeers, false)
        val name = peer.displayAlias?.takeIf { it.isNotBlank() } ?: peer.clientName
        row.findViewById<TextView>(R.id.tv_peer_name).text = "$name · ${peer.sasFingerprint}"
        row.findViewById<TextView>(R.id.tv_peer_address).text =
            "${peer.virtualIp} · ${peer.routingProfile}" + (if (peer.isPaused) " · ⏸ paused" else "")
        row.findViewById<Button>(R.id.btn_vpn_local).apply {
            text = "Route: ${peer.routingProfile}"
            setOnClickListener(app.remote.ui.PeerActionListener(this@MainActivity, peer, 0))
        }
        row.findViewById<Button>(R.id.btn_vpn_remote).apply {
            text = if (peer.isPaused) "▶ Resume" else "⏸ Pause"
            setOnClickListener { pauseMeshPeer(peer) }
        }
        row.findViewById<TextView>(R.id.btn_join_peer).apply {
            text = "✏️ Rename"
            setOnClickListener { renameMeshPeer(peer) }
        }
        row.findViewById<TextView>(R.id.btn_disconnect_peer).apply {
            text = "Revoke"
            setOnClickListener(app.remote.ui.PeerActionListener(this@MainActivity, peer, 2))
        }
        return row
    }

    private fun pauseMeshPeer(peer: com.selmelin.remote.model.MeshPeerInfo) {
        performClickHaptic()
        lifecycleScope.launch { app.remote.ui.pauseMeshPeer(this@MainActivity, peer) }
    }

    /** Asks for a new name, then sends the peer's profile with it (PeerActionListener kind 1). */
    private fun renameMeshPeer(peer: com.selmelin.remote.model.MeshPeerInfo) {
        performClickHaptic()
        val input = android.widget.EditText(this).apply {
            setText(peer.displayAlias ?: peer.clientName)
            setSingleLine()
        }
        com.google.android.material.dialog.MaterialAlertDialogBuilder(this)
            .setTitle("Rename peer")
            .setView(input)
            .setPositiveButton("Save") { _, _ ->
                val alias = input.text.toString().trim()
                if (alias.isNotEmpty()) {
                    app.remote.ui.PeerActionListener(this, peer.copy(displayAlias = alias), 1).onClick(input)
                    lifecycleScope.launch {
                        kotlinx.coroutines.delay(MESH_REFRESH_DELAY_MS)
                        startStatusRefresh()
                    }
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /** Lets the device waiting for approval join, with the profile its chips picked. */
    suspend fun approvePendingMeshDevice() {
        val pending = meshStatus?.pendingApproval
        if (pending == null) {
            android.widget.Toast.makeText(this, "No device is waiting for approval", android.widget.Toast.LENGTH_SHORT).show()
            return
        }
        remoteApp.apiClient.updatePeerRouting(pending.clientPubKeyHex, filterKey)
            .onSuccess {
                android.widget.Toast.makeText(this, "Approved ${pending.clientName} ($filterKey)", android.widget.Toast.LENGTH_SHORT).show()
                startStatusRefresh()
            }
            .onFailure {
                android.widget.Toast.makeText(this, "Approve failed: ${it.message}", android.widget.Toast.LENGTH_SHORT).show()
            }
    }

    /** Turns the device waiting for approval away (its key is revoked). */
    suspend fun denyPendingMeshDevice() {
        val pending = meshStatus?.pendingApproval
        if (pending == null) {
            android.widget.Toast.makeText(this, "No device is waiting for approval", android.widget.Toast.LENGTH_SHORT).show()
            return
        }
        remoteApp.apiClient.sendOpenPlugin(pending.clientPubKeyHex)
            .onSuccess {
                android.widget.Toast.makeText(this, "Denied ${pending.clientName}", android.widget.Toast.LENGTH_SHORT).show()
                startStatusRefresh()
            }
            .onFailure {
                android.widget.Toast.makeText(this, "Deny failed: ${it.message}", android.widget.Toast.LENGTH_SHORT).show()
            }
    }

    /** After the confirm dialog: the TV resets its mesh, then the app closes (ConfirmClickListener). */
    fun runMeshPanicReset() {
        app.remote.ui.ConfirmClickListener(this).onClick(null, android.content.DialogInterface.BUTTON_POSITIVE)
    }

    /** Shows which stream-provider plugin is picked. */
    fun updateFilterChip() {
        val id = filterValue
        tvPluginFilterChip.text = if (id == null) "🧩 All plugins" else "🧩 Plugin: ${filterLabel ?: id}"
        tvPluginFilterChip.setBackgroundResource(if (id == null) R.drawable.bg_chip else R.drawable.bg_chip_active)
    }

    /** The stream-provider picker (popup_plugin_selector) under [anchor]: the TV's stream-provider plugins. */
    fun showPlaybackPopup(anchor: View) {
        val content = layoutInflater.inflate(R.layout.popup_plugin_selector, null)
        val popup = android.widget.PopupWindow(
            content,
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
            true,
        )
        val allChip = content.findViewById<TextView>(R.id.plugin_sel_chip)
        val showAll = content.findViewById<TextView>(R.id.plugin_sel_show_all)
        val list = content.findViewById<android.widget.LinearLayout>(R.id.plugin_sel_list)
        allChip.text = if (filterValue == null) "✓ All plugins" else "All plugins"
        val clear = View.OnClickListener {
            filterValue = null
            updateFilterChip()
            popup.dismiss()
        }
        allChip.setOnClickListener(clear)
        showAll.setOnClickListener(clear)
        content.findViewById<View>(R.id.plugin_sel_manage).setOnClickListener {
            popup.dismiss()
            showPluginsDialog()
        }
        popup.showAsDropDown(anchor)
        lifecycleScope.launch {
            app.remote.ui.populatePluginList(this@MainActivity, allChip, showAll, list, resources.displayMetrics.density, popup)
        }
    }

    /** The TV's installed plugins (dialog_remote_plugins): install from a manifest URL, toggle, restart, uninstall. */
    private fun showPluginsDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_remote_plugins, null)
        val urlInput = view.findViewById<android.widget.EditText>(R.id.edit)
        val installButton = view.findViewById<Button>(R.id.plugins_confirm)
        val count = view.findViewById<TextView>(R.id.plugins_title)
        val loading = view.findViewById<android.widget.ProgressBar>(R.id.friends_progress)
        val progress = view.findViewById<android.widget.ProgressBar>(R.id.progress_bar_edit)
        // Shown instead of the list while the TV has no plugins.
        val empty = android.widget.LinearLayout(this).apply {
            visibility = View.GONE
            addView(TextView(this@MainActivity).apply { text = "No plugins installed on the TV" })
        }
        view.findViewById<android.widget.LinearLayout>(R.id.plugins_layout).addView(empty, 0)
        val list = view.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.friends)
        list.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        val controller = app.plugins.PluginListController(this, lifecycleScope, remoteApp.apiClient)
        val adapter = app.plugins.PluginAdapter(
            app.plugins.PluginToggleHandler(controller, count, loading, empty, list),
            app.plugins.PluginActionHandler(controller, count, loading, empty, list, 0),
            app.plugins.PluginActionHandler(controller, count, loading, empty, list, 1),
        )
        controller.adapter = adapter
        list.adapter = adapter
        val dialog = androidx.appcompat.app.AlertDialog.Builder(this).setView(view).create()
        controller.job = dialog
        view.findViewById<Button>(R.id.button_paste).setOnClickListener {
            val clip = (getSystemService(CLIPBOARD_SERVICE) as android.content.ClipboardManager).primaryClip
            val text = clip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(this)?.toString()?.trim()
            if (!text.isNullOrEmpty()) urlInput.setText(text)
        }
        // "Restart all" in the row beside Install.
        view.findViewById<Button>(R.id.button_copy).apply {
            text = "Restart all"
            setOnClickListener {
                lifecycleScope.launch { app.plugins.RestartPluginsAction(empty, loading, count, list, controller)() }
            }
        }
        installButton.setOnClickListener {
            val url = urlInput.text.toString().trim()
            if (url.isEmpty()) {
                android.widget.Toast.makeText(this, "Enter a plugin manifest URL", android.widget.Toast.LENGTH_SHORT).show()
            } else {
                installButton.isEnabled = false
                progress.visibility = View.VISIBLE
                lifecycleScope.launch {
                    app.plugins.InstallPluginAction(controller, url, progress, installButton, urlInput, count, loading, empty, list)()
                }
            }
        }
        view.findViewById<View>(R.id.plugins_cancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
        controller.refresh(count, loading, empty, list)
    }
    // endregion mesh

    // region tools: task manager, HUD, crash log, Clean Your TV
    lateinit var btnTaskManager: Button
    lateinit var btnStreamHud: Button
    lateinit var btnCrashDiagnostics: Button
    lateinit var btnCleanYourTv: Button

    /** The ADB link to the TV under the other names callers use (A7.2): all are [adbManager]. */
    val repo: AdbManager get() = adbManager
    val adbRepository: AdbManager get() = adbManager
    fun getRepository(): AdbManager = adbManager

    /** Reads the TV's playback pipeline (dumpsys over ADB) for the stream-stats HUD. */
    val secondaryLazy: Lazy<MediaDumpParser> = lazy { MediaDumpParser(adbManager) }

    /** Binds this part's views (layout main_tools) and listeners. */
    private fun setupTools() {
        btnTaskManager = findViewById(R.id.btnTaskManager)
        btnStreamHud = findViewById(R.id.btnStreamHud)
        btnCrashDiagnostics = findViewById(R.id.btnCrashDiagnostics)
        btnCleanYourTv = findViewById(R.id.btnCleanYourTv)
        btnTaskManager.setOnClickListener(RemoteMenuClickListener(this, 4))
        btnStreamHud.setOnClickListener(RemoteMenuClickListener(this, 5))
        btnCrashDiagnostics.setOnClickListener(RemoteMenuClickListener(this, 6))
        btnCleanYourTv.setOnClickListener {
            performClickFeedback()
            showCleanYourTv()
        }
    }

    /** "Clean Your TV": the picked packages go to the TV as CLEAN_YOUR_TV_DEBLOAT (MainActionHandler 4). */
    fun showCleanYourTv() {
        val store = ProfileDatabaseStore.getInstance(this)
        CleanupOverlay(this, store, DeviceProfileResolver(store), MainActionHandler(this, 4)) {
            sendRemoteKey("CLEAN_YOUR_TV_RESTORE")
        }.show(lifecycleScope, remoteApp.apiClient)
    }

    /**
     * The task manager: background apps (TV API) and processes (ADB, else TV API) with CPU/RAM, kill,
     * close, freeze and restore, and the wireless ADB switch.
     */
    fun showAppsAndProcessesDialog() {
        val root = layoutInflater.inflate(R.layout.dialog_task_manager, null)
        val dialog = MaterialAlertDialogBuilder(this).setView(root).create()
        val cpuText = root.findViewById<TextView>(R.id.tm_cpu_text)
        val cpuBar = root.findViewById<ProgressBar>(R.id.tm_cpu_bar)
        val ramText = root.findViewById<TextView>(R.id.tm_ram_text)
        val ramBar = root.findViewById<ProgressBar>(R.id.tm_ram_bar)
        val memText = root.findViewById<TextView>(R.id.tm_mem_text)
        val adbSwitch = root.findViewById<SwitchCompat>(R.id.tm_adb_switch)
        val adbStatus = root.findViewById<TextView>(R.id.tm_adb_status)
        val adbHint = root.findViewById<TextView>(R.id.tm_adb_hint)
        val connectAdb = root.findViewById<Button>(R.id.tm_connect_adb)
        val tabApps = root.findViewById<Button>(R.id.tm_tab_apps)
        val tabProcesses = root.findViewById<Button>(R.id.tm_tab_processes)
        val search = root.findViewById<EditText>(R.id.tm_search)
        val appsLayout = root.findViewById<LinearLayout>(R.id.tm_apps_layout)
        val appsCount = root.findViewById<TextView>(R.id.tm_apps_count)
        val selectAll = root.findViewById<CheckBox>(R.id.tm_select_all)
        val appsEmpty = root.findViewById<TextView>(R.id.tm_apps_empty)
        val appsProgress = root.findViewById<ProgressBar>(R.id.tm_apps_progress)
        val appsListView = root.findViewById<RecyclerView>(R.id.tm_apps_list)
        val closeSelected = root.findViewById<Button>(R.id.tm_close_selected)
        val closeAll = root.findViewById<Button>(R.id.tm_close_all)
        val processesLayout = root.findViewById<LinearLayout>(R.id.tm_processes_layout)
        val processesEmpty = root.findViewById<TextView>(R.id.tm_processes_empty)
        val processesProgress = root.findViewById<ProgressBar>(R.id.tm_processes_progress)
        val processesListView = root.findViewById<RecyclerView>(R.id.tm_processes_list)
        val kill = root.findViewById<Button>(R.id.tm_kill)
        val freeze = root.findViewById<Button>(R.id.tm_freeze)
        val restore = root.findViewById<Button>(R.id.tm_restore)

        // Background apps
        val apps = ArrayList<BackgroundAppInfo>()
        val appsRef = Ref.ObjectRef<Any?>()
        appsRef.element = BackgroundAppAdapter(
            apps,
            SelectionHandler(this, appsProgress, apps, appsRef, appsCount, appsEmpty, closeSelected, selectAll),
        ) { updateCloseSelectedLabel(apps, closeSelected, selectAll) }
        appsListView.layoutManager = LinearLayoutManager(this)
        appsListView.adapter = appsRef.element as BackgroundAppAdapter
        selectAll.setOnClickListener(ClickDispatcher(3, selectAll, appsRef))
        val reloadApps = {
            startLoadingBuilds(this, appsProgress, appsCount, apps, appsRef, appsEmpty, closeSelected, selectAll, cpuText, cpuBar, ramText, ramBar, memText)
        }
        val closeApps = { packages: List<String> ->
            if (packages.isEmpty()) {
                Toast.makeText(this, "No apps selected", Toast.LENGTH_SHORT).show()
            } else {
                performClickFeedback()
                appsProgress.visibility = View.VISIBLE
                lifecycleScope.launch(
                    block = CloseBackgroundAppsTask(this, packages, appsProgress, appsCount, apps, appsRef, appsEmpty, closeSelected, selectAll, cpuText, cpuBar, ramText, ramBar, memText),
                )
            }
        }
        closeSelected.setOnClickListener { closeApps(apps.filter { it.isSelected }.map { it.packageName }) }
        closeAll.setOnClickListener { closeApps(apps.map { it.packageName }) }

        // Processes
        val processes = ArrayList<TvProcessItem>()
        val processesRef = Ref.ObjectRef<Any?>()
        val reloadProcesses = {
            loadBuildList(kill, freeze, search, processesProgress, cpuBar, ramBar, processesEmpty, cpuText, ramText, memText, processesListView, this, processes, processesRef)
        }
        val killItems = { items: List<TvProcessItem> ->
            if (items.isEmpty()) {
                Toast.makeText(this, "No processes selected", Toast.LENGTH_SHORT).show()
            } else {
                performClickFeedback()
                processesProgress.visibility = View.VISIBLE
                lifecycleScope.launch {
                    killProcesses(items, this@MainActivity, processesProgress, processes, processesRef as Ref.ObjectRef<List<TvProcessItem>>, search, processesListView, processesEmpty, kill, freeze, cpuText, cpuBar, ramText, ramBar, memText)
                }
            }
        }
        val freezeItems = { items: List<TvProcessItem> ->
            if (items.isEmpty()) {
                Toast.makeText(this, "No processes selected", Toast.LENGTH_SHORT).show()
            } else if (!adbManager.isConnected()) {
                Toast.makeText(this, "Freezing apps needs wireless ADB: turn the ADB switch on.", Toast.LENGTH_LONG).show()
            } else {
                val names = items.map { it.name }.distinct()
                val listener = if (names.size == 1) {
                    ProcessCleanupClickListener(processesProgress, this, names[0], processes, processesRef, search, processesListView, processesEmpty, kill, freeze, cpuText, cpuBar, ramText, ramBar, memText)
                } else {
                    ProcessCleanupClickListener(processesProgress, this, names, processes, processesRef, search, processesListView, processesEmpty, kill, freeze, cpuText, cpuBar, ramText, ramBar, memText)
                }
                MaterialAlertDialogBuilder(this)
                    .setTitle("Freeze ${names.size} app(s)?")
                    .setMessage(names.joinToString("\n") + "\n\nFrozen apps stay disabled until restored.")
                    .setPositiveButton("Freeze", listener)
                    .setNegativeButton("Cancel", null)
                    .show()
            }
        }
        processesRef.element = FilterableDeviceAdapter(
            processes,
            { item: Any? -> killItems(listOf(item as TvProcessItem)) },
            { item: Any? -> freezeItems(listOf(item as TvProcessItem)) },
            { updateKillFreezeLabels(processesRef, kill, freeze) },
        )
        processesListView.layoutManager = LinearLayoutManager(this)
        processesListView.adapter = processesRef.element as FilterableDeviceAdapter
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                (processesRef.element as FilterableDeviceAdapter).filter(s?.toString() ?: "")
            }
        })
        kill.setOnClickListener { killItems((processesRef.element as FilterableDeviceAdapter).selectedItems.filterIsInstance<TvProcessItem>()) }
        freeze.setOnClickListener { freezeItems((processesRef.element as FilterableDeviceAdapter).selectedItems.filterIsInstance<TvProcessItem>()) }
        restore.setOnClickListener {
            performClickFeedback()
            if (!adbManager.isConnected()) {
                Toast.makeText(this, "Restoring frozen apps needs wireless ADB: turn the ADB switch on.", Toast.LENGTH_LONG).show()
            } else {
                processesProgress.visibility = View.VISIBLE
                lifecycleScope.launch {
                    FrozenAppsLoader(this@MainActivity, processesProgress, processes as List<String>, processesRef, search, processesListView, processesEmpty, kill, freeze, cpuText, cpuBar, ramText, ramBar, memText).load()
                }
            }
        }

        // Wireless ADB
        updateAdbStatus(this, adbSwitch, adbStatus, adbHint, processesListView, processesEmpty)
        adbSwitch.setOnCheckedChangeListener(
            TvToggleListener(this, adbSwitch, processesProgress, adbStatus, adbHint, processesListView, processesEmpty, processes, processesRef, search, kill, freeze, cpuText, cpuBar, ramText, ramBar, memText),
        )
        connectAdb.setOnClickListener { adbSwitch.toggle() }

        // Tabs
        tabApps.setOnClickListener(ToggleLayoutClickListener(this, appsLayout, processesLayout, tabApps, tabProcesses, 0))
        tabProcesses.setOnClickListener(ToggleLayoutClickListener(this, appsLayout, processesLayout, tabApps, tabProcesses, 1))
        selectTab(this, appsLayout, processesLayout, tabApps, tabProcesses, true)
        root.findViewById<Button>(R.id.tm_close).setOnClickListener { dialog.dismiss() }
        root.findViewById<Button>(R.id.tm_refresh).setOnClickListener {
            performClickFeedback()
            reloadApps()
            reloadProcesses()
        }
        root.findViewById<Button>(R.id.tm_trim_caches).setOnClickListener {
            performClickFeedback()
            if (!adbManager.isConnected()) {
                Toast.makeText(this, "Trimming caches needs wireless ADB: turn the ADB switch on.", Toast.LENGTH_LONG).show()
            } else {
                lifecycleScope.launch {
                    // "pm trim-caches" on the TV (TrimCachesCoroutine), then the figures again.
                    adbManager.restartServer()
                        .onSuccess { Toast.makeText(this@MainActivity, "🧹 $it", Toast.LENGTH_SHORT).show() }
                        .onFailure { Toast.makeText(this@MainActivity, "Trim failed: ${it.message}", Toast.LENGTH_SHORT).show() }
                    reloadProcesses()
                }
            }
        }
        dialog.show()
        reloadApps()
        reloadProcesses()
    }
    // endregion tools

    // region licence: update, rollback, licence
    /** The update card's title; RemoteMenuClickListener(16) shows the check's progress in it. */
    lateinit var tvUpdateCardTitle: TextView
    /** The rollback tile's title; RemoteMenuClickListener(17) shows the check's progress in it. */
    lateinit var tileTitleRollback: TextView
    lateinit var switchExperimentalUpdates: androidx.appcompat.widget.SwitchCompat

    /** An update check is running: RemoteMenuClickListener(16) sets it, UpdateCheckTask clears it. */
    var isActive = false
    /** A rollback check is running: RemoteMenuClickListener(17) sets it, RollbackCheckTask clears it. */
    var isBusy = false

    /** The phone app's own updater (GitHub releases, APK download, install); Java reads it as getUpdateManager(). */
    val updateManager: app.update.RemoteUpdateManager by lazy { app.update.RemoteUpdateManager(this) }

    /** The name the update dialogs and the experimental switch use for [updateManager]. */
    fun getSettingsStore(): app.update.RemoteUpdateManager = updateManager

    /** Binds this part's views (layout main_licence) and listeners. */
    private fun setupLicence() {
        tvUpdateCardTitle = findViewById(R.id.tv_update_card_title)
        tileTitleRollback = findViewById(R.id.tile_title_rollback)
        switchExperimentalUpdates = findViewById(R.id.switchExperimentalUpdates)
        tvUpdateCardTitle.setOnClickListener(app.remote.ui.RemoteMenuClickListener(this, 16))
        tileTitleRollback.setOnClickListener(app.remote.ui.RemoteMenuClickListener(this, 17))
        // The stored channel is shown before the listener is set, so opening the screen saves nothing.
        switchExperimentalUpdates.isChecked = updateManager.isExperimentalUpdatesEnabled()
        switchExperimentalUpdates.setOnCheckedChangeListener(app.remote.ui.SettingsCheckedListener(this, 0))
    }

    /** Keeps the status the TV sent after a licence activation or restore; the gates read it. */
    fun applyStatus(status: TvStatus) = applyStatus(this, status)

    /**
     * The gate of a licensed feature (dialog_purchase_license): names the feature and the licence it needs, sends a
     * key the user enters to the TV (LicenseActivationJob), or asks the TV to restore a licence it holds
     * (refreshTvStatus). The TV decides: the gates open only when its status says so.
     */
    fun showPurchaseDialog(featureName: String, tier: String) {
        val supporter = tier == "supporter_yearly"
        val view = layoutInflater.inflate(R.layout.dialog_purchase_license, null)
        com.selmelin.remote.databinding.DialogPurchaseLicenseBinding.bind(view)
        val dialog = com.google.android.material.dialog.MaterialAlertDialogBuilder(this).setView(view).setCancelable(true).create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        val keyInput = view.findViewById<android.widget.EditText>(R.id.pin_input)
        val progress = view.findViewById<android.widget.ProgressBar>(R.id.progress_bar)
        val status = view.findViewById<TextView>(R.id.purchase_status)
        val activate = view.findViewById<Button>(R.id.btn_continue)
        val restore = view.findViewById<Button>(R.id.btn_purchase)
        val licence = if (supporter) "Supporter" else "Pro"
        view.findViewById<TextView>(R.id.title).text = "🔒 $featureName"
        view.findViewById<TextView>(R.id.welcome_text).text =
            "$featureName needs a $licence licence on your TV. The TV checks the licence: enter your key to activate it there."
        view.findViewById<TextView>(R.id.pin_text).text = "$licence licence key"
        // No trial and no contact channel exist in the app: those lines stay hidden.
        view.findViewById<View>(R.id.trial_text).visibility = View.GONE
        view.findViewById<View>(R.id.telegram_prompt).visibility = View.GONE
        view.findViewById<View>(R.id.telegram_text).visibility = View.GONE
        status.visibility = View.GONE
        activate.text = "Activate"
        restore.text = "Restore from TV"
        view.findViewById<View>(R.id.btn_close).setOnClickListener { dialog.dismiss() }
        activate.setOnClickListener {
            performClickFeedback()
            val key = keyInput.text.toString().trim()
            val ip = remoteApp.authStore.getPairedTvIp()
            status.visibility = View.VISIBLE
            when {
                key.isEmpty() -> status.text = "Enter your licence key."
                ip.isNullOrBlank() -> status.text = "No TV paired: the licence is activated on the TV."
                else -> {
                    status.visibility = View.GONE
                    progress.visibility = View.VISIBLE
                    activate.isEnabled = false
                    lifecycleScope.launch {
                        app.remote.ui.activateLicenseDialog(
                            remoteApp.authStore.getPairedTvPort(), supporter, this@MainActivity, ip, key,
                            progress, activate, dialog, status,
                        )
                    }
                }
            }
        }
        restore.setOnClickListener {
            performClickFeedback()
            val ip = remoteApp.authStore.getPairedTvIp()
            status.visibility = View.VISIBLE
            if (ip.isNullOrBlank()) {
                status.text = "No TV paired: the licence is restored by the TV."
                return@setOnClickListener
            }
            status.visibility = View.GONE
            progress.visibility = View.VISIBLE
            restore.isEnabled = false
            lifecycleScope.launch {
                app.remote.ui.refreshTvStatus(this@MainActivity, ip, remoteApp.authStore.getPairedTvPort())
                progress.visibility = View.GONE
                restore.isEnabled = true
                if (if (supporter) hasSupporterAccess() else hasProAccess()) {
                    android.widget.Toast.makeText(this@MainActivity, "$licence licence restored by the TV", android.widget.Toast.LENGTH_LONG).show()
                    dialog.dismiss()
                } else {
                    status.text = "The TV restored no $licence licence."
                    status.visibility = View.VISIBLE
                }
            }
        }
        dialog.show()
    }
    // endregion licence

    companion object {
        /** Read by Java callers only to initialise this class. */
        @JvmField
        val defaultMode = 0

        /** How long a sent seek wins over the position the TV reports. */
        private const val SEEK_SETTLE_MS = 4000L

        /** The main screen's buttons and their MainActivityClickListener kinds. */
        private val CLICK_KINDS = listOf(
            R.id.btnPower to 0,
            R.id.btnPlayPause to 10,
            R.id.btnRewind10 to 11,
            R.id.btnForward10 to 12,
            R.id.btnSubtitleCycle to 13,
            R.id.btnAudioCycle to 14,
            R.id.btnToolsMenu to 15,
        )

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
        @JvmOverloads
        fun sendRemoteKey(activity: MainActivity, command: String, params: Map<String, Any> = emptyMap()) =
            activity.sendRemoteKey(command, params)

        /** Java callers' form of sendRemoteKey with defaults: bit 2 of [mask] leaves params empty, bit 4 quiet false. */
        @JvmStatic
        fun `sendRemoteKey$default`(activity: MainActivity, command: String, params: Map<String, Any>, quiet: Boolean, mask: Int) =
            activity.sendRemoteKey(command, if (mask and 2 != 0) emptyMap() else params, mask and 4 == 0 && quiet)

        @JvmStatic
        fun `sendCommand$default`(activity: MainActivity, command: String, params: Map<String, Any>, quiet: Boolean, mask: Int) =
            `sendRemoteKey$default`(activity, command, params, quiet, mask)

        /** sendKey with defaults: bit 2 of [mask] takes no hold time, bit 4 picks the link as sendKey does. */
        @JvmStatic
        fun sendKey(activity: MainActivity, key: String, durationMs: Long, mask: Int) =
            activity.sendKey(key, if (mask and 2 != 0) 0L else durationMs)

        @JvmStatic
        fun `sendKey$default`(activity: MainActivity, key: String, durationMs: Long, mask: Int) =
            sendKey(activity, key, durationMs, mask)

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
        fun markPasteAsTyping(activity: MainActivity, pasted: String) {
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
        /** The quick actions (MainActivityClickListener kinds) each streaming platform shows. */
        private val PLATFORM_ACTIONS = mapOf(
            StreamingService.AMAZON to setOf(17, 20, 25, 27, 19),
            StreamingService.HOTSTAR to setOf(17, 27, 26, 19),
            StreamingService.YOUTUBE to setOf(17, 28, 19),
            StreamingService.DEFAULT to setOf(17, 19),
        )

        /** A view of each deck section; the section is the row of the scroll content holding it. */
        private val DECK_ANCHORS = mapOf(
            "dpad" to "btnDpadUp",
            "playback" to "btnPlayPause",
            "touchpad" to "layoutTouchpad",
            "apps" to "sectionApps",
            "quick_actions" to "sectionQuickActions",
            "subtitles" to "sectionSubtitles",
            "audio" to "layoutAudioRoutingContent",
            "mesh" to "layoutMeshContent",
            "look" to "sectionLayoutTools",
        )

        /** The remote deck's sections in their default order, all shown (new items each call). */
        @JvmStatic
        fun getDeckPanelItems(): List<com.selmelin.remote.model.DeckPanelItem> = listOf(
            com.selmelin.remote.model.DeckPanelItem("dpad", "🎮", "D-pad", "Arrows, OK, back and home"),
            com.selmelin.remote.model.DeckPanelItem("playback", "⏯", "Playback", "Play, pause and seek"),
            com.selmelin.remote.model.DeckPanelItem("touchpad", "🖱", "Touchpad", "Cursor and mouse"),
            com.selmelin.remote.model.DeckPanelItem("apps", "📱", "Apps", "Launch the TV's apps"),
            com.selmelin.remote.model.DeckPanelItem("quick_actions", "⚡", "Quick actions", "Ad-skip and tweaks for the app in front"),
            com.selmelin.remote.model.DeckPanelItem("subtitles", "💬", "Subtitles", "Style, size and brightness"),
            com.selmelin.remote.model.DeckPanelItem("audio", "🎧", "TV audio", "TV sound on the phone"),
            com.selmelin.remote.model.DeckPanelItem("mesh", "🕸", "Home mesh", "Remote access through another home"),
            com.selmelin.remote.model.DeckPanelItem("look", "🎨", "Look", "Theme and layout"),
        )
        // endregion apps

        // region audio
        // endregion audio

        // region parental
        /** The parental dialog's buttons and their CommandClickListener ids (minutes 15..120, off; episodes 1-3, off; unlock; reload). */
        private val PARENTAL_COMMANDS = listOf(
            R.id.btnParentalLimit15 to 8, R.id.btnParentalLimit30 to 9, R.id.btnParentalLimit45 to 10,
            R.id.btnParentalLimit60 to 11, R.id.btnParentalLimit90 to 0, R.id.btnParentalLimit120 to 1,
            R.id.btnParentalLimitOff to 2, R.id.btnEpisodeSleep1 to 3, R.id.btnEpisodeSleep2 to 4,
            R.id.btnEpisodeSleep3 to 5, R.id.btnEpisodeSleepOff to 6, R.id.confirm to 7, R.id.btnParentalReload to 14,
        )

        /** popup_dns_selector's preset rows and labels, in DnsPreset.ALL_PRESETS order. */
        private val DNS_ROWS = listOf(
            R.id.dns_preset_row_1 to R.id.dns_preset_label_1, R.id.dns_preset_row_2 to R.id.dns_preset_label_2,
            R.id.dns_preset_row_3 to R.id.dns_preset_label_3, R.id.dns_preset_row_4 to R.id.dns_preset_label_4,
            R.id.dns_preset_row_5 to R.id.dns_preset_label_5, R.id.dns_preset_row_6 to R.id.dns_preset_label_6,
            R.id.dns_preset_row_7 to R.id.dns_preset_label_7, R.id.dns_preset_row_8 to R.id.dns_preset_label_8,
            R.id.dns_preset_row_9 to R.id.dns_preset_label_9,
        )

        /** The audit's stat lines in bindStandbyReport's order: pings, DNS, uptime, power, screen, volume, input, media. */
        private val AUDIT_STATS = listOf(
            R.id.audit_stat_pings, R.id.audit_stat_dns, R.id.audit_stat_uptime, R.id.audit_stat_power,
            R.id.audit_stat_screen, R.id.audit_stat_volume, R.id.audit_stat_input, R.id.audit_stat_media,
        )

        /** The audit's filter buttons in FilterClickListener's mode order: ALL, BLOCKED, ALLOWED, INBUILT. */
        private val AUDIT_FILTERS = listOf(R.id.audit_filter_all, R.id.audit_filter_blocked, R.id.audit_filter_allowed, R.id.audit_filter_inbuilt)

        @JvmStatic
        fun showPinDialog(activity: MainActivity, onPin: (String) -> Unit) = activity.showPinDialog(onPin)

        /**
         * Runs the reload callback a dialog keeps in [ref]: a `(Boolean) -> Unit` gets [refresh]
         * (the radar audit: true also refetches the DNS rules), a `() -> Unit` is just called.
         */
        @JvmStatic
        fun invokeWith(ref: Ref.ObjectRef<*>, refresh: Boolean) {
            when (val callback = ref.element) {
                is Function0<*> -> callback()
                is Function1<*, *> -> @Suppress("UNCHECKED_CAST") (callback as (Boolean) -> Any?)(refresh)
            }
        }

        /** Sets the TV's screen timer to [minutes] (0 cancels it); a PIN demand asks for the PIN. */
        @JvmStatic
        fun applyParentalLimit(activity: MainActivity, reload: Ref.ObjectRef<*>, minutes: Int) {
            activity.lifecycleScope.launch {
                app.remote.ui.ScreenTimerSetter(activity, minutes, "") { invokeWith(reload, true) }
            }
        }

        /** Adds [minutes] to the running screen timer, or starts one of [minutes]. */
        @JvmStatic
        fun addParentalMinutes(activity: MainActivity, reload: Ref.ObjectRef<*>, minutes: Int) {
            val remaining = activity.tvStatus?.screenTimerRemainingSeconds ?: 0L
            applyParentalLimit(activity, reload, ((remaining + 59) / 60).toInt() + minutes)
        }

        /** Episode sleep: the TV sleeps after [mode] episodes (1-3); 0 turns it off. */
        @JvmStatic
        fun applyParentalMode(activity: MainActivity, reload: Ref.ObjectRef<*>, mode: Int) {
            activity.lifecycleScope.launch { app.remote.ui.EpisodeSleepSetter(activity, mode, null, reload) }
        }

        /** Fills the audit's summary from [report]; [labelView] gets the session's blocked count, which the share text quotes. */
        @JvmStatic
        fun bindStandbyReport(
            activity: MainActivity,
            fullReport: Boolean,
            labelView: TextView,
            panel: View,
            pingsView: TextView,
            dnsView: TextView,
            uptimeView: TextView,
            powerView: TextView,
            screenView: TextView,
            volumeView: TextView,
            inputView: TextView,
            mediaView: TextView,
            report: com.selmelin.remote.model.StandbyReportResponse,
        ) {
            val s = report.latestSession
            panel.visibility = if (s == null) View.GONE else View.VISIBLE
            labelView.text = (s?.blockedCount ?: 0).toString()
            val time = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT)
            pingsView.text = "📡 ${s?.totalAttempts ?: 0} connection attempts, ${s?.blockedCount ?: 0} blocked"
            dnsView.text = "🌐 ${s?.domainRecords?.size ?: 0} domains, ${s?.domainRecords?.sumOf { it.queryCount } ?: 0} queries"
            uptimeView.text = "⏱️ Session: ${formatTime(s?.durationMs ?: 0L)}"
            powerView.text = when {
                !report.isEnabled -> "⚡ Radar off on the TV"
                fullReport -> "⚡ Watching: ${if (report.isDisplayOnRadarEnabled) "recorded" else "not recorded"}"
                else -> "⚡ ${if (report.isCurrentlyStandby) "In standby now" else "Awake now"}"
            }
            screenView.text = if (s == null) "🕒 No session yet" else
                "🕒 ${time.format(java.util.Date(s.startTimeMs))} – ${if (s.endTimeMs > 0) time.format(java.util.Date(s.endTimeMs)) else "now"}"
            volumeView.text = "🎙️ ${s?.micChecksCount ?: 0} microphone checks"
            inputView.text = "🔊 ${s?.audioEvents?.size ?: 0} audio events"
            mediaView.text = "📊 ${report.recentSessionsCount} recent sessions · ${report.lifetimeBlockedCount} blocked lifetime"
        }

        /**
         * The audit's rows: the session's domains with the TV's rules, plus the custom rules not
         * seen yet; the built-in rules not seen are added for the INBUILT [filter]. Newest first.
         */
        @JvmStatic
        fun buildDomainItems(
            report: com.selmelin.remote.model.StandbyReportResponse,
            rules: com.selmelin.remote.model.DnsRulesResponse?,
            filter: String?,
        ): List<com.selmelin.remote.model.DisplayDomainItem> {
            val allowed = rules?.allowed.orEmpty().toSet()
            val blocked = rules?.blocked.orEmpty().toSet()
            val inbuilt = rules?.inbuilt.orEmpty().associateBy { it.domain }
            val s = report.latestSession
            val records = s?.domainRecords.orEmpty().ifEmpty {
                s?.networkEvents.orEmpty().groupBy { it.domain }.map { (domain, events) ->
                    com.selmelin.remote.model.StandbyDomainRecordItem(
                        domain, events.last().vendorName, events.last().category, events.any { it.wasBlocked }, events.size,
                        events.minOf { it.timestamp }, events.maxOf { it.timestamp },
                    )
                }
            }
            val items = LinkedHashMap<String, com.selmelin.remote.model.DisplayDomainItem>()
            for (r in records.sortedByDescending { it.lastSeenMs }) {
                items[r.domain] = com.selmelin.remote.model.DisplayDomainItem(
                    r.domain, r.vendorName, r.category, r.wasBlocked, r.domain in allowed, r.domain in blocked, r.domain in inbuilt,
                    r.queryCount, inbuilt[r.domain]?.description.orEmpty(), r.firstSeenMs, r.lastSeenMs,
                )
            }
            for (d in blocked + allowed) if (d !in items) {
                val rule = inbuilt[d]
                items[d] = com.selmelin.remote.model.DisplayDomainItem(
                    d, rule?.vendor.orEmpty(), rule?.category ?: "Custom rule", d in blocked, d in allowed, d in blocked, rule != null, 0,
                    rule?.description.orEmpty(),
                )
            }
            if (filter == "INBUILT") for (rule in inbuilt.values) if (rule.domain !in items) {
                items[rule.domain] = com.selmelin.remote.model.DisplayDomainItem(
                    rule.domain, rule.vendor, rule.category, rule.domain !in allowed, rule.domain in allowed, false, true, 0, rule.description,
                )
            }
            return items.values.toList()
        }

        /**
         * Draws the rows of [items] that pass the filter in [sortOrder] (ALL/BLOCKED/ALLOWED/INBUILT)
         * and the search word in [query]; each row's button allows or blocks its domain with the
         * TV's rules in [domainFilter], then reloads through [statusFilter].
         */
        @JvmStatic
        fun renderDomainRows(
            container: android.widget.LinearLayout,
            summary: TextView,
            activity: MainActivity,
            items: Ref.ObjectRef<*>,
            query: Ref.ObjectRef<*>,
            sortOrder: Ref.ObjectRef<*>,
            domainFilter: Ref.ObjectRef<*>,
            statusFilter: Ref.ObjectRef<*>,
            showBlockedOnly: Boolean,
        ) {
            @Suppress("UNCHECKED_CAST")
            val all = items.element as? List<com.selmelin.remote.model.DisplayDomainItem> ?: emptyList()
            val word = (query.element as? String).orEmpty().trim().lowercase(Locale.ROOT)
            val filter = sortOrder.element as? String ?: "ALL"
            val shown = all.filter { item ->
                val isBlocked = item.isCustomBlocked || (item.wasBlocked && !item.isCustomAllowed)
                val passes = when (filter) {
                    "BLOCKED" -> isBlocked
                    "ALLOWED" -> !isBlocked
                    "INBUILT" -> item.isInbuilt
                    else -> true
                }
                passes && (word.isEmpty() || listOf(item.domain, item.vendorName, item.category).any { it.lowercase(Locale.ROOT).contains(word) })
            }
            container.removeAllViews()
            val inflater = android.view.LayoutInflater.from(activity)
            val time = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT)
            for (item in shown) {
                val row = inflater.inflate(R.layout.item_domain_audit, container, false)
                val isBlocked = item.isCustomBlocked || (item.wasBlocked && !item.isCustomAllowed)
                row.findViewById<TextView>(R.id.domain_name).text = item.domain
                row.findViewById<TextView>(R.id.domain_badge).text = when {
                    item.isCustomBlocked || item.isCustomAllowed -> "CUSTOM"
                    item.isInbuilt -> "BUILT-IN"
                    else -> ""
                }
                row.findViewById<TextView>(R.id.domain_status).text = if (isBlocked) "🚫 Blocked" else "✅ Allowed"
                row.findViewById<TextView>(R.id.domain_count).text = "${item.queryCount} quer${if (item.queryCount == 1) "y" else "ies"}"
                row.findViewById<TextView>(R.id.domain_last_seen).text =
                    if (item.lastSeenMs > 0) "Last seen ${time.format(java.util.Date(item.lastSeenMs))}" else "Not seen yet"
                row.findViewById<TextView>(R.id.domain_source).text =
                    listOf(item.vendorName, item.category, item.description).filter { it.isNotBlank() }.joinToString(" · ")
                val action = row.findViewById<Button>(R.id.domain_action)
                action.text = if (isBlocked) "Allow" else "Block"
                action.setOnClickListener(
                    app.remote.ui.DisplayItemClickListener(
                        activity, action, activity.remoteApp.apiClient, item, domainFilter, statusFilter, if (isBlocked) 0 else 1,
                    ),
                )
                container.addView(row)
            }
            summary.text = "${shown.size} of ${all.size} domains " + if (showBlockedOnly) "seen while watching" else "seen in standby"
        }

        /** A filter button: marks it, rebuilds the rows for [filter] from the last report and draws them. */
        @JvmStatic
        fun updateFilter(
            currentFilter: Ref.ObjectRef<String>,
            allButton: Button,
            blockedButton: Button,
            allowedButton: Button,
            inbuiltButton: Button,
            currentDisplayItems: Ref.ObjectRef<*>,
            lastReport: Ref.ObjectRef<*>,
            cachedRules: Ref.ObjectRef<*>,
            activity: MainActivity,
            filterLayout: android.widget.LinearLayout,
            countText: TextView,
            currentSearchQuery: Ref.ObjectRef<String?>,
            showAll: Boolean,
            loadDataImpl: Ref.ObjectRef<*>,
            filter: String,
        ) {
            currentFilter.element = filter
            for ((button, name) in listOf(allButton to "ALL", blockedButton to "BLOCKED", allowedButton to "ALLOWED", inbuiltButton to "INBUILT")) {
                button.setBackgroundResource(if (name == filter) R.drawable.bg_chip_active else R.drawable.bg_chip)
            }
            val report = lastReport.element as? com.selmelin.remote.model.StandbyReportResponse
            if (report != null) {
                @Suppress("UNCHECKED_CAST")
                (currentDisplayItems as Ref.ObjectRef<Any?>).element =
                    buildDomainItems(report, cachedRules.element as? com.selmelin.remote.model.DnsRulesResponse, filter)
            }
            renderDomainRows(filterLayout, countText, activity, currentDisplayItems, currentSearchQuery, currentFilter, cachedRules, loadDataImpl, showAll)
        }
        // endregion parental

        // region mesh
        /** MainClickListener's else branch (any kind above 28): the mesh client's tunnel connect. */
        const val MESH_CONNECT_KIND = 29

        /** MainActivityClickListener's else branch (any kind above 28): the TV's plugin sidebar toggle. */
        const val PLUGIN_SIDEBAR_KIND = 29

        /** How long a peer change is given to reach the TV before the mesh state is read again. */
        const val MESH_REFRESH_DELAY_MS = 600L

        @JvmStatic
        fun startStatusRefresh(activity: MainActivity) = activity.startStatusRefresh()
        // endregion mesh

        // region tools
        /** "Close selected (n)", enabled with a selection; the select-all box follows the list. */
        @JvmStatic
        fun updateCloseSelectedLabel(items: List<*>, button: Button, selectAll: CheckBox) {
            val selected = items.count { (it as? BackgroundAppInfo)?.isSelected == true }
            button.text = if (selected > 0) "Close selected ($selected)" else "Close selected"
            button.isEnabled = selected > 0
            selectAll.isChecked = items.isNotEmpty() && selected == items.size
        }

        /** CPU and RAM of the TV in percent, and the memory in MB when it is known. */
        @JvmStatic
        fun updateProgressBars(cpuText: TextView, cpuBar: ProgressBar, ramText: TextView, ramBar: ProgressBar, memText: TextView, cpu: Int, ram: Int, usedMb: Int, totalMb: Int) {
            cpuText.text = "CPU: $cpu%"
            cpuBar.progress = cpu.coerceIn(0, 100)
            ramText.text = "RAM: $ram%"
            ramBar.progress = ram.coerceIn(0, 100)
            if (totalMb > 0) memText.text = "$usedMb MB of $totalMb MB in use"
        }

        /** "Kill (n)" and "Freeze (n)" for the processes ticked. */
        @JvmStatic
        fun updateKillFreezeLabels(ref: Ref.ObjectRef<*>, kill: Button, freeze: Button) {
            val n = (ref.element as? FilterableDeviceAdapter)?.selectedItems?.size ?: 0
            kill.text = if (n > 0) "Kill ($n)" else "Kill"
            freeze.text = if (n > 0) "Freeze ($n)" else "Freeze"
        }

        /** Reloads the background apps (loadAppList) with the spinner shown. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun startLoadingBuilds(
            activity: MainActivity, progress: ProgressBar, countText: TextView, apps: List<BackgroundAppInfo>, adapterRef: Ref.ObjectRef<*>,
            emptyText: TextView, closeSelected: Button, selectAll: CheckBox, cpuText: TextView, cpuBar: ProgressBar,
            ramText: TextView, ramBar: ProgressBar, memText: TextView,
        ) {
            progress.visibility = View.VISIBLE
            activity.lifecycleScope.launch {
                loadAppList(
                    activity, progress, apps as MutableList<BackgroundAppInfo>, adapterRef as Ref.ObjectRef<BackgroundAppAdapter?>,
                    countText, emptyText, closeSelected, selectAll, cpuText, cpuBar, ramText, ramBar, memText,
                )
            }
        }

        /** Reloads the process list (loadProcessList: ADB when connected, else the TV's API) with the spinner shown. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun loadBuildList(
            kill: Button, freeze: Button, search: EditText, progress: ProgressBar, cpuBar: ProgressBar, ramBar: ProgressBar,
            emptyText: TextView, cpuText: TextView, ramText: TextView, memText: TextView, list: RecyclerView,
            activity: MainActivity, processes: List<*>, adapterRef: Ref.ObjectRef<*>,
        ) {
            progress.visibility = View.VISIBLE
            updateKillFreezeLabels(adapterRef, kill, freeze)
            activity.lifecycleScope.launch {
                loadProcessList(
                    activity, progress, processes as MutableList<Any>, adapterRef as Ref.ObjectRef<FilterableDeviceAdapter?>, search, list,
                    emptyText, kill, freeze, cpuText, cpuBar, ramText, ramBar, memText,
                )
            }
        }

        /** The ADB switch and its status line follow the link; the process list stays shown either way. */
        @JvmStatic
        fun updateAdbStatus(activity: MainActivity, adbSwitch: SwitchCompat, status: TextView, hint: TextView, list: RecyclerView, emptyText: TextView) {
            val adb = activity.adbManager
            val connected = adb.isConnected()
            adbSwitch.isChecked = connected
            status.text = when {
                connected -> "ADB: connected to ${activity.remoteApp.authStore.pairedTvIp}"
                adb.state == ConnectionState.UNAUTHORIZED -> "ADB: waiting for 'Always allow' on the TV"
                adb.state == ConnectionState.ERROR -> "ADB: connection failed"
                else -> "ADB: not connected"
            }
            hint.text = if (connected) "Processes, freeze and restore run over ADB." else "Enable network debugging on the TV first; without ADB the list comes from the TV app."
            list.visibility = View.VISIBLE
            if (emptyText.visibility == View.VISIBLE && !connected) emptyText.text = "No processes"
        }

        /** Shows one layout of two and marks its tab. */
        @JvmStatic
        fun selectTab(activity: MainActivity, first: LinearLayout, second: LinearLayout, firstTab: Button, secondTab: Button, showFirst: Boolean) {
            first.visibility = if (showFirst) View.VISIBLE else View.GONE
            second.visibility = if (showFirst) View.GONE else View.VISIBLE
            firstTab.isSelected = showFirst
            secondTab.isSelected = !showFirst
            firstTab.alpha = if (showFirst) 1f else 0.5f
            secondTab.alpha = if (showFirst) 0.5f else 1f
        }

        /** Shows the slot's layout of four and marks its button. */
        @JvmStatic
        fun bindLayoutSlot(
            slot: Int, b0: Button, b1: Button, b2: Button, b3: Button,
            l0: LinearLayout, l1: LinearLayout, l2: LinearLayout, l3: LinearLayout, activity: MainActivity,
        ) {
            listOf(b0, b1, b2, b3).forEachIndexed { i, b -> b.isSelected = i == slot; b.alpha = if (i == slot) 1f else 0.5f }
            listOf(l0, l1, l2, l3).forEachIndexed { i, l -> l.visibility = if (i == slot) View.VISIBLE else View.GONE }
        }

        /** The stream-stats HUD and the live ADB dashboard: one snapshot of the TV's playback pipeline. */
        @JvmStatic
        fun updateStreamStats(
            appView: TextView, packageView: TextView, activity: MainActivity, messageView: TextView,
            codecView: TextView, mimeView: TextView, sizeView: TextView, hdrView: TextView, renderedView: TextView,
            droppedView: TextView, dropRateView: TextView, bitrateView: TextView, modeView: TextView, hdrTypesView: TextView,
            layerView: TextView, layerFormatView: TextView, audioFormatView: TextView, channelsView: TextView,
            sampleRateView: TextView, passthroughView: TextView, thermalView: TextView, temperatureView: TextView,
            stats: StreamStats,
        ) {
            val p = stats.player
            val d = stats.display
            val a = stats.audio
            appView.text = "App: ${stats.session.appName}"
            packageView.text = "Package: ${stats.session.packageName.ifEmpty { "—" }}"
            messageView.text = when {
                !stats.timestamp -> "No reading yet"
                p.count > 0 -> "▶ ${p.count} video stream(s) decoding"
                else -> "No video is decoding on the TV"
            }
            codecView.text = "Decoder: ${p.codec.ifEmpty { "—" }}"
            mimeView.text = "Format: ${p.mime.ifEmpty { "—" }}"
            sizeView.text = if (p.width > 0) "Video: ${p.width}×${p.height}" else "Video: —"
            hdrView.text = "HDR: ${p.hdr}"
            renderedView.text = "Frames rendered: ${p.rendered}"
            droppedView.text = "Frames dropped: ${p.dropped}"
            val total = p.rendered + p.dropped
            dropRateView.text = if (total > 0) String.format(Locale.US, "Drop rate: %.2f%%", p.dropped * 100.0 / total) else "Drop rate: —"
            bitrateView.text = if (p.bitrate > 0) String.format(Locale.US, "Bitrate: %.1f Mbit/s", p.bitrate / 1_000_000.0) else "Bitrate: —"
            modeView.text = if (d.width > 0) String.format(Locale.US, "Display: %d×%d @ %.2f Hz", d.width, d.height, d.refreshRate) else "Display: —"
            hdrTypesView.text = "Display HDR: ${d.hdrTypes.ifEmpty { "none" }}"
            layerView.text = p.layer?.let { "Surface: ${it.width}×${it.height}" + if (it.is10Bit) " 10-bit" else "" } ?: "Surface: —"
            layerFormatView.text = "Surface format: ${p.layerFormat.ifEmpty { "—" }}"
            audioFormatView.text = "Audio: ${a.encoding.ifEmpty { "—" }}"
            channelsView.text = if (a.channelCount > 0) "Channels: ${a.channelCount}" else "Channels: —"
            sampleRateView.text = if (a.sampleRate > 0) "Sample rate: ${a.sampleRate} Hz" else "Sample rate: —"
            passthroughView.text = "Passthrough: " + if (a.passthrough) "yes" else "no"
            thermalView.text = "Thermal status: ${stats.anr.status}"
            temperatureView.text = stats.anr.temperatureC?.let { String.format(Locale.US, "CPU temperature: %.1f °C", it) } ?: "CPU temperature: —"
        }

        /** The name pollStatus uses for [updateStreamStats]. */
        @JvmStatic
        fun showStatus(
            v1: TextView, v2: TextView, activity: MainActivity, v3: TextView, v4: TextView, v5: TextView, v6: TextView,
            v7: TextView, v8: TextView, v9: TextView, v10: TextView, v11: TextView, v12: TextView, v13: TextView,
            v14: TextView, v15: TextView, v16: TextView, v17: TextView, v18: TextView, v19: TextView, v20: TextView,
            v21: TextView, stats: StreamStats,
        ) = updateStreamStats(v1, v2, activity, v3, v4, v5, v6, v7, v8, v9, v10, v11, v12, v13, v14, v15, v16, v17, v18, v19, v20, v21, stats)

        /** The diagnostics dialog once the TV holds no crash log. */
        @JvmStatic
        fun resetCrashLogViews(
            progress: ProgressBar, summaryArea: LinearLayout, scroll: ScrollView, detailsArea: LinearLayout, status: TextView,
            shareButton: Button, copyButton: Button, clearButton: Button, subtitle: TextView, timestamp: TextView, details: TextView,
        ) {
            progress.visibility = View.GONE
            summaryArea.visibility = View.VISIBLE
            detailsArea.visibility = View.GONE
            scroll.visibility = View.GONE
            status.text = "✓ No crashes recorded on the TV"
            subtitle.text = "The TV app has not reported a crash."
            timestamp.text = ""
            details.text = ""
            shareButton.isEnabled = false
            copyButton.isEnabled = false
            clearButton.isEnabled = false
        }
        // endregion tools

        // region licence
        /** Click feedback of the update dialog's install button. */
        @JvmStatic
        fun playClickFeedback(activity: MainActivity) = activity.performClickHaptic()

        /**
         * Shows release releases[selected.element] in the rollback dialog and points its action button at it:
         * install the cached rollback APK when it is that version, else download it (ActionClickListener2 mode 1).
         */
        @JvmStatic
        fun bindRollbackItem(
            actionButton: Button, cancelButton: Button, progressLayout: android.widget.LinearLayout,
            progressBar: android.widget.ProgressBar, detailsView: TextView, versionView: TextView, notesView: TextView,
            statusView: TextView, percentView: TextView, dialog: androidx.appcompat.app.AlertDialog,
            activity: MainActivity, releases: List<app.update.ReleaseInfo>, selected: kotlin.jvm.internal.Ref.IntRef,
        ) {
            val index = selected.element.coerceIn(0, releases.lastIndex)
            val release = releases[index]
            detailsView.text = (if (release.isExperimental) "🧪 " else "") + "v${release.version} · ${release.name}" +
                if (releases.size > 1) "  ▾" else ""
            val size = if (release.sizeBytes > 0L) String.format("%.1f MB", release.sizeBytes / 1048576.0) else "Release Build"
            val kind = if (release.isExperimental) "Experimental / Patch Build" else "Official Release"
            versionView.text = "$size • $kind • ${index + 1} of ${releases.size} older releases"
            notesView.text = release.notes.ifBlank { "Performance improvements and bug fixes." }
            val cached = activity.getSettingsStore().getRollbackApk()
            val cachedVersion = cached?.let { activity.packageManager.getPackageArchiveInfo(it.absolutePath, 0)?.versionName }
            if (cached != null && cachedVersion?.removePrefix("v") == release.version.removePrefix("v")) {
                actionButton.text = "INSTALL ROLLBACK NOW"
                actionButton.setOnClickListener(app.remote.ui.InstallPermissionClickListener(activity, cached, dialog, 0))
            } else {
                actionButton.text = "DOWNLOAD v${release.version}"
                actionButton.setOnClickListener(
                    app.remote.ui.ActionClickListener2(
                        activity, actionButton, cancelButton, progressLayout, statusView, release, progressBar, percentView, dialog, 1,
                    ),
                )
            }
        }
        // endregion licence
    }
}
