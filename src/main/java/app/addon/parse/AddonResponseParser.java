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

/**
 * Parsers for the JSON shapes coming back from add-ons.
 */
public final class AddonResponseParser {

    public final y1.l_2 source = JsonFetcher.INSTANCE;

    /**
     * Builds one item per meta that has both an id and a name. Any parse failure, such as
     * malformed JSON or a non-object entry, ends the loop silently. The items collected up to that
     * point are still returned, so a bad third entry still yields the first two.
     */
    public static List parseMetas(String jsonStr, String defaultType) {
        w1.d_2.r(jsonStr, "jsonStr");
        ArrayList items = new ArrayList();

        try {
            // optJSONArray yields null both when "metas" is missing and when it is not an array,
            // and both cases return early.
            JSONArray metas = new JSONObject(jsonStr).optJSONArray("metas");
            if (metas == null) {
                return l1.p_2.b;
            }

            int count = metas.length();
            for (int i = 0; i < count; i++) {
                JSONObject meta = metas.getJSONObject(i);
                String id = meta.optString("id");
                String name = meta.optString("name");
                // An entry that fails the check on id or name is dropped without aborting the rest
                // of the response.
                if (id == null || F1.n_2.c1(id) || name == null || F1.n_2.c1(name)) {
                    continue;
                }

                // The caller's default applies only when "type" is absent.
                String type = meta.optString("type", defaultType);
                ArrayList genres = new ArrayList();
                JSONArray genreArray = meta.optJSONArray("genres");
                if (genreArray != null) {
                    int g = genreArray.length();
                    for (int j = 0; j < g; j++) {
                        // getString throws for a non-string element. That jumps to the outer catch
                        // and drops every later meta as well.
                        String value = genreArray.getString(j);
                        w1.d_2.q(value, "getString(...)");
                        genres.add(value);
                    }
                }

                // Numeric ids first, then the same keys given as strings.
                Integer moviedbId = meta.optInt("moviedb_id");
                // optInt gives 0 for a missing or unusable value, so zero and negatives count as
                // absent. The lookup order is moviedb_id, then tmdb_id, then both again read as
                // strings, and the first that yields an id wins.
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
                        w1.d_2.q(moviedbString, "optString(...)");
                        moviedbId = F1.l_2.Q0(moviedbString);
                        if (moviedbId == null) {
                            String tmdbString = meta.optString("tmdb_id");
                            w1.d_2.q(tmdbString, "optString(...)");
                            moviedbId = F1.l_2.Q0(tmdbString);
                        }
                    }
                }

                w1.d_2.o(type);
                String year = meta.optString("year");
                w1.d_2.o(year);
                // Optional text fields go through the same check as id and name and are stored as
                // null when it holds.
                String yearOrNull = F1.n_2.c1(year) ? null : year;

                String poster = meta.optString("poster");
                w1.d_2.o(poster);
                String posterOrNull = F1.n_2.c1(poster) ? null : poster;

                String background = meta.optString("background");
                w1.d_2.o(background);
                String backgroundOrNull = F1.n_2.c1(background) ? null : background;

                String description = meta.optString("description");
                w1.d_2.o(description);
                String descriptionOrNull = F1.n_2.c1(description) ? null : description;

                String rating = meta.optString("imdbRating");
                w1.d_2.o(rating);
                String ratingOrNull = F1.n_2.c1(rating) ? null : rating;

                items.add(new MovieItem(id, name, type, yearOrNull, posterOrNull,
                        backgroundOrNull, descriptionOrNull, ratingOrNull, null, genres, moviedbId, 23808));
            }
        } catch (Exception ignored) {
        }

        return items;
    }

    /**
     * Returns an empty list when the field is absent or not an array. Unlike the top-level
     * parsers, a non-string element throws JSONException to the caller.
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
            w1.d_2.q(value, "getString(...)");
            items.add(value);
        }

        return items;
    }

    /**
     * Maps each stream to a known service and keeps the first entry per service and provider name,
     * in response order. Parse failures are swallowed and whatever was gathered so far is
     * returned.
     */
    public static List parseStreams(String jsonStr) {
        w1.d_2.r(jsonStr, "jsonStr");
        ArrayList providers = new ArrayList();
        Set seenProviders = new LinkedHashSet();

        try {
            JSONArray streams = new JSONObject(jsonStr).optJSONArray("streams");
            if (streams == null) {
                return l1.p_2.b;
            }

            int count = streams.length();
            for (int i = 0; i < count; i++) {
                JSONObject stream = streams.getJSONObject(i);
                String name = stream.optString("name");
                String title = stream.optString("title");

                // A non-empty externalUrl takes precedence, and url is read only when externalUrl
                // is missing.
                String externalUrl = stream.optString("externalUrl");
                w1.d_2.o(externalUrl);
                String externalUrlOrNull = F1.n_2.c1(externalUrl) ? null : externalUrl;
                String resolvedUrl = externalUrlOrNull;
                if (externalUrlOrNull == null) {
                    String url = stream.optString("url");
                    w1.d_2.o(url);
                    resolvedUrl = F1.n_2.c1(url) ? null : url;
                }

                w1.d_2.o(name);
                w1.d_2.o(title);
                WatchProviderItem provider = resolveKnownService(name, title, resolvedUrl);
                if (provider != null) {
                    // One entry per service type and provider name.
                    String key = provider.providerType.name() + "_" + provider.name
                            .toLowerCase(Locale.ROOT);
                    // For example, "Netflix" streams from two add-ons both produce the key
                    // "NETFLIX_netflix", so only the first is kept. Two GENERIC fallbacks with
                    // different names both survive.
                    if (seenProviders.add(key)) {
                        providers.add(provider);
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return providers;
    }

    /**
     * Unlike parseStreams, this does no deduplication and lets JSON errors propagate to the
     * caller. The link keeps its original name, and only the matching uses the lowercased copies.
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
            w1.d_2.o(name);
            Locale locale = Locale.ROOT;
            String lowerName = name.toLowerCase(locale);
            w1.d_2.q(lowerName, "toLowerCase(...)");
            w1.d_2.o(category);
            String lowerCategory = category.toLowerCase(locale);
            w1.d_2.q(lowerCategory, "toLowerCase(...)");

            StreamService service;
            // Checks run in order and the first substring hit wins. So "Amazon Prime" maps to
            // PRIME_VIDEO, and a name containing both "disney" and "apple" maps to DISNEY_HOTSTAR.
            if (F1.n_2.S0(lowerName, "netflix", false)) {
                service = StreamService.NETFLIX;
            } else if (F1.n_2.S0(lowerName, "prime", false)
                    || F1.n_2.S0(lowerName, "amazon", false)) {
                service = StreamService.PRIME_VIDEO;
            } else if (F1.n_2.S0(lowerName, "hotstar", false)
                    || F1.n_2.S0(lowerName, "disney", false)) {
                service = StreamService.DISNEY_HOTSTAR;
            } else if (F1.n_2.S0(lowerName, "apple", false)) {
                service = StreamService.APPLE_TV;
            } else if (F1.n_2.S0(lowerName, "jio", false)) {
                service = StreamService.JIO_CINEMA;
            } else if (F1.n_2.S0(lowerName, "zee5", false)) {
                service = StreamService.ZEE5;
            } else if (F1.n_2.S0(lowerName, "sony", false)) {
                service = StreamService.SONY_LIV;
            } else if (F1.n_2.S0(lowerCategory, "watch", false)
                    || F1.n_2.S0(lowerCategory, "stream", false)) {
                service = StreamService.GENERIC;
            } else {
                service = null;
            }

            if (service != null) {
                String packageName;
                // Every enum constant needs a case here, because a constant without one reaches
                // the default and throws. Constants never produced by the name mapping above still
                // have a package listed.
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
                        throw new Z.q_2();
                }

                w1.d_2.o(url);
                providers.add(new WatchProviderItem(name, service, packageName,
                        F1.n_2.c1(url) ? null : url));
            }
        }

        return providers;
    }

    /**
     * Returns null only from the fallback branch when no usable provider name is found, and
     * parseStreams then skips that stream. resolvedUrl is stored unchanged; only the matching uses
     * a lowercased copy.
     */
    public static WatchProviderItem resolveKnownService(String providerName, String titleText, String resolvedUrl) {
        Locale locale = Locale.ROOT;
        String combined = (providerName + " " + titleText).toLowerCase(locale);
        w1.d_2.q(combined, "toLowerCase(...)");
        // With no URL, only the name and title text can match.
        String lowerUrl = resolvedUrl != null ? resolvedUrl.toLowerCase(locale) : "";
        w1.d_2.q(lowerUrl, "toLowerCase(...)");

        k1.g_2 match;
        // The checks form a priority list in which the first service whose URL or text pattern
        // hits wins. Hotstar is tested before Disney+, so a hotstar.com link is labelled "Disney+
        // Hotstar". The bare "max" text test comes before Hulu, Paramount+ and Peacock, so any
        // text containing "max" maps to Max.
        if (!F1.n_2.S0(lowerUrl, "netflix.com", false)
                && !F1.n_2.S0(combined, "netflix", false)) {
            if (!F1.n_2.S0(lowerUrl, "hotstar.com", false)
                    && !F1.n_2.S0(combined, "hotstar", false)) {
                if (!F1.n_2.S0(lowerUrl, "disneyplus.com", false)
                        && !F1.n_2.S0(combined, "disney+", false)
                        && !F1.n_2.S0(combined, "disney plus", false)) {
                    if (!F1.n_2.S0(lowerUrl, "primevideo.com", false)
                            && !F1.n_2.S0(lowerUrl, "amazon.", false)
                            && !F1.n_2.S0(combined, "prime video", false)
                            && !F1.n_2.S0(combined, "amazon prime", false)
                            && !F1.n_2.S0(combined, "amazon", false)) {
                        if (!F1.n_2.S0(lowerUrl, "apple.com", false)
                                && !F1.n_2.S0(combined, "apple tv", false)
                                && !F1.n_2.S0(combined, "itunes", false)) {
                            if (!F1.n_2.S0(lowerUrl, "jiocinema.com", false)
                                    && !F1.n_2.S0(combined, "jiocinema", false)
                                    && !F1.n_2.S0(combined, "jio cinema", false)) {
                                if (!F1.n_2.S0(lowerUrl, "sonyliv.com", false)
                                        && !F1.n_2.S0(combined, "sonyliv", false)
                                        && !F1.n_2.S0(combined, "sony liv", false)) {
                                    if (!F1.n_2.S0(lowerUrl, "zee5.com", false)
                                            && !F1.n_2.S0(combined, "zee5", false)) {
                                        if (!F1.n_2.S0(lowerUrl, "max.com", false)
                                                && !F1.n_2.S0(lowerUrl, "hbomax.com", false)
                                                && !F1.n_2.S0(combined, "hbo max", false)
                                                && !F1.n_2.S0(combined, "max", false)) {
                                            if (!F1.n_2.S0(lowerUrl, "hulu.com", false)
                                                    && !F1.n_2.S0(combined, "hulu", false)) {
                                                if (!F1.n_2.S0(lowerUrl, "paramountplus.com", false)
                                                        && !F1.n_2.S0(combined, "paramount", false)) {
                                                    if (!F1.n_2.S0(lowerUrl, "peacocktv.com", false)
                                                            && !F1.n_2.S0(combined, "peacock", false)) {
                                                        // YouTube and Google Play share the GENERIC service
                                                        // but open the YouTube TV package instead of the
                                                        // browser.
                                                        if (F1.n_2.S0(lowerUrl, "youtube.com", false)
                                                                || F1.n_2.S0(lowerUrl, "play.google.com", false)
                                                                || F1.n_2.S0(combined, "youtube", false)
                                                                || F1.n_2.S0(combined, "google play", false)) {
                                                            match = new k1.g_2("YouTube", StreamService.GENERIC, "com.google.android.youtube.tv");
                                                        } else {
                                                            // Fall back to the first part of the title as the provider name.
                                                            if (F1.n_2.c1(providerName) || F1.n_2.V0(providerName, "WatchHub")) {
                                                                String firstPart = (String) l1.n_2.e1(F1.n_2.n1(titleText, new String[]{"\n", "\u00b7", "-", "/"}, 0, 6));
                                                                if (firstPart != null) {
                                                                    providerName = F1.n_2.u1(firstPart).toString();
                                                                } else {
                                                                    providerName = null;
                                                                }
                                                            }

                                                            // A name that still fails after the fallback yields
                                                            // no provider at all.
                                                            if (providerName == null || F1.n_2.c1(providerName) || F1.n_2.V0(providerName, "WatchHub")) {
                                                                return null;
                                                            }

                                                            // Unrecognised providers keep their own name and
                                                            // open in the browser package.
                                                            match = new k1.g_2(providerName, StreamService.GENERIC, "com.android.chrome");
                                                        }
                                                    } else {
                                                        match = new k1.g_2("Peacock", StreamService.PEACOCK, "com.peacocktv.peacockandroid");
                                                    }
                                                } else {
                                                    match = new k1.g_2("Paramount+", StreamService.PARAMOUNT_PLUS, "com.cbs.ott");
                                                }
                                            } else {
                                                match = new k1.g_2("Hulu", StreamService.HULU, "com.hulu.livingroomplus");
                                            }
                                        } else {
                                            match = new k1.g_2("Max", StreamService.MAX, "com.wbd.stream");
                                        }
                                    } else {
                                        match = new k1.g_2("ZEE5", StreamService.ZEE5, "com.graymatrix.did");
                                    }
                                } else {
                                    match = new k1.g_2("Sony LIV", StreamService.SONY_LIV, "com.sonyliv");
                                }
                            } else {
                                match = new k1.g_2("JioCinema", StreamService.JIO_CINEMA, "com.jio.media.ondemand");
                            }
                        } else {
                            match = new k1.g_2("Apple TV", StreamService.APPLE_TV, "com.apple.atve.androidtv.appletv");
                        }
                    } else {
                        match = new k1.g_2("Prime Video", StreamService.PRIME_VIDEO, "com.amazon.amazonvideo.livingroom");
                    }
                } else {
                    match = new k1.g_2("Disney+", StreamService.DISNEY_HOTSTAR, "in.startv.hotstar");
                }
            } else {
                match = new k1.g_2("Disney+ Hotstar", StreamService.DISNEY_HOTSTAR, "in.startv.hotstar");
            }
        } else {
            match = new k1.g_2("Netflix", StreamService.NETFLIX, "com.netflix.ninja");
        }

        return new WatchProviderItem((String) match.b, (StreamService) match.c, (String) match.d, resolvedUrl);
    }
}
