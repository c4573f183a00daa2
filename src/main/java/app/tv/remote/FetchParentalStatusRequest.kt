package app.tv.remote

import app.compat.Logger

import com.selmelin.remote.model.PairedDeviceRoleInfo
import com.selmelin.remote.model.ParentalStatus

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection

import org.json.JSONObject

/**
 * Reads the parental status from the paired TV, caches the device role and blocked apps in
 * authStore, and maps the JSON into a ParentalStatus with defaults for any missing field.
 */
internal class FetchParentalStatusRequest(
    private val session: TvApiClient,
) {
    suspend operator fun invoke(): Result<ParentalStatus> {
        return session.authStore.let { store ->
            val ip = store.pairedTvIp ?: return Logger.fail("Not connected to TV")
            val port = store.pairedTvPort
            val token = store.authToken ?: return Logger.fail("Device not paired")
            try {
            val url = buildServerUrl(ip, port, "/api/parental/status")
            val conn = (url.openConnection() as HttpURLConnection).apply {
                connectTimeout = 4000; readTimeout = 4000; requestMethod = "GET"
                setRequestProperty("Authorization", "Bearer $token")
            }
            // A non-200 status throws, and the catch turns it into a failure before any store
            // field is written.
            if (conn.responseCode != 200) throw Exception("HTTP ${conn.responseCode}")

            val body = BufferedReader(
                InputStreamReader(conn.inputStream, Charsets.UTF_8)
            ).use { it.readText() }
            // Malformed JSON throws here and also becomes a failure with the store unchanged.
            val json = JSONObject(body)
            // An absent deviceRole defaults to "PARENT", and that default is written to the store
            // as well.
            val role = json.optString("deviceRole", "PARENT")
            store.deviceRole = role
            val blockedApps = mutableListOf<String>()
            val blockedAppsArray = json.optJSONArray("blockedApps")
            if (blockedAppsArray != null) {
                for (i in 0 until blockedAppsArray.length()) {
                    // Entries are trimmed, and empty ones are dropped, e.g. [" a ", "", "  "]
                    // becomes ["a"].
                    blockedAppsArray.optString(i, "").trim().takeIf { it.isNotEmpty() }?.let(blockedApps::add)
                }
            }
            // The cache gets a set, so duplicates collapse there, while the returned list keeps
            // duplicates and server order.
            store.saveCachedBlockedApps(blockedApps.toSet())

            val devices = mutableListOf<PairedDeviceRoleInfo>()
            val devicesArray = json.optJSONArray("devices")
            if (devicesArray != null) {
                for (i in 0 until devicesArray.length()) {
                    // Array entries that are not objects are skipped; missing fields fall back to
                    // the defaults below.
                    devicesArray.optJSONObject(i)?.let { devObj ->
                        devices.add(PairedDeviceRoleInfo(
                            id = devObj.optString("id", ""),
                            name = devObj.optString("name", "Mobile"),
                            role = devObj.optString("role", "PARENT"),
                            pairedAt = devObj.optLong("pairedAt", 0),
                            lastSeen = devObj.optLong("lastSeen", 0),
                            isCurrentDevice = devObj.optBoolean("isCurrentDevice", false)
                        ))
                    }
                }
            }

            // isParentalControlEnabled defaults to true when absent, while the other flags default
            // to false and the counters to 0.
            Result.success(ParentalStatus(
                deviceRole = role,
                isParentalControlEnabled = json.optBoolean("isParentalControlEnabled", true),
                hasPin = json.optBoolean("hasPin", false),
                blockedApps = blockedApps,
                screenTimerInitialMinutes = json.optInt("screenTimerInitialMinutes", 0),
                screenTimerRemainingSeconds = json.optLong("screenTimerRemainingSeconds", 0),
                episodeSleepRemaining = json.optInt("episodeSleepRemaining", 0),
                devices = devices,
                isScreenTimeExpired = json.optBoolean("isScreenTimeExpired", false)
            ))
        } catch (e: Exception) {
            Result.failure(e)
        }
        }
    }

}
