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
    /** Binds this part's views (layout main_input) and listeners. */
    private fun setupInput() {
    }
    // endregion input

    // region apps: apps, TV inputs, quick actions, subtitles, themes, deck (issues 11, 17)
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

    /** The TV's apps (the launcher grid); InstalledAppsLoader replaces it, InstalledAppsLoader2 refills it. */
    var installedApps = ArrayList<com.selmelin.remote.model.TvAppItem>()
    val mutableInstalledApps: MutableList<com.selmelin.remote.model.TvAppItem> get() = installedApps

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
        // endregion parental

        // region mesh
        // endregion mesh

        // region tools
        // endregion tools

        // region licence
        // endregion licence
    }
}
