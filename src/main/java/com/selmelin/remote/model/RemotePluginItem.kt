/*
 * Holds the metadata for one plugin and builds it from a JSON object. fromJson fills in a default
 * value for each key that is absent. It copies the "types" and "idPrefixes" arrays element by
 * element, and it turns a blank stream endpoint into null.
 */
package com.selmelin.remote.model

import org.json.JSONObject

/**
 * Represents an external stream provider or catalog extension (plugin).
 */
data class RemotePluginItem(
    val id: String,
    val name: String,
    val version: String,
    val description: String,
    val iconUrl: String,
    val sourceUrl: String,
    val isEnabled: Boolean,
    val isStreamProvider: Boolean,
    val catalogsCount: Int,
    val streamEndpoint: String? = null,
    val types: List<String> = emptyList(),
    val idPrefixes: List<String> = emptyList()
) {
    companion object {
        /**
         * Parses a JSON object into a RemotePluginItem object.
         */
        fun fromJson(json: JSONObject): RemotePluginItem {
            val typesList = mutableListOf<String>()
            // If the "types" key is missing or is not an array, optJSONArray returns null and the
            // list stays empty. Elements that are not strings are stored in their string form.
            json.optJSONArray("types")?.let { typesArray ->
                for (i in 0 until typesArray.length()) {
                    typesList.add(typesArray.optString(i))
                }
            }

            val prefixesList = mutableListOf<String>()
            // The "idPrefixes" array is handled the same way as "types": if it is absent, the list
            // stays empty.
            json.optJSONArray("idPrefixes")?.let { prefixesArray ->
                for (i in 0 until prefixesArray.length()) {
                    prefixesList.add(prefixesArray.optString(i))
                }
            }

            // When a key is absent, name becomes "Plugin", version "1.0.0", isEnabled true,
            // isStreamProvider false and catalogsCount 0. A missing or blank streamEndpoint, such
            // as "  ", becomes null.
            return RemotePluginItem(
                id = json.optString("id", ""),
                name = json.optString("name", "Plugin"),
                version = json.optString("version", "1.0.0"),
                description = json.optString("description", ""),
                iconUrl = json.optString("iconUrl", ""),
                sourceUrl = json.optString("sourceUrl", ""),
                isEnabled = json.optBoolean("isEnabled", true),
                isStreamProvider = json.optBoolean("isStreamProvider", false),
                catalogsCount = json.optInt("catalogsCount", 0),
                streamEndpoint = json.optString("streamEndpoint", "").takeIf { !it.isNullOrBlank() },
                types = typesList,
                idPrefixes = prefixesList
            )
        }
    }
}
