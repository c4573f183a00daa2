package app.addon.parse

import app.catalog.MovieItem
import app.catalog.WatchProviderItem
import kotlinx.coroutines.coroutineScope

// The names the catalog screen and MetaLoader call on AddonResponseParser; each runs the loader
// beside it that does the work.

/** The raw body of a GET on [url] through the parser's JSON source, or null on any failure. */
fun AddonResponseParser.executeRequest(url: String): String? = source.invoke(url) as String?

/** WatchHub providers of a stream response (the static parser, called on an instance). */
@Suppress("UNCHECKED_CAST")
fun AddonResponseParser.parseStreams(jsonStr: String): List<WatchProviderItem> =
    AddonResponseParser.parseStreams(jsonStr) as List<WatchProviderItem>

suspend fun AddonResponseParser.fetchTopMovies(): List<MovieItem> = PrimaryCatalogLoader(this).load()

suspend fun AddonResponseParser.fetchTopSeries(): List<MovieItem> = SecondaryCatalogLoader(this).load()

/** Trending: top movies and top series interleaved, one entry per id. */
suspend fun AddonResponseParser.loadCombinedCatalog(): List<MovieItem> =
    coroutineScope { with(CombinedCatalogLoader(this@loadCombinedCatalog)) { join() } }

/** Anime: the Animation genre of series and movies, interleaved. */
suspend fun AddonResponseParser.loadCombinedStreams(): List<MovieItem> = CombinedStreamsLoader(this).load()

/** One genre of movies and series, interleaved. */
suspend fun AddonResponseParser.loadCombinedMeta(genre: String): List<MovieItem> = CombinedMetaLoader(this, genre).load()

/** Movies and series matching [query]. */
suspend fun AddonResponseParser.searchAll(query: String): List<MovieItem> = SearchLoader(this, query).join()
