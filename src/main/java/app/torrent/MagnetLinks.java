/*
 * Adds a fixed list of tracker announce URLs to magnet URIs as tr parameters. appendTrackers trims
 * its input. It leaves non-magnet text alone, and also any magnet that already names a tracker.
 * Otherwise it builds the extended URI from DEFAULT_TRACKERS in list order.
 */
package app.torrent;


import java.net.URLEncoder;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class MagnetLinks {
    /**
     * appendTrackers reads this list in order and emits one tr parameter per entry.
     */
    public static final List DEFAULT_TRACKERS = CollectionsKt.listOf("udp://tracker.opentrackr.org:1337/announce", "udp://open.stealth.si:80/announce", "udp://tracker.torrent.eu.org:451/announce", "udp://explodie.org:6969/announce", "udp://tracker.openbittorrent.com:6969/announce", "udp://9.rarbg.to:2920/announce", "udp://p4p.arenabg.com:1337/announce", "udp://tracker.moeking.me:6969/announce", "udp://movies.zsw.ca:6969/announce", "udp://tracker.cyberia.is:6969/announce", "http://tracker.openbittorrent.com:80/announce", "udp://tracker.dler.org:6969/announce", "udp://tracker.altrosky.nl:6969/announce", "udp://tracker.swatech.org:6969/announce");

    public static String appendTrackers(String baseMagnet) {
        Intrinsics.checkNotNullParameter(baseMagnet, "baseMagnet");
        String magnet = StringsKt.trim(baseMagnet).toString();
        // The prefix check ignores case, so "MAGNET:" also passes; any other text is returned
        // trimmed but otherwise unchanged.
        if (!StringsKt.startsWith(magnet, "magnet:", true)) {
            return magnet;
        }
        // Any existing tracker parameter, matched case-sensitively, means no default trackers are
        // added at all.
        if (StringsKt.contains(magnet, "&tr=", false) || StringsKt.contains(magnet, "?tr=", false)) {
            return magnet;
        }
        StringBuilder builder = new StringBuilder(magnet);
        boolean hasQuery = StringsKt.contains(magnet, "?", false);
        // A magnet with no query yet starts one with "?". For example, "magnet:?xt=..." already
        // contains "?", so every tracker is joined with "&".
        String separator = !hasQuery ? "?" : "&";
        boolean first = true;
        for (String tracker : (List<String>) DEFAULT_TRACKERS) {
            // Only the first tracker can take "?"; every later tracker uses "&".
            String prefix = (first && Intrinsics.areEqual(separator, "?")) ? "?" : "&";
            try {
                builder.append(prefix + "tr=");
                // Encoding turns ":" and "/" into %3A and %2F, so each tracker URL stays inside a
                // single parameter value.
                builder.append(URLEncoder.encode(tracker, "UTF-8"));
            } catch (Exception unused) {
                builder.append(prefix + "tr=");
                builder.append(tracker);
            }
            first = false;
        }
        String result = builder.toString();
        Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
        return result;
    }
}
