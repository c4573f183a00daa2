/*
 * Runs the screen that finds a TV, pairs with it by PIN, and installs an APK on it, either from a
 * GitHub release or from a file picked on the phone. onCreate binds the views and gives each
 * button a small listener object, chosen by an int kind, that calls back into this activity's
 * methods. Discovery results arrive through addDiscoveredTv, which lists each host once. Pairing
 * first records the host and port in requestPairingPinAndStart, and verifyPairingPin later sends
 * the entered PIN. A local install needs both apkFile and selectedTvIp to be set before the upload
 * button is enabled.
 */
package com.selmelin.remote

import app.adb.AdbManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import navigation.BackNavigationCallback
import result.ApkResultCallback
import app.theme.ColorResolver
import app.tv.remote.DiscoveredTv
import app.tv.remote.TvDiscoverer
import app.tv.remote.TvNetworkScanner
import app.remote.ui.ClickActionListener
import app.remote.ui.ClickDispatcher
import app.remote.ui.DeviceListRenderer
import app.remote.ui.DialogDismissClickListener
import app.remote.ui.DiscoverTvsCoroutine
import ui.DiscoveryCallback
import app.remote.ui.ClickActionListener2
import app.remote.ui.PairPinVerifier
import app.remote.ui.PairingClickListener
import app.remote.ui.PairingCodeTextWatcher
import app.remote.ui.PairingRequestCoroutine
import app.remote.ui.PresetUrlClickListener
import app.remote.ui.PairingPasteClickListener
import app.remote.ui.TvApkInstaller
import app.remote.ui.SwitchLambda
import androidx.activity.result.contract.ActivityResultContracts
import app.download.ApkDownloader
import app.download.GitHubApkResolver2
import app.remote.ui.installApk
import app.tv.remote.DiscoveredTvDevice
import app.utils.MediaHubUtils

