/*
 * Keeps the remote's pairing details, device identity, license flags and UI, audio and layout
 * settings in one private SharedPreferences file, with one key per setting. Most members are a
 * getter and setter pair that read or write that key with a fixed default. The auth token, saved
 * license key and mesh PIN go through KeystoreHelper.encrypt on write and KeystoreHelper.decrypt
 * on read, while other values are stored as they are. Lists are stored as JSON array strings and
 * sets as string sets. Writes use apply(), so a later read on this store sees the new value at
 * once while the disk write finishes in the background.
 */
package com.selmelin.remote.storage

import android.content.Context
import android.content.SharedPreferences
import android.os.Build

/**
 * The context is used only to open the preferences file and is not kept as a field.
 */
class AuthStore(context: Context) {
    /**
     * MODE_PRIVATE limits the file to this app's own user ID; every accessor below reads or writes
     * through this single instance.
     */
    private val prefs : SharedPreferences = context.getSharedPreferences("selmelin_remote_auth", Context.MODE_PRIVATE)

    fun isPaired(): Boolean {
        // Pairing needs a non-blank token plus at least one way to reach the TV. Example: token
        // "t", ip null, serverId "s1" gives true; token "t" with both ip and serverId null gives
        // false; a blank token gives false whatever else is set.
        val token = getAuthToken()
        val ip = getPairedTvIp()
        val serverId = getPairedTvServerId()
        return !token.isNullOrBlank() && (!ip.isNullOrBlank() || !serverId.isNullOrBlank())
    }

    // Emulator host aliases are normalized to loopback
    fun getPairedTvIp(): String? {
        val saved = prefs.getString("paired_tv_ip", null)
        return when (saved) {
            "localhost" -> "127.0.0.1"
            "10.0.2.2", "10.0.2.15" -> if (isEmulatorEnv()) "127.0.0.1" else saved
            else -> saved
        }
    }
    fun setPairedTvIp(ip: String?) {
        // This applies the same mapping as getPairedTvIp. A null ip reaches putString as null,
        // which SharedPreferences treats as removing the key.
        val optimizedIp = when (ip) {
            "localhost" -> "127.0.0.1"
            "10.0.2.2", "10.0.2.15" -> if (isEmulatorEnv()) "127.0.0.1" else ip
            else -> ip
        }
        prefs.edit().putString("paired_tv_ip", optimizedIp).apply()
    }

    /**
     * Falls back to 8765 when no port was saved, including after clearPairing removes the key.
     */
    fun getPairedTvPort(): Int = prefs.getInt("paired_tv_port", 8765)
    fun setPairedTvPort(port: Int) = prefs.edit().putInt("paired_tv_port", port).apply()

    fun getPairedTvName(): String? = prefs.getString("paired_tv_name", null)
    fun setPairedTvName(name: String?) = prefs.edit().putString("paired_tv_name", name).apply()

    fun getPairedTvMac(): String? = prefs.getString("paired_tv_mac", null)
    fun setPairedTvMac(mac: String?) = prefs.edit().putString("paired_tv_mac", mac).apply()

    fun getPairedTvServerId(): String? = prefs.getString("paired_tv_server_id", null)
    fun setPairedTvServerId(serverId: String?) = prefs.edit().putString("paired_tv_server_id", serverId).apply()

    // Auth token is stored encrypted
    fun getAuthToken(): String? = KeystoreHelper.decrypt(prefs.getString("auth_token", null))
    /**
     * A null token stores null, which removes the key; a non-null token is encrypted before it is
     * written.
     */
    fun setAuthToken(token: String?) = prefs.edit().putString(
        "auth_token",
        token?.let { KeystoreHelper.encrypt(it) }
    ).apply()

    /**
     * The ID is created lazily. The first call stores a random UUID and later calls return that
     * same string. clearPairing and clearLicense leave this key in place.
     */
    fun getDeviceId(): String {
        var id = prefs.getString("device_id", null)
        if (id == null) {
            id = java.util.UUID.randomUUID().toString()
            prefs.edit().putString("device_id", id).apply()
        }
        return id
    }

