/*
 * Holds one immutable snapshot of the TV's reported state: the foreground app, DNS, ad handling,
 * screen overlays, subtitles and playback, mesh, entitlement and parental controls. Every property
 * has a default, so a caller can build an instance naming only the fields it knows. Because it is
 * a data class, a changed state comes from copy() with just the altered fields, and equals()
 * compares two snapshots field by field.
 */
package com.selmelin.remote.model

/**
 * Most flags default to false, but isAdMutingEnabled, isHotstarAutoDismissOnPause,
 * isSponsorBlockEnabled and isScreenInteractive default to true, so a bare TvStatus() reports
 * those as on. subtitleColor needs toInt() because 0xFFFFFFFF is a Long literal above
 * Int.MAX_VALUE; converted, it becomes -1.
 */
data class TvStatus(
    val activeApp: String = "UNKNOWN", 
    val activeAppName: String? = null,
    val foregroundPackage: String? = null,
    val isDnsActive: Boolean = false,
    val dnsPresetId: String? = null,
    val dnsPresetName: String? = null,
    val dnsPresetPrimaryIp: String? = null,
    val customDnsIp: String? = null,
    val isAdSkipActive: Boolean = false,
    val isFastForwardAdsActive: Boolean = false,
    val isAudioMuted: Boolean = false,
    val isAdMutingEnabled: Boolean = true,
    val isEndTimeShowing: Boolean = false,
    val isEndTimeEnabled: Boolean = false,
    val isCinemaMatteShowing: Boolean = false,
    val isCinemaMatteEnabled: Boolean = false,
    val cinemaMatteMode: String = "TOP_BAR_ONLY",
    val cinemaMatteHeightPx: Int = 50,
    val isHide4kLogoShowing: Boolean = false,
    val isHide4kLogoEnabled: Boolean = false,
    val hide4kLogoHeightPx: Int = 50,
    val isHotstarAutoDismissOnPause: Boolean = true,
    val cornerLogoWidthPx: Int = 280,
    val cornerLogoHeightPx: Int = 90,
    val isMacroRunning: Boolean = false,
    val autoAdSkipSpeed: String? = null,
    val autoAdSkipMinutes: Int? = null,
    val isImeActive: Boolean = false,
    val focusedInputId: String? = null,

    // --- SUBTITLES, SPONSORBLOCK & PLAYBACK ---
    val isSubtitlesEnabled: Boolean = false,
    val subtitleFontScale: Float = 1.0f,
    val subtitleColor: Int = 0xFFFFFFFF.toInt(),
    val isSponsorBlockEnabled: Boolean = true,
    val isPlayerActive: Boolean = false,
    val isPluginOverlayShowing: Boolean = false,
    val playback: PlaybackInfo? = null,

    val mesh: MeshStatus? = null,

    // --- ENTITLEMENT ---
    val isPro: Boolean = false,
    val isSupporter: Boolean = false,
    val tier: String = "lifetime",
    val tierDisplayName: String = "SelmeLin TV Pro",
    val hasSavedKey: Boolean = false,
    val maskedLicenseKey: String? = null,
    val remoteKeyAvailable: Boolean = false,

    // --- PARENTAL CONTROLS ---
    val deviceRole: String = "PARENT",
    val blockedAppsCount: Int = 0,
    val screenTimerRemainingSeconds: Long = 0L,
    val episodeSleepRemaining: Int = 0,
    val isScreenTimeExpired: Boolean = false,
    val isScreenInteractive: Boolean = true
)
