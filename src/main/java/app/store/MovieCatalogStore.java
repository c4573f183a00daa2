/*
 * Keeps a movie watchlist and a resume history in private SharedPreferences, each stored as one
 * JSON array string under its own key. The save methods turn items into JSON, using movieToJson
 * plus inline stream and episode objects, and write with apply(). The load methods read the string
 * back through parseMovie and parseResumeEntry and skip entries those reject. A missing key gives
 * an empty list, and a parse error keeps the entries read before it. Blank strings read back as
 * null, and null optional fields are left out when writing.
 */
package app.store;

import app.catalog.CatalogStreamOption;
import app.catalog.EpisodeItem;
import app.catalog.MovieItem;
import app.catalog.ResumeItem;
import app.catalog.SourceType;

import static kotlin.text.StringsKt.isBlank;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.collections.CollectionsKt;

public final class MovieCatalogStore {

    /**
     * Opened once in the constructor and shared by both lists, so the two keys at the bottom of
     * the class must stay distinct.
     */
    public final SharedPreferences prefs;

    public MovieCatalogStore(Context context) {
        // MODE_PRIVATE limits the preferences file to this app, and Android gives the same
        // preferences object to every instance opened with this name in one process.
        this.prefs = context.getSharedPreferences(
                "selmelin_movie_catalog_store",
                Context.MODE_PRIVATE);
    }

