/*
 * Builds the list of playable stream options for one catalog item by trying several sources in
 * order. Repository results that are not empty end the search at once. Otherwise a cloud-embed
 * deep-link option is added when a positive TMDB id exists, then streams come from matching
 * enabled remote plugins. A fixed public stream endpoint is queried only when no usable plugin
 * list came back. Every result goes through parser.sortStreams, and parser.requester and
 * parser.parseStreams do all of the fetching and parsing.
 */
package app.addon.parse

import app.catalog.CatalogStreamOption
import app.catalog.SourceType
import app.tv.remote.TvApiClient

internal class StreamResolver(
    private val type: String,
    private val season: Int?,
    private val episode: Int?,
    private val id: String,
    private val repository: TvApiClient?,
    private val parser: StreamParser,
    private val tmdbId: Int?
) {
    suspend fun resolve(): List<CatalogStreamOption> {
        val list = mutableListOf<CatalogStreamOption>()
        var finalId = id
        // Series ids get season and episode appended unless the id already has a colon, so "tt123"
        // with season 1 and episode 2 becomes "tt123:1:2". This same finalId is used by every
        // source below.
        if (type == "series" && season != null && episode != null && !finalId.contains(":")) {
            finalId += ":$season:$episode"
        }

        // A repository exception or failed result is swallowed, and resolution falls through to
        // the embed option and the plugins.
        repository?.let { repo ->
            try {
                val staticStreams = repo.sendSeekSettings(finalId, type, season, episode).getOrNull()
                if (!staticStreams.isNullOrEmpty()) {
                    list.addAll(staticStreams)
                    if (list.isNotEmpty()) return parser.sortStreams(list)
                }
            } catch (_: Exception) {
            }
        }

        // A null, zero or negative tmdbId adds no embed option. The option id uses 0 for a missing
        // season or episode, so tmdb 550 with neither ends in "550_0_0".
        tmdbId?.takeIf { it > 0 }?.let { tmdb ->
            val deepLink = if (type == "series" && season != null && episode != null) {
                "vidy://play?type=series&tmdb=$tmdb&season=$season&episode=$episode"
            } else {
                "vidy://play?type=$type&tmdb=$tmdb"
            }
            list.add(
                CatalogStreamOption(
                    "vidy_${tmdb}_${season ?: 0}_${episode ?: 0}",
                    if (season != null && episode != null) "Vidy Cloud Embed (S${season}E${episode})" else "Vidy Cloud Embed Player",
                    "1080p Auto",
                    SourceType.VIDY, null, null,
                    deepLink, null,
                    "Instant Stream (Fast)",
                    "Vidy Embed", null, null, emptyMap<String, Any?>()
                )
            )
        }

        // Torrentio is only queried when no usable remote plugin was found
        val usedRemotes = repository?.let { repo ->
            try {
                // Only enabled plugins with a non-blank stream endpoint are kept. A failed
                // discovery call gives null, which counts as no plugins.
                val plugins = repo.startDiscovery().getOrNull()
                    ?.filter { it.isEnabled && !it.streamEndpoint.isNullOrBlank() }
                if (plugins.isNullOrEmpty()) {
                    false
                } else {
                    try {
                        // usedRemotes becomes true as soon as some plugin survives the filter,
                        // even if none matches the id or every request fails. An exception from
                        // one plugin stops the rest of the loop, but streams already added are
                        // kept.
                        plugins.forEach { plugin ->
                            if (plugin.idPrefixes.isEmpty() || plugin.idPrefixes.any { finalId.startsWith(it) }) {
                                // Plugins whose id contains "vidy", ignoring case, are skipped.
                                if (!plugin.id.contains("vidy", true)) {
                                    // The !! cannot fail here because the filter kept only
                                    // non-blank endpoints. Placeholders are filled literally, so
                                    // "…/stream/{type}/{id}.json" becomes
                                    // "…/stream/series/tt123:1:2.json".
                                    val streamUrl = plugin.streamEndpoint!!
                                        .replace("{type}", type)
                                        .replace("{id}", finalId)
                                    val json = parser.requester(streamUrl)
                                    if (!json.isNullOrBlank()) {
                                        list.addAll(parser.parseStreams(json, plugin.name))
                                    }
                                }
                            }
                        }
                    } catch (_: Exception) {
                    }
                    true
                }
            } catch (_: Exception) {
                false
            }
        } ?: false

        // For a movie "tt1" this requests ".../stream/movie/tt1.json". An empty or null body adds
        // nothing.
        if (!usedRemotes) {
            val torJson = parser.requester("https://torrentio.strem.fun/stream/$type/$finalId.json")
            if (!torJson.isNullOrBlank()) {
                list.addAll(parser.parseStreams(torJson, "Torrentio"))
            }
        }
        return parser.sortStreams(list)
    }
}
