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
import app.remote.ui.TvStatusPoller2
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

    // region input: remote input: joystick, touchpad, cursor, air mouse, keyboard, d-pad editor, speed, Bluetooth (issues 5, 10)
    /** Binds this part's views (layout main_input) and listeners. */
    private fun setupInput() {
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
        dialog.show()
        reloadApps()
        reloadProcesses()
    }
    // endregion tools

    // region licence: update, rollback, licence (issues 18, 19)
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