    public synchronized List<MovieItem> loadWatchlist() {
        // The null default separates never saved from a saved empty list, which is stored as "[]"
        // and yields a new empty ArrayList.
        String raw = this.prefs.getString(KEY_WATCHLIST, null);
        // When nothing has been saved yet, this returns the shared CollectionsKt.emptyList() instead
        // of a new list.
        if (raw == null) {
            return CollectionsKt.emptyList();
        }
        List<MovieItem> list = new ArrayList<>();
        // A malformed string or an element that is not an object throws out of the loop, and
        // entries already added are still returned; for [{"id":"a","title":"A"}, 5] the result
        // holds one movie.
        try {
            JSONArray array = new JSONArray(raw);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // An entry without a usable id or title gives null and is skipped, and the loop
                // goes on to the next element.
                MovieItem movie = parseMovie(obj);
                if (movie != null) {
                    list.add(movie);
                }
            }
        } catch (Exception ignore) {}
        return list;
    }

    /**
     * Replaces the whole stored array in list order. apply() updates the in-memory preferences at
     * once, so a following loadWatchlist sees the new list before the disk write finishes.
     */
    public void saveWatchlist(List<MovieItem> watchlist) {
        JSONArray array = new JSONArray();
        for (MovieItem movie : watchlist) {
            array.put(movieToJson(movie));
        }
        this.prefs.edit().putString(KEY_WATCHLIST, array.toString()).apply();
    }

    /**
     * Follows the same read pattern as loadWatchlist: an absent key gives an empty list, and a
     * parse error keeps the earlier entries.
     */
    public synchronized List<ResumeItem> loadResumeHistory() {
        String raw = this.prefs.getString(KEY_RESUME_HISTORY, null);
        if (raw == null) {
            return CollectionsKt.emptyList();
        }
        List<ResumeItem> resumes = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(raw);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // A null result means the entry's movie was missing or rejected, and that entry is
                // skipped.
                ResumeItem item = parseResumeEntry(obj);
                if (item != null) {
                    resumes.add(item);
                }
            }
        } catch (Exception ignore) {}
        return resumes;
    }

    /**
     * Each entry becomes {movie, streamOption?, timestamp, lastEpisode?}, and these key names must
     * match the ones parseResumeEntry reads.
     */
    public void saveResumeHistory(List<ResumeItem> history) {
        try {
            JSONArray array = new JSONArray();
            for (ResumeItem resume : history) {
                JSONObject obj = new JSONObject();
                obj.put("movie", movieToJson(resume.movie));
                var streamOption = resume.lastStreamOption;
                if (streamOption != null) {
                    JSONObject streamObj = new JSONObject();
                    streamObj.put("id", streamOption.id);
                    streamObj.put("title", streamOption.title);
                    streamObj.put("resolution", streamOption.resolution);
                    // The enum is stored by name so that SourceType.valueOf can restore it on
                    // load.
                    streamObj.put("streamType", streamOption.streamType.name());
                    if (streamOption.infoHash != null) streamObj.put("infoHash", streamOption.infoHash);
                    // Integer fields are left out when null, so the has() checks on load give null
                    // again rather than 0.
                    if (streamOption.fileIdx != null) streamObj.put("fileIdx", streamOption.fileIdx.intValue());
                    if (streamOption.url != null) streamObj.put("url", streamOption.url);
                    if (streamOption.seeders != null) streamObj.put("seeders", streamOption.seeders.intValue());
                    if (streamOption.sizeFormatted != null) streamObj.put("sizeFormatted", streamOption.sizeFormatted);
                    streamObj.put("sourceName", streamOption.sourceName);
                    if (streamOption.audioFormat != null) streamObj.put("audioFormat", streamOption.audioFormat);
                    if (streamOption.rawTitle != null) streamObj.put("rawTitle", streamOption.rawTitle);
                    obj.put("streamOption", streamObj);
                }
                obj.put("timestamp", resume.timestamp);
                var episode = resume.lastEpisode;
                if (episode != null) {
                    JSONObject epObj = new JSONObject();
                    epObj.put("id", episode.id);
                    epObj.put("title", episode.title);
                    epObj.put("season", episode.season);
                    epObj.put("episode", episode.episode);
                    if (episode.released != null) epObj.put("released", episode.released);
                    if (episode.overview != null) epObj.put("overview", episode.overview);
                    if (episode.thumbnail != null) epObj.put("thumbnail", episode.thumbnail);
                    obj.put("lastEpisode", epObj);
                }
                array.put(obj);
            }
            this.prefs.edit().putString(KEY_RESUME_HISTORY, array.toString()).apply();
        } catch (Throwable thrown) {
            // JSONObject.put declares the checked JSONException, and sneakyThrow rethrows it
            // unchanged, so callers can receive it even though no throws clause is declared.
            throw sneakyThrow(thrown);
        }
    }

    /** Returns null when the id or title is missing or blank. */
    public static MovieItem parseMovie(JSONObject obj) {
        // optString returns "" for a missing key, so a missing id and a blank id are both
        // rejected; {"id":"  ","title":"A"} gives null.
        String id = obj.optString("id");
        if (isBlank(id)) {
            id = null;
        }
        if (id == null) {
            return null;
        }
        String title = obj.optString("title");
        if (isBlank(title)) {
            title = null;
        }
        if (title == null) {
            return null;
        }
        // "movie" is used only when the key is absent, and a stored empty string stays empty.
        String type = obj.optString("type", "movie");
        ArrayList<String> genres = new ArrayList<>();
        // An absent genres array gives an empty list, which matches movieToJson leaving out an
        // empty genre list, so the round trip is unchanged.
        JSONArray genresArray = obj.optJSONArray("genres");
        if (genresArray != null) {
            for (int i = 0; i < genresArray.length(); i++) {
                genres.add(genresArray.optString(i));
            }
        }
        String year = obj.optString("year");
        if (isBlank(year)) {
            year = null;
        }
        String posterUrl = obj.optString("posterUrl");
        if (isBlank(posterUrl)) {
            posterUrl = null;
        }
        String backgroundUrl = obj.optString("backgroundUrl");
        if (isBlank(backgroundUrl)) {
            backgroundUrl = null;
        }
        String synopsis = obj.optString("synopsis");
        if (isBlank(synopsis)) {
            synopsis = null;
        }
        String rating = obj.optString("rating");
        if (isBlank(rating)) {
            rating = null;
        }
        String runtime = obj.optString("runtime");
        if (isBlank(runtime)) {
            runtime = null;
        }
        // has() keeps an absent tmdbId as null, and a present value that is not numeric becomes
        // optInt's default of 0.
        Integer tmdbId = obj.has("tmdbId") ? Integer.valueOf(obj.optInt("tmdbId")) : null;
        return new MovieItem(
                id,
                title,
                type,
                year,
                posterUrl,
                backgroundUrl,
                synopsis,
                rating,
                runtime,
                genres,
                tmdbId,
                23552);
    }

    /**
     * Returns null only when the movie object is absent or rejected by parseMovie. An invalid
     * stream option or episode is dropped on its own, and the entry still loads.
     */
    public static ResumeItem parseResumeEntry(JSONObject obj) {
        JSONObject movieObj = obj.optJSONObject("movie");
        if (movieObj == null) {
            return null;
        }
        MovieItem movie = parseMovie(movieObj);
        if (movie == null) {
            return null;
        }
        JSONObject streamObj = obj.optJSONObject("streamOption");
        CatalogStreamOption streamOption = null;
        if (streamObj != null) {
            // A stream option is built only when both its id and title are non-blank; otherwise
            // streamOption stays null.
            String streamId = streamObj.optString("id");
            if (isBlank(streamId)) {
                streamId = null;
            }
            if (streamId != null) {
                String streamTitle = streamObj.optString("title");
                if (isBlank(streamTitle)) {
                    streamTitle = null;
                }
                if (streamTitle != null) {
                    String resolution = streamObj.optString("resolution");
                    if (isBlank(resolution)) {
                        resolution = null;
                    }
                    if (resolution == null) {
                        // A missing or blank resolution is read as "Auto".
                        resolution = "Auto";
                    }
                    String typeRaw = streamObj.optString("streamType");
                    SourceType streamType;
                    try {
                        // A missing streamType gives "", which valueOf rejects like any unknown
                        // name, so the option falls back to TORRENT.
                        streamType = SourceType.valueOf(typeRaw);
                    } catch (Exception unused) {
                        streamType = SourceType.TORRENT;
                    }
                    String infoHash = streamObj.optString("infoHash");
                    if (isBlank(infoHash)) {
                        infoHash = null;
                    }
                    Integer fileIdx = streamObj.has("fileIdx") ? Integer.valueOf(streamObj.optInt("fileIdx")) : null;
                    String url = streamObj.optString("url");
                    if (isBlank(url)) {
                        url = null;
                    }
                    Integer seeders = streamObj.has("seeders") ? Integer.valueOf(streamObj.optInt("seeders")) : null;
                    String sizeFormatted = streamObj.optString("sizeFormatted");
                    if (isBlank(sizeFormatted)) {
                        sizeFormatted = null;
                    }
                    // The fixed default source name applies only when the key is absent.
                    String sourceName = streamObj.optString("sourceName", "Torrentio");
                    String audioFormat = streamObj.optString("audioFormat");
                    if (isBlank(audioFormat)) {
                        audioFormat = null;
                    }
                    String rawTitle = streamObj.optString("rawTitle");
                    if (isBlank(rawTitle)) {
                        rawTitle = null;
                    }
                    streamOption = new CatalogStreamOption(
                            streamId,
                            streamTitle,
                            resolution,
                            streamType,
                            infoHash,
                            fileIdx,
                            url,
                            seeders,
                            sizeFormatted,
                            sourceName,
                            audioFormat,
                            rawTitle,
                            null,
                            4096);
                }
            }
        }
        // An entry without a timestamp takes the current time at each load, so its value changes
        // from one load to the next.
        long timestamp = obj.optLong("timestamp", System.currentTimeMillis());
        JSONObject epObj = obj.optJSONObject("lastEpisode");
        EpisodeItem lastEpisode = null;
        if (epObj != null) {
            String id = epObj.optString("id");
            if (isBlank(id)) {
                id = null;
            }
            // An episode needs a non-blank id. Its title defaults to "", and season and episode
            // default to 0.
            if (id != null) {
                String title = epObj.optString("title", "");
                int season = epObj.optInt("season", 0);
                int episode = epObj.optInt("episode", 0);
                String released = epObj.optString("released");
                if (isBlank(released)) {
                    released = null;
                }
                String overview = epObj.optString("overview");
                if (isBlank(overview)) {
                    overview = null;
                }
                String thumbnail = epObj.optString("thumbnail");
                if (isBlank(thumbnail)) {
                    thumbnail = null;
                }
                lastEpisode = new EpisodeItem(id, title, season, episode, released, overview, thumbnail);
            }
        }
        return new ResumeItem(movie, streamOption, timestamp, lastEpisode);
    }

    /**
     * id, title and type are always written, and the other fields are written only when present.
     * The try block routes the checked JSONException through sneakyThrow.
     */
    public static JSONObject movieToJson(MovieItem movie) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", movie.id);
            obj.put("title", movie.title);
            obj.put("type", movie.type);
            if (movie.year != null) obj.put("year", movie.year);
            if (movie.posterUrl != null) obj.put("posterUrl", movie.posterUrl);
            if (movie.backgroundUrl != null) obj.put("backgroundUrl", movie.backgroundUrl);
            if (movie.synopsis != null) obj.put("synopsis", movie.synopsis);
            if (movie.rating != null) obj.put("rating", movie.rating);
            if (movie.runtime != null) obj.put("runtime", movie.runtime);
            if (movie.tmdbId != null) obj.put("tmdbId", movie.tmdbId.intValue());
            // Genres are written in iteration order, and an empty list is left out entirely.
            if (!movie.genres.isEmpty()) {
                JSONArray genresArray = new JSONArray();
                Iterator<String> it = movie.genres.iterator();
                while (it.hasNext()) {
                    genresArray.put((String) it.next());
                }
                obj.put("genres", genresArray);
            }
            return obj;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call sites, so the cast is erased and the
        // original throwable propagates as is. The method never returns, and its return type only
        // lets callers write throw sneakyThrow(...) so that the branch ends.
        throw (T) thrown;
    }

    /**
     * Changing either key leaves previously saved data unread under the old name.
     */
    private static final String KEY_WATCHLIST = "movie_watchlist";

    private static final String KEY_RESUME_HISTORY = "movie_resume_history";
}
