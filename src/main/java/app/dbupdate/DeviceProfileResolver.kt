package app.dbupdate

import android.os.Build
import devicedb.ProfileMatchType

/**
 * Matches a TV to a profile of the store's database: exact model, then series (model containment),
 * product or board, then brand, then the generic profile. This is the app's own matcher that the
 * first commit keeps inside app.bridge.CompatHolder (resolveDeviceProfile), a file that stays out of
 * the build because the rest of it is library internals; the steps and texts are the same.
 */
class DeviceProfileResolver(@JvmField val store: ProfileDatabaseStore) {

    fun resolveDeviceProfile(manufacturer: String?, model: String?, product: String?, board: String?): MatchResult {
        val db = store.database
        @Suppress("UNCHECKED_CAST")
        val profiles = db.profiles as List<TvProfile>
        val maker = (manufacturer ?: Build.MANUFACTURER ?: "").trim()
        val modelName = (model ?: Build.MODEL ?: "").trim()
        val productName = (product ?: Build.PRODUCT ?: "").trim()
        val boardName = (board ?: Build.BOARD ?: "").trim()
        fun TvProfile.strings(list: List<*>) = list.map { it.toString() }

        var type = ProfileMatchType.GENERIC_FALLBACK
        var profile: TvProfile? = profiles.firstOrNull { p -> p.strings(p.models).any { it.equals(modelName, true) } }
        if (profile != null) type = ProfileMatchType.EXACT_MODEL
        if (profile == null && modelName.isNotEmpty()) {
            profile = profiles.firstOrNull { p ->
                p.strings(p.models).any { modelName.contains(it, true) || (it.length >= 4 && it.contains(modelName, true)) }
            }
            if (profile != null) type = ProfileMatchType.SERIES_MATCH
        }
        if (profile == null) {
            profile = profiles.firstOrNull { p ->
                (productName.isNotEmpty() && p.strings(p.products).any { it.equals(productName, true) || productName.contains(it, true) }) ||
                    (boardName.isNotEmpty() && p.strings(p.boards).any { it.equals(boardName, true) || boardName.contains(it, true) })
            }
            if (profile != null) type = ProfileMatchType.SERIES_MATCH
        }
        if (profile == null && maker.isNotEmpty()) {
            profile = profiles.firstOrNull { p ->
                p.brand.equals(maker, true) || maker.contains(p.brand, true) || modelName.contains(p.brand, true)
            }
            if (profile != null) type = ProfileMatchType.BRAND_FALLBACK
        }
        if (profile == null) {
            profile = profiles.firstOrNull { it.id == "generic_android_tv" } ?: profiles.firstOrNull() ?: TvProfile(
                "generic_fallback", "Generic", "Universal Android TV", emptyList<String>(), emptyList<String>(), emptyList<String>(),
                listOf("Essential plumbing protected"),
                linkedMapOf(
                    "ads_and_recommendations" to listOf("com.google.android.apps.tv.launcherx", "com.google.android.tvrecommendations"),
                    "telemetry_and_analytics" to listOf("com.google.android.gms.feedback"),
                    "oem_preloaded_bloat" to emptyList(),
                    "stock_launcher" to listOf("com.google.android.apps.tv.launcherx", "com.google.android.apps.tv.launcherx.home", "com.google.android.tvlauncher"),
                    "voice_assistant" to listOf("com.google.android.katniss"),
                    "chromecast_and_cast" to listOf("com.google.android.apps.mediashell"),
                ),
            )
            type = ProfileMatchType.GENERIC_FALLBACK
        }
        val warnings = ArrayList<String>(profile.strings(profile.safetyWarnings))
        val cvte = "CVTE board detected: com.google.android.tungsten.setupwraith is protected to keep Wi-Fi working."
        if ((boardName.contains("cvte", true) || maker.contains("tcl", true)) && cvte !in warnings) warnings.add(cvte)
        val categories = LinkedHashMap<String, List<String>>()
        for ((k, v) in profile.categories) categories[k.toString()] = (v as List<*>).map { it.toString() }
        return MatchResult(
            profile,
            maker.ifEmpty { profile.brand },
            modelName.ifEmpty { profile.displayName },
            productName, boardName, type, warnings, categories,
        )
    }
}
