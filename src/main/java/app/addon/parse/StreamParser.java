/*
 * Turns a stream-list JSON body into sorted CatalogStreamOption objects. parseStreams walks the
 * streams array, skips entries with neither an info hash nor a URL, classifies each remaining
 * entry as a direct URL or a torrent, and mines the joined name, title and description text with
 * detectQuality and the static regexes for quality, seeds, size and audio. The patterns are
 * compiled once and shared by every call. sortStreams then orders the result with comparators that
 * are given this parser instance.
 */
package app.addon.parse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.catalog.CatalogStreamOption;
import app.catalog.SourceType;
import app.sort.BaseComparator;
import app.remote.ui.TieBreakComparator;
import app.tv.remote.TvApiClientKt;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/**
 * Parses stream JSON responses into CatalogStreamOptions.
 */
public final class StreamParser {
    public final Function1<String, String> requester;

    public StreamParser() {
        this.requester = (Function1) JsonFetcher.Companion.getLongTimeoutFetcher();
    }

    /**
     * All four patterns use flag 2, Pattern.CASE_INSENSITIVE, so "Seeds: 12" and "seeds 12" both
     * capture 12.
     */
    public static final Pattern seedsPattern = Pattern.compile("(?:👤|👥|S:|seeds?:?)\\s*(\\d+)", 2);
    /**
     * Matches only a size that follows the disk symbol, e.g. "💾 1.4 GB" captures "1.4 GB"; the
     * closing \b stops "1.4 GBs" from matching.
     */
    public static final Pattern sizePattern = Pattern.compile("💾\\s*([0-9.]+\\s*(?:GB|MB|KB|GiB|MiB))\\b", 2);
    /**
     * Used only when the disk-symbol form is absent, and takes the first bare size anywhere in the
     * text.
     */
    public static final Pattern sizeFallbackPattern = Pattern.compile("\\b([0-9.]+\\s*(?:GB|MB|KB|GiB|MiB))\\b", 2);
    /**
     * The leftmost token in the text wins; at one position the alternatives are tried in order, so
     * "DTS-HD" is captured whole before plain DTS is tried.
     */
    public static final Pattern audioPattern = Pattern.compile("\\b(Atmos|7\\.1|5\\.1|DTS-HD|DTS|TrueHD|AAC|AC3|DD\\+?)\\b", 2);

