/*
 * Turns add-on JSON responses into catalog items and watch-provider entries. parseMetas reads a
 * "metas" array into MovieItem objects. parseStreams reads a "streams" array, classifies each
 * stream through resolveKnownService and keeps one provider per service and name. parseLinks maps
 * a "links" array to services by keywords in each link's name or category. parseMetas and
 * parseStreams catch any exception and return what they collected so far, while parseStringList
 * and parseLinks let JSONException reach the caller.
 */
package app.addon.parse;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.catalog.MovieItem;
import app.catalog.StreamService;
import app.catalog.WatchProviderItem;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.NoWhenBranchMatchedException;
import kotlin.text.StringsKt;
import kotlin.Triple;

/**
 * Parsers for the JSON shapes coming back from add-ons.
 */
public final class AddonResponseParser {

    public final Function1 source = JsonFetcher.Companion.getShortTimeoutFetcher();

    /**
     * Builds one MovieItem per usable entry, keeping the array's order; defaultType fills in the
     * type for entries that have no "type" key.
     */
    public static List parseMetas(String jsonStr, String defaultType) {
        Intrinsics.checkNotNullParameter(jsonStr, "jsonStr");
        ArrayList items = new ArrayList();

        try {
            // A missing or non-array "metas" gives an empty immutable list, while text that is not
            // a JSON object throws and lands in the catch below.
            JSONArray metas = new JSONObject(jsonStr).optJSONArray("metas");
            if (metas == null) {
                return CollectionsKt.emptyList();
            }

            int count = metas.length();
            for (int i = 0; i < count; i++) {
                JSONObject meta = metas.getJSONObject(i);
                String id = meta.optString("id");
                String name = meta.optString("name");
                // optString returns "" for a missing key, so entries lacking an id or name are
                // skipped along with blank ones.
                if (id == null || StringsKt.isBlank(id) || name == null || StringsKt.isBlank(name)) {
                    continue;
                }

                // Only a missing "type" key falls back to defaultType; an explicit empty string is
                // kept as given.
                String type = meta.optString("type", defaultType);
                ArrayList genres = new ArrayList();
                JSONArray genreArray = meta.optJSONArray("genres");
                if (genreArray != null) {
                    int g = genreArray.length();
                    for (int j = 0; j < g; j++) {
                        // getString throws JSONException for a non-string genre, which ends the
                        // whole parse in the outer catch, not just this entry.
                        String value = genreArray.getString(j);
                        Intrinsics.checkNotNullExpressionValue(value, "getString(...)");
                        genres.add(value);
                    }
                }

                // Numeric ids first, then the same keys given as strings.
                Integer moviedbId = meta.optInt("moviedb_id");
                // optInt yields 0 for a missing or unparseable key, so values of 0 or below count
                // as absent; for example, moviedb_id 0 and tmdb_id 550 give 550.
                if (moviedbId.intValue() <= 0) {
                    moviedbId = null;
                }
                if (moviedbId == null) {
                    moviedbId = meta.optInt("tmdb_id");
                    if (moviedbId.intValue() <= 0) {
                        moviedbId = null;
                    }
                    if (moviedbId == null) {
                        String moviedbString = meta.optString("moviedb_id");
                        Intrinsics.checkNotNullExpressionValue(moviedbString, "optString(...)");
                        // toIntOrNull returns null for blank or non-numeric text, so moviedbId
                        // stays null when none of the four lookups yields a number.
                        moviedbId = StringsKt.toIntOrNull(moviedbString);
                        if (moviedbId == null) {
                            String tmdbString = meta.optString("tmdb_id");
                            Intrinsics.checkNotNullExpressionValue(tmdbString, "optString(...)");
                            moviedbId = StringsKt.toIntOrNull(tmdbString);
                        }
                    }
                }

                Intrinsics.checkNotNull(type);
                String year = meta.optString("year");
                Intrinsics.checkNotNull(year);
                // Blank text becomes null here and for poster, background, description and rating,
                // so a value of "  " reaches MovieItem as null rather than as spaces.
                String yearOrNull = StringsKt.isBlank(year) ? null : year;

                String poster = meta.optString("poster");
                Intrinsics.checkNotNull(poster);
                String posterOrNull = StringsKt.isBlank(poster) ? null : poster;

                String background = meta.optString("background");
                Intrinsics.checkNotNull(background);
                String backgroundOrNull = StringsKt.isBlank(background) ? null : background;

                String description = meta.optString("description");
                Intrinsics.checkNotNull(description);
                String descriptionOrNull = StringsKt.isBlank(description) ? null : description;

                String rating = meta.optString("imdbRating");
                Intrinsics.checkNotNull(rating);
                String ratingOrNull = StringsKt.isBlank(rating) ? null : rating;

                // genres is an empty list, not null, when the entry has no "genres" array.
                items.add(new MovieItem(id, name, type, yearOrNull, posterOrNull,
                        backgroundOrNull, descriptionOrNull, ratingOrNull, null, genres, moviedbId, 23808));
            }
        } catch (Exception ignored) {
        }

        // Holds every item added before any exception, so a failure at the third entry still
        // returns the first two.
        return items;
    }

