/*
 * Builds one detailed MovieItem for an id: metadata JSON is requested for the given type, retried
 * once with the other type when blank, then parsed with sorted episodes. Once metadata exists, a
 * stream request runs as an async child of the receiver scope during parsing, and its results are
 * merged into the item's links. Blank replies, a meta without id or name, or a parse error give
 * null.
 */
package app.addon.parse

import app.catalog.EpisodeItem
import app.catalog.MovieItem
import app.utils.MediaHubUtils
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import org.json.JSONObject

class MetaLoader(
    private val repository: AddonResponseParser,
    private val type: String,
    private val id: String
) {
    suspend fun CoroutineScope.join(): MovieItem? {
        // Try fetching with the requested type first
        var metaJson = repository.executeRequest(MediaHubUtils.buildCinemetaUrl(id, type))

        var finalType = type
        // Fallback: If it failed, try the opposite type (e.g., requested series, try movie)
        if (metaJson.isNullOrBlank()) {
            // Anything other than "movie", including an unknown type, falls back to "movie".
            val fallbackType = if (type == "movie") "series" else "movie"
            val fallbackJson = repository.executeRequest(MediaHubUtils.buildCinemetaUrl(id, fallbackType))
            if (!fallbackJson.isNullOrBlank()) {
                metaJson = fallbackJson
                finalType = fallbackType
            } else {
                return null
            }
        }

        val streamsDeferred = async { StreamRequestCoroutine(repository, id, finalType).fetch() as String? }

        val movie = try {
            // The !! holds because by this point metaJson is either the non-blank first reply or
            // the non-blank fallback.
            val rootObj = JSONObject(metaJson!!)
            val meta = rootObj.optJSONObject("meta") ?: return null
            val itemId = meta.optString("id")
            val name = meta.optString("name")

            if (itemId.isNullOrBlank() || name.isNullOrBlank()) {
                return null
            }

            // Shadows the constructor's type; the meta's own type wins, and finalType is used only
            // when that key is absent.
            var type = meta.optString("type", finalType)
            val genres = AddonResponseParser.parseStringList(meta, "genres")
            val cast = AddonResponseParser.parseStringList(meta, "cast")
            val director = AddonResponseParser.parseStringList(meta, "director")
            val links = AddonResponseParser.parseLinks(meta)

            // Tried in order: numeric moviedb_id, numeric tmdb_id, then both as strings; e.g.
            // {"tmdb_id": 42} yields 0 at the first step, which the > 0 filter drops, so 42 is
            // used.
            var tmdbId = meta.optInt("moviedb_id").takeIf { int -> int > 0 }
            if (tmdbId == null) tmdbId = meta.optInt("tmdb_id").takeIf { int -> int > 0 }
            if (tmdbId == null) tmdbId = meta.optString("moviedb_id").toIntOrNull()
            if (tmdbId == null) tmdbId = meta.optString("tmdb_id").toIntOrNull()

            val episodes = mutableListOf<EpisodeItem>()
            val videos = meta.optJSONArray("videos")

            if (videos != null) {
                for (k in 0 until videos.length()) {
                    // Non-object entries are skipped, and so are videos with a blank id.
                    val video = videos.optJSONObject(k) ?: continue
                    val videoId = video.optString("id").ifBlank { null }
                    if (videoId != null) {
                        val season = video.optInt("season", 0)
                        // Prefers "number" over "episode", defaulting to 0 when neither key
                        // exists.
                        val episodeNumber = if (video.has("number")) video.optInt("number", 0) else video.optInt("episode", 0)
                        // The fallbacks apply only when a key is missing; a present but empty name
                        // stays empty.
                        val title = video.optString("name", video.optString("title", "Episode $episodeNumber"))
                        val overview = video.optString("overview", video.optString("description", "")).ifBlank { null }
                        val released = video.optString("released", video.optString("firstAired", "")).ifBlank { null }
                        val thumbnail = video.optString("thumbnail").ifBlank { null }

                        episodes.add(EpisodeItem(
                            videoId,
                            title,
                            season,
                            episodeNumber,
                            released,
                            overview,
                            thumbnail
                        ))
                    }
                }
                // Sorts by season then episode, so (2,1), (1,3), (1,1) become (1,1), (1,3), (2,1).
                episodes.sortWith(compareBy<EpisodeItem>({ it.season }, { it.episode }))
            }

            // Anything with episodes, or a type mentioning series, is treated as a series
            if (episodes.isNotEmpty() || type.contains("series")) {
                type = "series"
            }

            // releaseInfo is preferred; year is used only when releaseInfo is blank.
            val releaseInfo = meta.optString("releaseInfo").ifBlank { null }
                ?: meta.optString("year").ifBlank { null }

            MovieItem(
                itemId,
                name,
                type,
                releaseInfo,
                meta.optString("poster").ifBlank { null },
                meta.optString("background").ifBlank { null },
                meta.optString("description").ifBlank { null },
                meta.optString("imdbRating").ifBlank { null },
                meta.optString("runtime").ifBlank { null },
                genres,
                cast,
                director,
                links,
                tmdbId,
                episodes
            )
        } catch (e: Exception) {
            // Any exception while parsing, such as malformed JSON, yields null.
            return null
        }

        val streams = streamsDeferred.await()
        // A null or blank stream reply gives no stream items, so the links stay as parsed.
        val streamItems = if (!streams.isNullOrBlank()) repository.parseStreams(streams) else emptyList()
        // Merged entries are kept once per type and case-insensitive name
        val mergedLinks = if (streamItems.isNotEmpty()) (movie.watchProviders + streamItems).distinctBy { item -> "${item.providerType.name}_${item.name.lowercase(Locale.ROOT)}" } else movie.watchProviders

        // Copies the parsed item, replacing only its links; e.g. an existing link named "Stream A"
        // and a stream item "stream a" of the same providerType collapse to the existing one,
        // since it comes first.
        return MovieItem(movie.id, movie.title, movie.type, movie.year, movie.posterUrl, movie.backgroundUrl, movie.synopsis, movie.rating, movie.runtime, movie.genres, movie.cast, movie.director, mergedLinks, movie.tmdbId, movie.episodes)
    }
}