    public final List<CatalogStreamOption> parseStreams(String jsonStr, String sourceName) {
        Intrinsics.checkNotNullParameter(jsonStr, "jsonStr");
        Intrinsics.checkNotNullParameter(sourceName, "sourceName");
        List options = new ArrayList<>();

        try {
            JSONObject response = new JSONObject(jsonStr);
            JSONArray streamsArr = response.optJSONArray("streams");
            // A body without a streams array returns an empty list before any sorting.
            if (streamsArr == null) return CollectionsKt.emptyList();

            for (int index = 0; index < streamsArr.length(); index++) {
                JSONObject obj = streamsArr.getJSONObject(index);
                String name = obj.optString("name", "Stream");
                String titlePart = obj.optString("title", "");
                String descPart = obj.optString("description", "");
                // The shown name falls back from title to description to name, and name itself
                // defaults to "Stream" when the key is missing.
                String displayName = titlePart;
                if (StringsKt.isBlank(displayName)) displayName = descPart;
                if (StringsKt.isBlank(displayName)) displayName = name;

                // optString with no fallback returns an empty string for a missing key, which the
                // blank check turns into null.
                String infoHash = obj.optString("infoHash");
                if (StringsKt.isBlank(infoHash)) infoHash = null;
                // The has check keeps fileIdx null when the key is absent, because optInt would
                // report 0.
                Integer fileIdx = obj.has("fileIdx") ? Integer.valueOf(obj.optInt("fileIdx")) : null;
                String url = obj.optString("url");
                if (StringsKt.isBlank(url)) url = null;

                // Skip entries with neither an info hash nor a URL
                if (infoHash == null && url == null) continue;
                // Only a non-magnet URL counts as a direct URL; the prefix test is case-sensitive,
                // and hash-only entries are torrents.
                SourceType sourceType = (url != null && !StringsKt.startsWith(url, "magnet:", false))
                    ? SourceType.DIRECT_URL
                    : SourceType.TORRENT;

                // Parse quality from the combined text
                String fullText = name + " " + displayName + " " + descPart;
                String quality = detectQuality(fullText);

                // Parse seeds
                Integer seeds = null;
                Matcher sm = seedsPattern.matcher(fullText);
                if (sm.find()) {
                    String digit = sm.group(1);
                    if (digit != null) {
                        // toIntOrNull leaves seeds null when the digits overflow an int, e.g.
                        // "99999999999".
                        Integer parsed = StringsKt.toIntOrNull(digit);
                        seeds = parsed;
                    }
                }

                // Parse size
                String size = null;
                Matcher szm = sizePattern.matcher(fullText);
                if (szm.find()) {
                    String raw = szm.group(1);
                    if (raw != null) {
                        size = StringsKt.trim(raw).toString();
                    }
                } else {
                    Matcher szm2 = sizeFallbackPattern.matcher(fullText);
                    if (szm2.find()) {
                        String raw = szm2.group(1);
                        if (raw != null) {
                            size = StringsKt.trim(raw).toString();
                        }
                    }
                }

                // Extract the first non-blank line from the displayed title
                String firstTitle = null;
                // The first non-blank line, trimmed, becomes the title, while displayName keeps
                // every line; "\nMovie.2160p\n👤 40" gives the title "Movie.2160p".
                Iterator lines = StringsKt.lines(displayName).iterator();
                while (lines.hasNext()) {
                    String line = (String) lines.next();
                    if (!StringsKt.isBlank(line)) {
                        firstTitle = line;
                        break;
                    }
                }
                String title = (firstTitle != null)
                    ? StringsKt.trim(firstTitle).toString()
                    : displayName;

                // Parse audio format
                String audio = null;
                Matcher am = audioPattern.matcher(fullText);
                if (am.find()) audio = am.group(1);

                // The id suffix is the info hash when one is present, and otherwise the URL's
                // hashCode; with sourceName "src" and hash "abc", optId is "src_abc".
                Object opId = (infoHash != null) ? infoHash : ((url != null) ? Integer.valueOf(url.hashCode()) : null);
                if (opId == null) opId = index;

                String optId = sourceName + "_" + opId;

                options.add(new CatalogStreamOption(
                    optId,
                    title,
                    quality,
                    sourceType,
                    infoHash,
                    fileIdx,
                    url,
                    seeds,
                    size,
                    sourceName,
                    audio,
                    displayName,
                    TvApiClientKt.jsonObjectToMap(obj)
                ));
            }
        } catch (Exception ignored) {
        }

        // A JSON or parsing exception anywhere stops the loop, and the options collected up to
        // that point are still sorted and returned.
        return sortStreams(options);
    }

    /**
     * Gives quality labels from detectQuality an ascending rank with 4K as 1; "Auto" and any label
     * not listed get 5.
     */
    public static final int qualityRank(StreamParser stream, String quality) {
        return switch (quality) {
            case "4K" -> 1;
            case "1080p" -> 2;
            case "720p" -> 3;
            case "480p" -> 4;
            default -> 5;
        };
    }

    /**
     * Tiers are checked from highest to lowest and the first hit wins, so "uhd" and "fhd" are
     * tested before the bare "hd" they contain: "UHD Remux" gives "4K", "FHD" gives "1080p", and
     * text with none of the tokens gives "Auto".
     */
    public static String detectQuality(String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");
        if (StringsKt.contains(lower, "2160p", false) ||
                StringsKt.contains(lower, "4k", false) ||
                StringsKt.contains(lower, "uhd", false)) return "4K";
        if (StringsKt.contains(lower, "1080p", false) ||
                StringsKt.contains(lower, "fhd", false)) return "1080p";
        if (StringsKt.contains(lower, "720p", false) ||
                StringsKt.contains(lower, "hd", false)) return "720p";
        if (StringsKt.contains(lower, "480p", false) ||
                StringsKt.contains(lower, "sd", false)) return "480p";
        return "Auto";
    }

    /**
     * sortedWith returns a new list and leaves the input as it was; the order comes from
     * BaseComparator, SortKeyComparator (which is handed this parser) and TieBreakComparator.
     */
    public final List<CatalogStreamOption> sortStreams(List list) {
        Intrinsics.checkNotNullParameter(list, "list");
        BaseComparator comparator = new BaseComparator(9);
        SortKeyComparator comparator2 = new SortKeyComparator(comparator, this);
        return CollectionsKt.sortedWith(list, new TieBreakComparator(comparator2, 2));
    }
}