    /**
     * Copies a string array field into a new mutable list; a missing field gives an empty list,
     * and a non-string element throws JSONException to the caller.
     */
    public static ArrayList parseStringList(JSONObject json, String fieldName) throws JSONException {
        ArrayList items = new ArrayList();
        JSONArray values = json.optJSONArray(fieldName);
        if (values == null) {
            return items;
        }

        int count = values.length();
        for (int i = 0; i < count; i++) {
            String value = values.getString(i);
            Intrinsics.checkNotNullExpressionValue(value, "getString(...)");
            items.add(value);
        }

        return items;
    }

    /**
     * Produces at most one WatchProviderItem per service type and lower-cased provider name, in
     * order of first appearance.
     */
    public static List parseStreams(String jsonStr) {
        Intrinsics.checkNotNullParameter(jsonStr, "jsonStr");
        ArrayList providers = new ArrayList();
        // LinkedHashSet gives constant-time duplicate checks on the type-and-name keys built
        // below.
        Set seenProviders = new LinkedHashSet();

        try {
            JSONArray streams = new JSONObject(jsonStr).optJSONArray("streams");
            if (streams == null) {
                return CollectionsKt.emptyList();
            }

            int count = streams.length();
            for (int i = 0; i < count; i++) {
                JSONObject stream = streams.getJSONObject(i);
                String name = stream.optString("name");
                String title = stream.optString("title");

                // A non-blank "externalUrl" takes precedence over "url"; when both are blank the
                // stream is classified from its name and title alone, with a null URL.
                String externalUrl = stream.optString("externalUrl");
                Intrinsics.checkNotNull(externalUrl);
                String externalUrlOrNull = StringsKt.isBlank(externalUrl) ? null : externalUrl;
                String resolvedUrl = externalUrlOrNull;
                if (externalUrlOrNull == null) {
                    String url = stream.optString("url");
                    Intrinsics.checkNotNull(url);
                    resolvedUrl = StringsKt.isBlank(url) ? null : url;
                }

                Intrinsics.checkNotNull(name);
                Intrinsics.checkNotNull(title);
                // resolveKnownService returns null only for an unrecognised stream with no usable
                // fallback name, and such streams are dropped.
                WatchProviderItem provider = resolveKnownService(name, title, resolvedUrl);
                if (provider != null) {
                    // One entry per service type and provider name.
                    String key = provider.providerType.name() + "_" + provider.name
                            .toLowerCase(Locale.ROOT);
                    // For example, titles "Foo - 720p" and "Foo - 1080p" both resolve to GENERIC
                    // "Foo" with key "GENERIC_foo"; add returns false the second time, so only the
                    // first stream's URL is kept.
                    if (seenProviders.add(key)) {
                        providers.add(provider);
                    }
                }
            }
        } catch (Exception ignored) {
        }

        // Like parseMetas, returns the providers gathered before any exception.
        return providers;
    }