class PairingActivity : AppCompatActivity() {
    lateinit var layoutPairingTopBar: LinearLayout
    lateinit var btnBackToRemote: View
    lateinit var tvBackToRemoteLabel: TextView
    lateinit var tvDiscoveryStatus: TextView
    lateinit var containerDiscoveredTvs: LinearLayout
    lateinit var btnRescan: Button
    lateinit var etTvIp: EditText
    lateinit var btnConnectManual: Button
    lateinit var layoutManualEntry: LinearLayout
    lateinit var etPairingPin: EditText
    lateinit var tvPinStatus: TextView
    lateinit var btnVerifyPin: Button
    /** The PIN step (expiry line, PIN field, status, verify button), shown once the TV shows a PIN. */
    lateinit var containerPinEntry: View
    lateinit var tvPinExpiry: TextView
    lateinit var discovery: TvDiscoverer
    @JvmField
    var pendingHost: String? = null
    /**
     * Port of the latest PIN request. It is 8765 until requestPairingPinAndStart overwrites it
     * with the port it is given.
     */
    @JvmField
    var port = 8765
    /**
     * Cancelled in onDestroy when it is non-null, so a running countdown cannot outlive the
     * screen.
     */
    var countDownTimer: CountDownTimer? = null
    /**
     * Install target shown in the label. It is set by showInstallProgress, and by
     * updateTargetTvLabel when a paired IP exists. It is used as the fallback label otherwise.
     */
    var targetTvIp: String? = null
    /**
     * A Lazy holder, not a delegate: the resolver is built the first time value is read, and only
     * once per activity.
     */
    val ioScope = lazy { GitHubApkResolver2() }
    internal val defaultScope = lazy { ApkDownloader() }
    /**
     * The APK chosen for upload. Together with selectedTvIp, it decides whether the upload button
     * is enabled.
     */
    var apkFile: File? = null
    /**
     * Upload target IP. onCreate presets it from the stored paired TV IP.
     */
    @JvmField
    var selectedTvIp: String? = null
    lateinit var tvNetworkScanner: TvNetworkScanner
    /**
     * Created on first access through the lazy delegate, and that includes the disconnect call in
     * onDestroy.
     */
    val installer by lazy { AdbManager(this) }
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. The content Uri the user picks goes to ApkResultCallback.
     */
    val resultLauncher = registerForActivityResult(ActivityResultContracts.GetContent(), ApkResultCallback(this))
    /**
     * Hosts already listed. LinkedHashSet keeps first-seen order and rejects repeats, and the
     * synchronized wrapper makes each add or clear atomic across threads.
     */
    val discoveredTvs: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet<String>())

    fun addDiscoveredTv(discoveredTv: DiscoveredTv) {
        if (discoveredTvs.add(discoveredTv.host)) {
            tvDiscoveryStatus.text = "Lumora TV found on local network!"
            val button = Button(this)
            button.text = "📺 ${discoveredTv.name} (${discoveredTv.host})"
            button.setBackgroundResource(R.drawable.bg_btn_secondary)
            button.setTextColor(ColorResolver.textColor(this))
            button.textSize = 13f
            val layoutParams = LinearLayout.LayoutParams(-1, -2)
            // The margin is in raw pixels, not dp, so the gap looks smaller on denser screens.
            layoutParams.topMargin = 8
            button.layoutParams = layoutParams
            button.setOnClickListener(ClickDispatcher(7, this, discoveredTv))
            containerDiscoveredTvs.addView(button)
        }
    }

    /**
     * Puts the install area into its busy state, then runs the GitHub install of pkg onto the TV
     * at ip. It runs in a Main-dispatcher coroutine in lifecycleScope, so the install is cancelled
     * when the activity is destroyed.
     */
    fun showInstallProgress(pkg: String, ip: String) {
        // Find all progress-related views
        val progressInstall = findViewById<ProgressBar>(R.id.progressInstall)
        val tvInstallStatus = findViewById<TextView>(R.id.tvInstallStatus)
        val btnInstallGithub = findViewById<Button>(R.id.btnInstallGithub)
        val tvTargetIp = findViewById<TextView>(R.id.tvTargetIp)

        // Recorded first, so updateTargetTvLabel shows this IP in yellow when no paired TV
        // overrides it.
        targetTvIp = ip

        tvTargetIp.text = "📺 Target TV: $ip (Installing…)"
        tvTargetIp.setTextColor(getColor(R.color.yellow_warn))
        progressInstall.visibility = View.VISIBLE
        progressInstall.isIndeterminate = true
        tvInstallStatus.visibility = View.VISIBLE
        tvInstallStatus.text = "🔍 Contacting GitHub & resolving APK asset..."
        tvInstallStatus.setTextColor(getColor(R.color.text_app_section))
        // Disabled so a second tap cannot start another install. This method does not enable it
        // again.
        btnInstallGithub.isEnabled = false

        lifecycleScope.launch(
            Dispatchers.Main,
            block = { TvApkInstaller(this@PairingActivity, pkg, tvInstallStatus, progressInstall, btnInstallGithub, ip, tvTargetIp).install() }
        )
    }

    @JvmName("isEmulatorDevice")
    fun isEmulator(): Boolean {
        // True if any one build property matches one of these emulator markers. A device whose
        // properties contain none of these strings returns false.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") ||
            Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK built for x86") ||
            Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
    }

    override fun onCreate(bundle: Bundle?) {
        // Safe cast: if the application is some other class, the theme resolver gets null. Later
        // calls through getRemoteApp cast without this guard.
        val remoteApp = application as? RemoteApp
        // Set before super.onCreate and setContentView, so the inflated views take the chosen
        // theme.
        setTheme(ColorResolver.themeRes(remoteApp?.authStore?.selectedTheme))
        super.onCreate(bundle)
        setContentView(R.layout.activity_pairing)
        layoutPairingTopBar = findViewById(R.id.layoutPairingTopBar)
        btnBackToRemote = findViewById(R.id.btnBackToRemote)
        tvBackToRemoteLabel = findViewById(R.id.tvBackToRemoteLabel)
        // The way back to the remote is offered only once a TV is paired. The button and its label
        // share one listener.
        if (getRemoteApp().authStore.isPaired) {
            layoutPairingTopBar.visibility = View.VISIBLE
            val backListener = PairingClickListener(this, 0)
            btnBackToRemote.setOnClickListener(backListener)
            tvBackToRemoteLabel.setOnClickListener(backListener)
        } else {
            layoutPairingTopBar.visibility = View.GONE
        }
        // Tied to this activity's lifecycle, so the callback is active only while the screen is
        // started and is removed on destroy.
        onBackPressedDispatcher.addCallback(this, BackNavigationCallback(this, 2))
        tvDiscoveryStatus = findViewById(R.id.tvDiscoveryStatus)
        containerDiscoveredTvs = findViewById(R.id.containerDiscoveredTvs)
        btnRescan = findViewById(R.id.btnRescan)
        etTvIp = findViewById(R.id.etTvIp)
        btnConnectManual = findViewById(R.id.btnConnectManual)
        layoutManualEntry = findViewById(R.id.layoutManualEntry)
        etPairingPin = findViewById(R.id.etPairingPin)
        tvPinStatus = findViewById(R.id.tvPinStatus)
        btnVerifyPin = findViewById(R.id.btnVerifyPin)
        containerPinEntry = findViewById(R.id.containerPinEntry)
        tvPinExpiry = findViewById(R.id.tvPinExpiry)
        // Created before setupDeviceDiscovery below, which stops it and starts it again.
        discovery = TvDiscoverer(this)
        btnRescan.setOnClickListener(PairingClickListener(this, 1))
        btnConnectManual.setOnClickListener(PairingClickListener(this, 2))
        btnVerifyPin.setOnClickListener(PairingClickListener(this, 3))
        etPairingPin.addTextChangedListener(PairingCodeTextWatcher(this, 0))
        val lastSavedTvIp = getRemoteApp().authStore.pairedTvIp
        if (!lastSavedTvIp.isNullOrBlank()) {
            etTvIp.setText(lastSavedTvIp)
        } else if (isEmulator()) {
            etTvIp.setText("127.0.0.1")
        }
        tvNetworkScanner = TvNetworkScanner(this)
        setupDeviceDiscovery()

        // Installation from a GitHub release
        val tvGithubToggle = findViewById<TextView>(R.id.tvGithubToggle)
        val layoutGithubSection = findViewById<View>(R.id.layoutGithubSection)
        val etGithubRepo = findViewById<EditText>(R.id.etGithubRepo)
        val btnPasteRepo = findViewById<Button>(R.id.btnPasteRepo)
        val tvPresetTwo = findViewById<TextView>(R.id.tvPresetTwo)
        val tvPresetOne = findViewById<TextView>(R.id.tvPresetOne)
        val btnInstallGithub = findViewById<Button>(R.id.btnInstallGithub)
        updateTargetTvLabel()
        tvGithubToggle.setOnClickListener(ClickDispatcher(6, layoutGithubSection, tvGithubToggle))
        btnPasteRepo.setOnClickListener(PairingPasteClickListener(this, etGithubRepo))
        tvPresetTwo.setOnClickListener(PresetUrlClickListener(etGithubRepo, 0))
        tvPresetOne.setOnClickListener(PresetUrlClickListener(etGithubRepo, 1))
        // Same listener class as the paste button, told apart by argument order: here the field
        // comes first.
        btnInstallGithub.setOnClickListener(PairingPasteClickListener(etGithubRepo, this))

        // Installation of a locally picked APK
        val btnPickApk = findViewById<Button>(R.id.btnPickApk)
        val btnScanNetwork = findViewById<Button>(R.id.btnScanNetwork)
        val btnSelectTarget = findViewById<Button>(R.id.btnSelectTarget)
        val btnInstallUpload = findViewById<Button>(R.id.btnInstallUpload)
        val etUploadTvIp = findViewById<EditText>(R.id.etUploadTvIp)
        val tvUploadToggle = findViewById<TextView>(R.id.tvUploadToggle)
        val layoutUploadSection = findViewById<View>(R.id.layoutUploadSection)
        tvNetworkScanner = TvNetworkScanner(this)
        // Preselects the stored paired TV as the upload target, so that with a cached APK the
        // upload button can be enabled at once.
        val savedTvIp = getRemoteApp().authStore.pairedTvIp
        if (!savedTvIp.isNullOrBlank()) {
            selectedTvIp = savedTvIp
            etUploadTvIp.setText(savedTvIp)
        }
        // An APK left in the cache by an earlier pick can be installed right away.
        val cachedApk = File(cacheDir, "tv_install_temp.apk")
        // A zero-length file is ignored, which leaves apkFile null and the button state untouched.
        if (cachedApk.exists() && cachedApk.length() > 0L) {
            apkFile = cachedApk
            // Dividing by 1048576 (1024 × 1024) gives megabytes to one decimal: 5,767,168 bytes
            // shows as 5.5 MB. The default locale may print a comma as the decimal mark.
            val size = String.format("%.1f MB", cachedApk.length() / 1048576f)
            val tvApkFileName = findViewById<TextView>(R.id.tvApkFileName)
            tvApkFileName?.text = "✓ ${cachedApk.name} ($size) ready"
            tvApkFileName?.setTextColor(getColor(R.color.green_success))
            // Runs after selectedTvIp was set above, so the button is enabled when both the file
            // and a saved IP exist.
            updateTvUploadButtonState()
        }
        tvUploadToggle.setOnClickListener(ClickActionListener(layoutUploadSection, tvUploadToggle, this, 9))
        btnPickApk.setOnClickListener(PairingClickListener(this, 5))
        btnScanNetwork.setOnClickListener(PairingClickListener(this, 6))
        // The IP chosen in the dialog is written into the upload field, and setText also fires
        // that field's text watcher.
        btnSelectTarget.setOnClickListener { showManualTvDialog { etUploadTvIp.setText(it) } }
        etUploadTvIp.addTextChangedListener(PairingCodeTextWatcher(this, 1))
        btnInstallUpload.setOnClickListener(PairingClickListener(this, 7))
    }

    /**
     * Stops both discovery mechanisms and the countdown so that none keeps running after the
     * screen is gone, then disconnects the installer.
     */
    override fun onDestroy() {
        super.onDestroy()
        discovery.stopDiscovery()
        countDownTimer?.cancel()
        // Guards against onDestroy running when onCreate stopped before the scanner was assigned.
        // Reading an unset lateinit would throw.
        if (::tvNetworkScanner.isInitialized) {
            tvNetworkScanner.stopDiscovery()
        }
        installer.disconnect()
    }

    /**
     * Refreshes the target label each time the screen returns to the foreground, so it matches the
     * current stored pairing.
     */
    override fun onResume() {
        super.onResume()
        updateTargetTvLabel()
    }

    /**
     * Hard cast: it throws ClassCastException if the application class is not RemoteApp.
     */
    fun getRemoteApp(): RemoteApp {
        return application as RemoteApp
    }

    /**
     * Records the host and port for the PIN step and locks the connect button with a progress
     * label. It then hands the request to a coroutine in lifecycleScope.
     */
    fun requestPairingPinAndStart(port: Int, host: String) {
        pendingHost = host
        this.port = port
        btnConnectManual.isEnabled = false
        btnConnectManual.text = "Requesting PIN…"
        lifecycleScope.launch(block = PairingRequestCoroutine(this, host, port))
    }

    /**
     * When a TV is paired, it brings up MainActivity with the flags set here and closes this
     * screen. Otherwise it only closes this screen.
     */
    fun goToRemoteOrFinish() {
        if (getRemoteApp().authStore.isPaired) {
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = 603979776
            startActivity(intent)
            finish()
        } else {
            finish()
        }
    }

    /**
     * Shows a dialog for picking a TV by hand or from a fresh Wi-Fi scan. onTvSelected is handed
     * both to the connect button's listener and to the scan list renderer.
     */
    fun showManualTvDialog(onTvSelected: (String) -> Unit) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_manual_tv_connect, null)
        val builder = MaterialAlertDialogBuilder(this)
        builder.setView(dialogView)
        val dialog = builder.create()
        val btnClose = dialogView.findViewById<View>(R.id.btnClose)
        val tvScanStatus = dialogView.findViewById<TextView>(R.id.tvDialogScanStatus)
        val containerTvs = dialogView.findViewById<LinearLayout>(R.id.containerDialogTvs)
        val etDialogTvIp = dialogView.findViewById<EditText>(R.id.etDialogTvIp)
        val btnConnect = dialogView.findViewById<Button>(R.id.btnDialogConnect)
        // Prefill source: the stored paired IP if there is one, else the trimmed text of the main
        // IP field.
        var ip = getRemoteApp().authStore.pairedTvIp
        if (ip == null) {
            ip = etTvIp.text.toString().trim()
        }
        if (!ip.isBlank() && ip.contains(".")) {
            etDialogTvIp.setText(ip)
        }
        btnClose.setOnClickListener(DialogDismissClickListener(dialog, 8))
        btnConnect.setOnClickListener(ClickActionListener2(etDialogTvIp, this, dialog, onTvSelected, 4))
        dialog.show()
        // The scan starts after show() and fills containerTvs inside the open dialog.
        tvNetworkScanner.startDiscovery(
            lifecycleScope,
            DeviceListRenderer(containerTvs, tvScanStatus, this, dialog, onTvSelected, 0)
        )
    }

    /**
     * Restarts discovery from a blank list. Clearing discoveredTvs first lets hosts found earlier
     * be listed again as new buttons.
     */
    fun setupDeviceDiscovery() {
        discoveredTvs.clear()
        containerDiscoveredTvs.removeAllViews()
        tvDiscoveryStatus.text = "Scanning for Lumora TV (Wi-Fi & USB bridge)…"
        // Stopped before starting, so a run that is already going ends before the new one begins.
        discovery.stopDiscovery()
        discovery.startDiscovery(DiscoveryCallback(this, 1), SwitchLambda(3, this))
        lifecycleScope.launch(block = DiscoverTvsCoroutine(this))
    }

    /**
     * Clears earlier results, then lists the TVs from the Wi-Fi scan in the main screen's network
     * list.
     */
    fun scanNetworkTvs() {
        val containerNetworkTvs = findViewById<LinearLayout>(R.id.containerNetworkTvs)
        containerNetworkTvs.removeAllViews()
        val tvScanStatus = findViewById<TextView>(R.id.tvNetworkScanStatus)
        tvScanStatus.text = "Scanning Wi-Fi for Android TVs..."
        tvNetworkScanner.startDiscovery(
            lifecycleScope,
            DeviceListRenderer(containerNetworkTvs, tvScanStatus, this)
        )
    }

    /**
     * Returns early when the current layout has no target label. There are three states: paired
     * with a stored IP (green, showing the name or "Connected TV"), an IP set earlier by
     * showInstallProgress (yellow), or no target yet.
     */
    fun updateTargetTvLabel() {
        val textView = findViewById<TextView>(R.id.tvTargetIp) ?: return
        val pairedTvIp = getRemoteApp().authStore.pairedTvIp
        val pairedTvName = getRemoteApp().authStore.pairedTvName
        if (getRemoteApp().authStore.isPaired && !pairedTvIp.isNullOrBlank()) {
            // A paired IP overrides any target set by showInstallProgress.
            targetTvIp = pairedTvIp
            textView.text = "📺 Target TV: ${pairedTvName ?: "Connected TV"} ($pairedTvIp)"
            textView.setTextColor(getColor(R.color.green_success))
        } else {
            val current = targetTvIp
            if (!current.isNullOrBlank()) {
                textView.text = "📺 Target TV: $targetTvIp"
                textView.setTextColor(getColor(R.color.yellow_warn))
            } else {
                textView.text = "📺 Target TV: Not selected (will prompt on install)"
                textView.setTextColor(getColor(R.color.text_help_light))
            }
        }
    }

    /**
     * Enabled only when there is both an APK and a non-blank target IP. For example, a picked file
     * with the IP "  " keeps the button disabled.
     */
    fun updateTvUploadButtonState() {
        val button = findViewById<Button>(R.id.btnInstallUpload)
        val ip = selectedTvIp
        button.isEnabled = apkFile != null && ip != null && !ip.isBlank()
    }

    /**
     * Locks the verify button with a progress label and runs the PIN check in a coroutine in
     * lifecycleScope.
     */
    fun verifyPairingPin(host: String, port: Int, pin: String) {
        btnVerifyPin.isEnabled = false
        btnVerifyPin.text = "Verifying…"
        lifecycleScope.launch(block = PairPinVerifier(this, host, port, pin))
    }

    // The names other classes call this screen's members by (PairingClickListener, ClickDispatcher,
    // PinExpiryTimer, PairingCodeTextWatcher, DeviceListRenderer, ...).
    fun pair() = goToRemoteOrFinish()

    /** The rescan button: lists the TVs found afresh, the IP entry stays below for a TV not found. */
    fun showManualEntry() {
        layoutManualEntry.visibility = View.VISIBLE
        setupDeviceDiscovery()
    }

    fun requestPin(port: Int, host: String) = requestPairingPinAndStart(port, host)

    fun verifyPin(host: String, port: Int, pin: String) = verifyPairingPin(host, port, pin)

    fun scanWifiTvs() = scanNetworkTvs()

    val filePickerLauncher get() = resultLauncher

    fun updateInstallButton() = updateTvUploadButtonState()

    fun showManualConnectDialog(onTvSelected: (String) -> Unit) = showManualTvDialog(onTvSelected)

    /** "Select Another TV" in the install confirmation: pick the target in the manual dialog. */
    fun requestConfirmation(onTvSelected: (String) -> Unit) = showManualTvDialog(onTvSelected)

    /** A row of the Wi-Fi scan tapped: it becomes the upload target (ClickActionListener2's row kind). */
    fun selectSelectedTvDevice(device: DiscoveredTvDevice, rows: LinearLayout, row: View) =
        ClickActionListener2(this, device, rows, row, 5).onClick(row)

    /**
     * Suspends until installApk returns, so it must be called from a coroutine.
     */
    suspend fun installRemoteUpdate(uri: Uri, statusView: TextView) = installApk(this, uri, statusView)

    companion object {
        /** Read by DialogDismissClickListener's default kind; it changes nothing there. */
        const val DEFAULT_FLAG = 0

        // Exposed as a static method on the class through @JvmStatic. It asks MediaHubUtils and
        // does not use the instance check above.
        @JvmStatic
        fun isEmulator(): Boolean = MediaHubUtils.isEmulator()

        // Static helper that forwards to the given activity's addDiscoveredTv. Its extra parameter
        // keeps it from clashing with the instance method.
        @JvmStatic
        fun addDiscoveredTv(activity: PairingActivity, tv: DiscoveredTv) = activity.addDiscoveredTv(tv)
    }
}