    private fun isEmulatorEnv(): Boolean {
        val fingerprint = Build.FINGERPRINT ?: ""
        val model = Build.MODEL ?: ""
        val hardware = Build.HARDWARE ?: ""
        return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown") ||
            model.contains("google_sdk") || model.contains("Emulator") ||
            model.contains("Android SDK built for x86") ||
            hardware.contains("goldfish") || hardware.contains("ranchu")
    }

    // Manufacturer with capitalized first letter, followed by the model
    fun getDeviceName(): String {
        // Only the first character is upper-cased. Example: manufacturer "acme" with model "X1"
        // gives "Acme X1". Nothing is read from preferences.
        val manufacturer = Build.MANUFACTURER
        return "${manufacturer.replaceFirstChar { it.uppercase() }} ${Build.MODEL}"
    }

    // Device role: PARENT, CHILD or PARTNER (default: PARENT)
    fun getDeviceRole(): String = prefs.getString("device_role", "PARENT") ?: "PARENT"
    /**
     * Any string is accepted. The three flags below compare for an exact match, so a role other
     * than PARENT, CHILD or PARTNER leaves all three false.
     */
    fun setDeviceRole(role: String) = prefs.edit().putString("device_role", role).apply()
    val isChildRemote: Boolean get() = getDeviceRole() == "CHILD"
    val isParentRemote: Boolean get() = getDeviceRole() == "PARENT"
    val isPartnerRemote: Boolean get() = getDeviceRole() == "PARTNER"

    // Show All Actions toggle
    fun isShowAllActionsEnabled(): Boolean = prefs.getBoolean("show_all_actions_enabled", false)
    fun setShowAllActionsEnabled(enabled: Boolean) = prefs.edit().putBoolean("show_all_actions_enabled", enabled).apply()

    /**
     * Defaults to "free" when unset; clearLicense removes this key, so it reverts to "free".
     */
    fun getLicenseTier(): String = prefs.getString("license_tier", "free") ?: "free"
    fun setLicenseTier(tier: String) = prefs.edit().putString("license_tier", tier).apply()
    
    // Defaults to active when a license key is saved
    fun isProActive(): Boolean {
        // The stored flag wins whenever it exists. When it is absent, the default depends on
        // whether a decrypted key is present. Example: key saved and flag absent gives true;
        // setProActive(false) then gives false even with the key present; after clearLicense, both
        // are gone and the result is false.
        val hasKey = !getSavedLicenseKey().isNullOrBlank()
        return prefs.getBoolean("is_pro_active", hasKey)
    }
    fun setProActive(active: Boolean) = prefs.edit().putBoolean("is_pro_active", active).apply()

    // Supporter state
    fun isSupporterActive(): Boolean = prefs.getBoolean("is_supporter_active", false)
    fun setSupporterActive(active: Boolean) = prefs.edit().putBoolean("is_supporter_active", active).apply()
    /**
     * All four license keys are removed in a single editor, so they clear together. Pairing, role
     * and device ID are untouched.
     */
    fun clearLicense() {
        prefs.edit()
            .remove("saved_license_key")
            .remove("is_pro_active")
            .remove("is_supporter_active")
            .remove("license_tier")
            .apply()
    }

    // Cached Bluetooth address of the paired TV
    fun getPairedTvBluetoothAddress(): String? = prefs.getString("paired_tv_bt_address", null)
    fun setPairedTvBluetoothAddress(address: String?) = prefs.edit().putString("paired_tv_bt_address", address).apply()
    /**
     * The six pairing keys are removed together. Because the token goes with them, isPaired()
     * returns false afterwards, and the port reads back as 8765. The Bluetooth address, device ID
     * and role are kept.
     */
    fun clearPairing() {
        prefs.edit()
            .remove("paired_tv_ip")
            .remove("paired_tv_port")
            .remove("paired_tv_name")
            .remove("paired_tv_mac")
            .remove("paired_tv_server_id")
            .remove("auth_token")
            .apply()
    }