    /**
     * Unlike parseStreams, this keeps the link's own name as the item name, does no deduplication,
     * and lets JSONException from a non-object element reach the caller.
     */
    public static ArrayList parseLinks(JSONObject json) throws JSONException {
        ArrayList providers = new ArrayList();
        JSONArray links = json.optJSONArray("links");
        if (links == null) {
            return providers;
        }

        int count = links.length();
        for (int i = 0; i < count; i++) {
            JSONObject link = links.getJSONObject(i);
            String name = link.optString("name");
            String url = link.optString("url");
            String category = link.optString("category");
            Intrinsics.checkNotNull(name);
            Locale locale = Locale.ROOT;
            String lowerName = name.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(lowerName, "toLowerCase(...)");
            Intrinsics.checkNotNull(category);
            String lowerCategory = category.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(lowerCategory, "toLowerCase(...)");

            // Name keywords are tested in this fixed order and the first hit wins, so a name
            // holding two keywords maps to the earlier service.
            StreamService service;
            if (StringsKt.contains(lowerName, "netflix", false)) {
                service = StreamService.NETFLIX;
            } else if (StringsKt.contains(lowerName, "prime", false)
                    || StringsKt.contains(lowerName, "amazon", false)) {
                service = StreamService.PRIME_VIDEO;
            } else if (StringsKt.contains(lowerName, "hotstar", false)
                    || StringsKt.contains(lowerName, "disney", false)) {
                service = StreamService.DISNEY_HOTSTAR;
            } else if (StringsKt.contains(lowerName, "apple", false)) {
                service = StreamService.APPLE_TV;
            } else if (StringsKt.contains(lowerName, "jio", false)) {
                service = StreamService.JIO_CINEMA;
            } else if (StringsKt.contains(lowerName, "zee5", false)) {
                service = StreamService.ZEE5;
            } else if (StringsKt.contains(lowerName, "sony", false)) {
                service = StreamService.SONY_LIV;
            } else if (StringsKt.contains(lowerCategory, "watch", false)
                    || StringsKt.contains(lowerCategory, "stream", false)) {
                // The category is consulted only when no name keyword matched; for example, name
                // "Foo" with category "Streaming" lowers to "streaming", contains "stream" and
                // becomes GENERIC.
                service = StreamService.GENERIC;
            } else {
                // Links with neither a known name nor a watch or stream category are left out of
                // the result.
                service = null;
            }

            if (service != null) {
                String packageName;
                // Picks the app package to launch for the chosen service; these values match the
                // packages that resolveKnownService assigns to the same services.
                switch (service) {
                    case ZEE5:
                        packageName = "com.graymatrix.did";
                        break;
                    case SONY_LIV:
                        packageName = "com.sonyliv";
                        break;
                    case JIO_CINEMA:
                        packageName = "com.jio.media.ondemand";
                        break;
                    case APPLE_TV:
                        packageName = "com.apple.atve.androidtv.appletv";
                        break;
                    case HULU:
                        packageName = "com.hulu.livingroomplus";
                        break;
                    case MAX:
                        packageName = "com.wbd.stream";
                        break;
                    case PARAMOUNT_PLUS:
                        packageName = "com.cbs.ott";
                        break;
                    case PEACOCK:
                        packageName = "com.peacocktv.peacockandroid";
                        break;
                    case GENERIC:
                        packageName = "com.android.chrome";
                        break;
                    case DISNEY_HOTSTAR:
                        packageName = "in.startv.hotstar";
                        break;
                    case PRIME_VIDEO:
                        packageName = "com.amazon.amazonvideo.livingroom";
                        break;
                    case NETFLIX:
                        packageName = "com.netflix.ninja";
                        break;
                    default:
                        // Reached only by a StreamService constant that none of the cases lists.
                        throw new NoWhenBranchMatchedException();
                }

                // A blank URL is stored as null, the same rule parseStreams applies.
                Intrinsics.checkNotNull(url);
                providers.add(new WatchProviderItem(name, service, packageName,
                        StringsKt.isBlank(url) ? null : url));
            }
        }

        return providers;
    }

    /**
     * Classifies a stream by plain substring tests on its lower-cased URL and on its name plus
     * title, returning the display name, service type, package name and the URL as passed in.
     */
    public static WatchProviderItem resolveKnownService(String providerName, String titleText, String resolvedUrl) {
        Locale locale = Locale.ROOT;
        // Joining with a space lets one test cover both fields, so a keyword in either the name or
        // the title matches.
        String combined = (providerName + " " + titleText).toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(combined, "toLowerCase(...)");
        // With a null URL, lowerUrl is "", so only the name and title tests can match.
        String lowerUrl = resolvedUrl != null ? resolvedUrl.toLowerCase(locale) : "";
        Intrinsics.checkNotNullExpressionValue(lowerUrl, "toLowerCase(...)");

        Triple match;
        // Each nested level is reached only when every earlier service failed, so the order sets
        // priority; because the tests are substring tests, a keyword that appears inside a longer
        // word also counts as a match.
        if (!StringsKt.contains(lowerUrl, "netflix.com", false)
                && !StringsKt.contains(combined, "netflix", false)) {
            if (!StringsKt.contains(lowerUrl, "hotstar.com", false)
                    && !StringsKt.contains(combined, "hotstar", false)) {
                if (!StringsKt.contains(lowerUrl, "disneyplus.com", false)
                        && !StringsKt.contains(combined, "disney+", false)
                        && !StringsKt.contains(combined, "disney plus", false)) {
                    if (!StringsKt.contains(lowerUrl, "primevideo.com", false)
                            && !StringsKt.contains(lowerUrl, "amazon.", false)
                            && !StringsKt.contains(combined, "prime video", false)
                            && !StringsKt.contains(combined, "amazon prime", false)
                            && !StringsKt.contains(combined, "amazon", false)) {
                        if (!StringsKt.contains(lowerUrl, "apple.com", false)
                                && !StringsKt.contains(combined, "apple tv", false)
                                && !StringsKt.contains(combined, "itunes", false)) {
                            if (!StringsKt.contains(lowerUrl, "jiocinema.com", false)
                                    && !StringsKt.contains(combined, "jiocinema", false)
                                    && !StringsKt.contains(combined, "jio cinema", false)) {
                                if (!StringsKt.contains(lowerUrl, "sonyliv.com", false)
                                        && !StringsKt.contains(combined, "sonyliv", false)
                                        && !StringsKt.contains(combined, "sony liv", false)) {
                                    if (!StringsKt.contains(lowerUrl, "zee5.com", false)
                                            && !StringsKt.contains(combined, "zee5", false)) {
                                        if (!StringsKt.contains(lowerUrl, "max.com", false)
                                                && !StringsKt.contains(lowerUrl, "hbomax.com", false)
                                                && !StringsKt.contains(combined, "hbo max", false)
                                                && !StringsKt.contains(combined, "max", false)) {
                                            if (!StringsKt.contains(lowerUrl, "hulu.com", false)
                                                    && !StringsKt.contains(combined, "hulu", false)) {
                                                if (!StringsKt.contains(lowerUrl, "paramountplus.com", false)
                                                        && !StringsKt.contains(combined, "paramount", false)) {
                                                    if (!StringsKt.contains(lowerUrl, "peacocktv.com", false)
                                                            && !StringsKt.contains(combined, "peacock", false)) {
                                                        // The video-site and store keywords map to GENERIC,
                                                        // but with their own TV app package instead of the
                                                        // browser package used by the fallback below.
                                                        if (StringsKt.contains(lowerUrl, "youtube.com", false)
                                                                || StringsKt.contains(lowerUrl, "play.google.com", false)
                                                                || StringsKt.contains(combined, "youtube", false)
                                                                || StringsKt.contains(combined, "google play", false)) {
                                                            match = new Triple("YouTube", StreamService.GENERIC, "com.google.android.youtube.tv");
                                                        } else {
                                                            // Fall back to the first part of the title as the provider name.
                                                            if (StringsKt.isBlank(providerName) || StringsKt.equals(providerName, "WatchHub", true)) {
                                                                // Splits on newline, middle dot, hyphen and slash
                                                                // and takes the first piece; for example, title "Foo
                                                                // - 1080p" with a blank name gives "Foo ", trimmed
                                                                // to "Foo".
                                                                String firstPart = (String) CollectionsKt.firstOrNull(StringsKt.split(titleText, new String[]{"\n", "\u00b7", "-", "/"}, false, 0));
                                                                if (firstPart != null) {
                                                                    providerName = StringsKt.trim(firstPart).toString();
                                                                } else {
                                                                    providerName = null;
                                                                }
                                                            }

                                                            // A fallback that is still blank or still the
                                                            // placeholder name, such as a title starting with
                                                            // "-", makes the whole stream unrecognised.
                                                            if (providerName == null || StringsKt.isBlank(providerName) || StringsKt.equals(providerName, "WatchHub", true)) {
                                                                return null;
                                                            }

                                                            // Unknown but named providers open in the browser
                                                            // package as GENERIC.
                                                            match = new Triple(providerName, StreamService.GENERIC, "com.android.chrome");
                                                        }
                                                    } else {
                                                        match = new Triple("Peacock", StreamService.PEACOCK, "com.peacocktv.peacockandroid");
                                                    }
                                                } else {
                                                    match = new Triple("Paramount+", StreamService.PARAMOUNT_PLUS, "com.cbs.ott");
                                                }
                                            } else {
                                                match = new Triple("Hulu", StreamService.HULU, "com.hulu.livingroomplus");
                                            }
                                        } else {
                                            match = new Triple("Max", StreamService.MAX, "com.wbd.stream");
                                        }
                                    } else {
                                        match = new Triple("ZEE5", StreamService.ZEE5, "com.graymatrix.did");
                                    }
                                } else {
                                    match = new Triple("Sony LIV", StreamService.SONY_LIV, "com.sonyliv");
                                }
                            } else {
                                match = new Triple("JioCinema", StreamService.JIO_CINEMA, "com.jio.media.ondemand");
                            }
                        } else {
                            match = new Triple("Apple TV", StreamService.APPLE_TV, "com.apple.atve.androidtv.appletv");
                        }
                    } else {
                        match = new Triple("Prime Video", StreamService.PRIME_VIDEO, "com.amazon.amazonvideo.livingroom");
                    }
                } else {
                    match = new Triple("Disney+", StreamService.DISNEY_HOTSTAR, "in.startv.hotstar");
                }
            } else {
                match = new Triple("Disney+ Hotstar", StreamService.DISNEY_HOTSTAR, "in.startv.hotstar");
            }
        } else {
            match = new Triple("Netflix", StreamService.NETFLIX, "com.netflix.ninja");
        }

        // The URL keeps its original case; only the copies used for matching were lower-cased.
        return new WatchProviderItem((String) match.getFirst(), (StreamService) match.getSecond(), (String) match.getThird(), resolvedUrl);
    }
}