    /**
     * Defaults to "ARROWS". The three flags below are all false for ARROWS or for any mode string
     * they don't name.
     */
    fun getDpadMode(): String = prefs.getString("dpad_mode", "ARROWS") ?: "ARROWS"
    fun setDpadMode(mode: String) = prefs.edit().putString("dpad_mode", mode).apply()

    val isCursorMode: Boolean get() = getDpadMode() == "CURSOR"
    val isAirMouseMode: Boolean get() = getDpadMode() == "AIR_MOUSE"
    val isJoystickMode: Boolean get() = getDpadMode() == "JOYSTICK"

    // User-selected theme key
    fun getSelectedTheme(): String = prefs.getString("selected_theme", "cyber_cyan") ?: "cyber_cyan"
    fun setSelectedTheme(theme: String) = prefs.edit().putString("selected_theme", theme).apply()

    // Custom remote layout: section order and hidden sections
    fun getCustomSectionOrder(): List<String> {
        // A missing key gives an empty list. Any exception while parsing also gives an empty list,
        // never a partial one.
        val saved = prefs.getString("custom_section_order", null) ?: return emptyList()
        return try {
            val arr = org.json.JSONArray(saved)
            val list = mutableListOf<String>()
            for (i in 0 until arr.length()) {
                list.add(arr.getString(i))
            }
            list
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * An empty order is stored as "[]", which reads back as an empty list.
     */
    fun saveCustomSectionOrder(order: List<String>) {
        val arr = org.json.JSONArray()
        order.forEach { arr.put(it) }
        prefs.edit().putString("custom_section_order", arr.toString()).apply()
    }

    fun getHiddenSectionIds(): Set<String> {
        // toSet() returns a copy, so callers never hold the set that SharedPreferences returned.
        return prefs.getStringSet("hidden_section_ids", null)?.toSet() ?: emptySet()
    }

    fun saveHiddenSectionIds(hiddenIds: Set<String>) {
        prefs.edit().putStringSet("hidden_section_ids", hiddenIds).apply()
    }

    fun getDpadButtonOrder(): List<String> {
        val defaultOrder = DEFAULT_DPAD_BUTTON_ORDER
        // Without a saved order, and on any parse failure, this returns the companion's default
        // list.
        val saved = prefs.getString("custom_dpad_button_order", null) ?: return defaultOrder
        return try {
            val arr = org.json.JSONArray(saved)
            val list = mutableListOf<String>()
            for (i in 0 until arr.length()) {
                list.add(arr.getString(i))
            }
            // Require exactly 6 distinct keys
            if (list.size == 6 && list.toSet().size == 6) {
                list
            } else {
                defaultOrder
            }
        } catch (e: Exception) {
            defaultOrder
        }
    }

    /**
     * No validation happens on save; an order that fails the check in getDpadButtonOrder is stored
     * as given but reads back as the default.
     */
    fun saveDpadButtonOrder(order: List<String>) {
        val arr = org.json.JSONArray()
        order.forEach { arr.put(it) }
        prefs.edit().putString("custom_dpad_button_order", arr.toString()).apply()
    }

    /**
     * Defaults to "MEDIUM"; any string is stored as given.
     */
    fun getHapticStrength(): String = prefs.getString("haptic_strength", "MEDIUM") ?: "MEDIUM"
    fun setHapticStrength(strength: String) = prefs.edit().putString("haptic_strength", strength).apply()

    // Spatial surround and lip sync settings
    fun isSpatialSurroundEnabled(): Boolean = prefs.getBoolean("spatial_surround_enabled", true)
    fun setSpatialSurroundEnabled(enabled: Boolean) = prefs.edit().putBoolean("spatial_surround_enabled", enabled).apply()

    /**
     * Defaults to "CINEMA_3D" when unset.
     */
    fun getSpatialSurroundMode(): String = prefs.getString("spatial_surround_mode", "CINEMA_3D") ?: "CINEMA_3D"
    fun setSpatialSurroundMode(mode: String) = prefs.edit().putString("spatial_surround_mode", mode).apply()

    /**
     * Defaults to 0 ms and is stored with no range check, so negative values pass through.
     */
    fun getUserLipSyncOffsetMs(): Int = prefs.getInt("user_lip_sync_offset_ms", 0)
    fun setUserLipSyncOffsetMs(ms: Int) = prefs.edit().putInt("user_lip_sync_offset_ms", ms).apply()

    /**
     * Missing fields don't throw: optString gives an empty packageName or label, and isLeanback
     * defaults to true. A missing or blank icon becomes null. A malformed array or element makes
     * the whole result empty.
     */
    fun getCachedInstalledApps(): List<com.selmelin.remote.model.TvAppItem> {
        val jsonString = prefs.getString("cached_installed_apps", null) ?: return emptyList()
        return try {
            val array = org.json.JSONArray(jsonString)
            val list = mutableListOf<com.selmelin.remote.model.TvAppItem>()
            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                list.add(
                    com.selmelin.remote.model.TvAppItem(
                        packageName = obj.optString("packageName"),
                        label = obj.optString("label"),
                        isLeanback = obj.optBoolean("isLeanback", true),
                        icon = obj.optString("icon", "").takeIf { it.isNotBlank() }
                    )
                )
            }
            list
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * The icon is written only when it is non-blank, which the reader turns back into null.
     */
    fun saveCachedInstalledApps(apps: List<com.selmelin.remote.model.TvAppItem>) {
        val array = org.json.JSONArray()
        apps.forEach { app ->
            val obj = org.json.JSONObject()
            obj.put("packageName", app.packageName)
            obj.put("label", app.label)
            obj.put("isLeanback", app.isLeanback)
            if (!app.icon.isNullOrBlank()) {
                obj.put("icon", app.icon)
            }
            array.put(obj)
        }
        prefs.edit().putString("cached_installed_apps", array.toString()).apply()
    }

    /**
     * Another name for saveCachedInstalledApps with the same behavior.
     */
    fun cacheInstalledApps(apps: List<com.selmelin.remote.model.TvAppItem>) {
        saveCachedInstalledApps(apps)
    }

    fun getCachedBlockedApps(): Set<String> {
        // Defaults to an empty set when nothing is cached.
        return prefs.getStringSet("cached_blocked_apps", kotlin.collections.emptySet()) ?: kotlin.collections.emptySet()
    }

    fun setCachedBlockedApps(value: Set<String>) {
        prefs.edit().putStringSet("cached_blocked_apps", value).apply()
    }

    /**
     * Another name for setCachedBlockedApps with the same behavior.
     */
    fun saveCachedBlockedApps(apps: Set<String>) {
        setCachedBlockedApps(apps)
    }

    fun getCustomAppOrder(): List<String> {
        // Parsing works as in getCustomSectionOrder: a missing key or any parse error gives an
        // empty list.
        val saved = prefs.getString("custom_app_order", null) ?: return emptyList()
        return try {
            val arr = org.json.JSONArray(saved)
            val list = mutableListOf<String>()
            for (i in 0 until arr.length()) {
                list.add(arr.getString(i))
            }
            list
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun saveCustomAppOrder(order: List<String>) {
        val arr = org.json.JSONArray()
        order.forEach { arr.put(it) }
        prefs.edit().putString("custom_app_order", arr.toString()).apply()
    }

    // Mouse pad sensitivity
    fun getMouseSensitivity(): Float = prefs.getFloat("mouse_sensitivity", 1.0f)
    /**
     * Defaults to 1.0 and is stored without clamping.
     */
    fun setMouseSensitivity(value: Float) = prefs.edit().putFloat("mouse_sensitivity", value).apply()

    // Audio routing toggles
    fun isAudioRoutingEnabled(): Boolean = prefs.getBoolean("audio_routing_enabled", false)
    fun setAudioRoutingEnabled(enabled: Boolean) = prefs.edit().putBoolean("audio_routing_enabled", enabled).apply()

    /**
     * Defaults to true, unlike the audio routing toggle above, which defaults to false.
     */
    fun isMuteTvSpeakersOnRouting(): Boolean = prefs.getBoolean("mute_tv_speakers_on_routing", true)
    fun setMuteTvSpeakersOnRouting(enabled: Boolean) = prefs.edit().putBoolean("mute_tv_speakers_on_routing", enabled).apply()

    // Volume and Bluetooth settings
    fun getPhoneMediaVolume(): Int = prefs.getInt("phone_media_volume", 50)
    /**
     * Defaults to 50, while the TV stream volume below defaults to 80; neither setter checks a
     * range.
     */
    fun setPhoneMediaVolume(value: Int) = prefs.edit().putInt("phone_media_volume", value).apply()

    fun getTvAudioStreamVolume(): Int = prefs.getInt("tv_audio_stream_volume", 80)
    fun setTvAudioStreamVolume(value: Int) = prefs.edit().putInt("tv_audio_stream_volume", value).apply()

    /**
     * Defaults to true when never set.
     */
    fun isBluetoothEnabled(): Boolean = prefs.getBoolean("is_bluetooth_enabled", true)
    fun setBluetoothEnabled(enabled: Boolean) = prefs.edit().putBoolean("is_bluetooth_enabled", enabled).apply()

    // Saved license key, trimmed and stored encrypted
    fun getSavedLicenseKey(): String? = KeystoreHelper.decrypt(prefs.getString("saved_license_key", null))
    /**
     * The key is trimmed before encryption, so " ABC " is stored as "ABC". A null key removes the
     * entry, which also changes the default used by isProActive.
     */
    fun setSavedLicenseKey(key: String?) = prefs.edit().putString(
        "saved_license_key",
        key?.trim()?.let { KeystoreHelper.encrypt(it) }
    ).apply()

    // AUDIO ROUTING SECTION COLLAPSE PERSISTENCE
    fun isAudioRoutingSectionMinimized(): Boolean = prefs.getBoolean("is_audio_routing_minimized", false)
    fun setAudioRoutingSectionMinimized(minimized: Boolean) = prefs.edit().putBoolean("is_audio_routing_minimized", minimized).apply()

    // SUBTITLE TOGGLE COLLAPSE PERSISTENCE
    fun isSubtitleSectionMinimized(): Boolean = prefs.getBoolean("is_subtitle_minimized", false)
    fun setSubtitleSectionMinimized(minimized: Boolean) = prefs.edit().putBoolean("is_subtitle_minimized", minimized).apply()

    // SPATIAL MESH SERVER SECTION COLLAPSE PERSISTENCE
    fun isMeshSectionMinimized(): Boolean = prefs.getBoolean("is_mesh_section_minimized", false)
    fun setMeshSectionMinimized(minimized: Boolean) = prefs.edit().putBoolean("is_mesh_section_minimized", minimized).apply()

    // CYBER CURSOR OVERLAY TOGGLE PERSISTENCE
    fun isCyberCursorOverlayEnabled(): Boolean = prefs.getBoolean("is_cyber_cursor_overlay_enabled", true)
    fun setCyberCursorOverlayEnabled(enabled: Boolean) = prefs.edit().putBoolean("is_cyber_cursor_overlay_enabled", enabled).apply()

    // Last mesh server address and PIN (PIN stored encrypted)
    fun getLastMeshServerAddress(): String? = prefs.getString("last_mesh_server_address", null)
    fun setLastMeshServerAddress(address: String?) = prefs.edit().putString("last_mesh_server_address", address).apply()
    /**
     * The PIN is handled like the auth token: encrypted on write, decrypted on read, and removed
     * when set to null.
     */
    fun getLastMeshServerPin(): String? = KeystoreHelper.decrypt(prefs.getString("last_mesh_server_pin", null))
    fun setLastMeshServerPin(pin: String?) = prefs.edit().putString(
        "last_mesh_server_pin",
        pin?.let { KeystoreHelper.encrypt(it) }
    ).apply()

    // TV audio mixing mode (default MIX_BOTH)
    fun getAudioMixingMode(): String = prefs.getString("audio_mixing_mode", "MIX_BOTH") ?: "MIX_BOTH"
    /**
     * Any mode string is stored; the getter falls back to "MIX_BOTH" only when the key is absent.
     */
    fun setAudioMixingMode(mode: String) {
        prefs.edit().putString("audio_mixing_mode", mode).apply()
    }

    /**
     * Defaults to 15 minutes when unset.
     */
    fun getAutoPlayMinutes(): Int = prefs.getInt("auto_play_minutes", 15)
    fun setAutoPlayMinutes(minutes: Int) {
        prefs.edit().putInt("auto_play_minutes", minutes).apply()
    }

    // Property forms of the accessors above, for the Kotlin callers that use property syntax.
    var pairedTvIp: String?
        @JvmName("pairedTvIp") get() = getPairedTvIp()
        @JvmName("pairedTvIp") set(value) = setPairedTvIp(value)
    var pairedTvPort: Int
        @JvmName("pairedTvPort") get() = getPairedTvPort()
        @JvmName("pairedTvPort") set(value) = setPairedTvPort(value)
    var pairedTvName: String?
        @JvmName("pairedTvName") get() = getPairedTvName()
        @JvmName("pairedTvName") set(value) = setPairedTvName(value)
    var pairedTvMac: String?
        @JvmName("pairedTvMac") get() = getPairedTvMac()
        @JvmName("pairedTvMac") set(value) = setPairedTvMac(value)
    var pairedTvServerId: String?
        @JvmName("pairedTvServerId") get() = getPairedTvServerId()
        @JvmName("pairedTvServerId") set(value) = setPairedTvServerId(value)
    var authToken: String?
        @JvmName("authToken") get() = getAuthToken()
        @JvmName("authToken") set(value) = setAuthToken(value)
    /**
     * Reading this property can also create and store the device ID, as getDeviceId does.
     */
    val deviceId: String @JvmName("deviceId") get() = getDeviceId()
    val deviceName: String @JvmName("deviceName") get() = getDeviceName()
    var deviceRole: String
        @JvmName("deviceRole") get() = getDeviceRole()
        @JvmName("deviceRole") set(value) = setDeviceRole(value)
    /**
     * The JVM name "paired" avoids a clash with the isPaired() function of the same signature.
     */
    val isPaired: Boolean @JvmName("paired") get() = isPaired()
    var licenseTier: String
        @JvmName("licenseTier") get() = getLicenseTier()
        @JvmName("licenseTier") set(value) = setLicenseTier(value)
    var proActive: Boolean
        /**
         * Reads use the same derived default as isProActive, so they can return true even when the
         * flag was never set.
         */
        @JvmName("proActive") get() = isProActive()
        @JvmName("proActive") set(value) = setProActive(value)
    var supporterActive: Boolean
        @JvmName("supporterActive") get() = isSupporterActive()
        @JvmName("supporterActive") set(value) = setSupporterActive(value)
    var savedLicenseKey: String?
        @JvmName("savedLicenseKey") get() = getSavedLicenseKey()
        @JvmName("savedLicenseKey") set(value) = setSavedLicenseKey(value)
    var pairedTvBluetoothAddress: String?
        @JvmName("pairedTvBluetoothAddress") get() = getPairedTvBluetoothAddress()
        @JvmName("pairedTvBluetoothAddress") set(value) = setPairedTvBluetoothAddress(value)
    var selectedTheme: String
        @JvmName("selectedTheme") get() = getSelectedTheme()
        @JvmName("selectedTheme") set(value) = setSelectedTheme(value)

    companion object {
        // @JvmField exposes the list as a static field for Java callers. Its six distinct entries
        // pass the check in getDpadButtonOrder.
        @JvmField
        val DEFAULT_DPAD_BUTTON_ORDER: List<String> = listOf("vol_up", "mute", "type", "vol_down", "back", "home")
    }
}

