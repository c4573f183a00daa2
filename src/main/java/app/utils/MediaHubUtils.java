/*
 * Collects static helpers for a media-hub remote app: starting the hub service, logging that still
 * works off-device, turning loose user or network input into hosts, ports, byte ranges, clock-sync
 * packets and repository pairs, and deciding from version strings whether an update or rollback
 * should be offered. buildServerUrl delegates host and port splitting to parseHostAndPort, and
 * shouldOfferUpdate and isRollbackCandidate are built on isVersionNewer, isVersionGreater and
 * isPreReleaseVersion. Several parsers report bad input by returning null or false rather than
 * throwing. The only shared mutable state is the reflected view-flags field that setViewFlags
 * resolves on its first call and caches in two static fields.
 */
package app.utils;


import android.content.Context;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.selmelin.remote.RemoteApp;
import com.selmelin.remote.hub.MediaHubService;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import app.adb.AdbManager;
import app.clocksync.ClockSyncPacket;
import app.compat.Logger;
import app.media.ByteRange;
import app.platform.PlatformCompat;
import app.remote.ui.StreamingService;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.ranges.RangesKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;


/**
 * Suppresses the unchecked warnings from raw List and Collection casts and from the generic cast
 * inside sneakyThrow.
 */
@SuppressWarnings("unchecked")
public class MediaHubUtils {
    /**
     * Cached reflective handle to the View flags field; stays null if the lookup failed.
     */
    public static Field viewFlagsField;
    /**
     * Set after the first lookup attempt whether or not it succeeded, so the reflection lookup
     * runs at most once per process.
     */
    public static boolean viewFlagsFieldResolved;

    /**
     * From API 26 the start goes through PlatformCompat.startForegroundCompat, since Android 8.0
     * restricts starting background services; older versions use a plain startService with the
     * same action.
     */
    public static void startMediaHubService(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intent serviceIntent = new Intent(context, MediaHubService.class);
        serviceIntent.setAction("com.selmelin.remote.hub.START");
        if (Build.VERSION.SDK_INT >= 26) {
            PlatformCompat.startForegroundCompat(context, serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    // Falls back to stdout where android.util.Log is unavailable.
    public static final void logError(String message, Exception exception) {
        try {
            Log.e("MediaHubServer", message, exception);
        } catch (Throwable ignored) {
            String error = "[MediaHubServer] " + message + ": " + exception.getMessage();
            System.out.println((Object) error);
        }
    }

    /**
     * Same tag and stdout fallback as logError, at info level.
     */
    public static final void logInfo(String message) {
        try {
            Log.i("MediaHubServer", message);
        } catch (Throwable ignored) {
            String info = Logger.concat("[MediaHubServer] ", message);
            System.out.println((Object) info);
        }
    }

    /**
     * Same tag and stdout fallback as logError, at warning level.
     */
    public static final void logWarning(String message) {
        try {
            Log.w("MediaHubServer", message);
        } catch (Throwable ignored) {
            String warning = Logger.concat("[MediaHubServer] ", message);
            System.out.println((Object) warning);
        }
    }

    /**
     * Inserts type and id into the path verbatim with no URL encoding, so callers must pass
     * path-safe values.
     */
    public static String buildCinemetaUrl(String id, String type) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(type, "type");
        return "https://v3-cinemeta.strem.io/meta/" + type + "/" + id + ".json";
    }

    public static URL buildServerUrl(String ip, int port, String path) {
        Intrinsics.checkNotNullParameter(ip, "ip");
        Intrinsics.checkNotNullParameter(path, "path");
        Pair normalized = parseHostAndPort(port, ip);
        String host = (String) normalized.getFirst();
        int parsedPort = ((Number) normalized.getSecond()).intValue();
        // Emulator and loopback aliases are served on 127.0.0.1.
        if (host.equals("10.0.2.2") || host.equals("10.0.2.15") || host.equals("localhost")) {
            host = "127.0.0.1";
        }
        // Guarantees exactly one slash between port and path when the caller passes "api" instead
        // of "/api".
        if (!StringsKt.startsWith(path, "/", false)) {
            path = "/" + path;
        }
        try {
            return new URL("http://" + host + ":" + parsedPort + path);
        } catch (MalformedURLException e) {
            // sneakyThrow throws itself; the outer throw only tells the compiler this branch ends,
            // so the MalformedURLException escapes unchecked.
            throw sneakyThrow(e);
        }
    }

    /**
     * Range check in the style of List.subList: the bounds test runs first, so from=-1, to=-5
     * reports IndexOutOfBounds rather than the ordering error.
     */
    public static void checkRangeBounds(int from, int to, int size) {
        if (from < 0 || to > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + from + ", toIndex: " + to + ", size: " + size);
        }
        if (from > to) {
            throw new IllegalArgumentException("fromIndex: " + from + " > toIndex: " + to);
        }
    }

    // Expects the magic bytes 'S', 'Y' followed by four big-endian longs.
    public static ClockSyncPacket parseSyncHeader(int size, byte[] buffer) {
        // 34 is the two magic bytes plus four 8-byte longs; any bytes after the first 34 are
        // ignored.
        if (size < 34) {
            return null;
        }
        // Reads from offset 0 regardless of what the caller used before; size must not exceed
        // buffer.length or wrap throws.
        ByteBuffer bb = ByteBuffer.wrap(buffer, 0, size).order(ByteOrder.BIG_ENDIAN);
        if (bb.get() != 83 || bb.get() != 89) {
            return null;
        }
        long t0 = bb.getLong();
        long t1 = bb.getLong();
        long t2 = bb.getLong();
        long t3 = bb.getLong();
        return new ClockSyncPacket(t0, t1, t2, t3);
    }

    /**
     * Classification runs in a fixed order: launcher and home packages first map to DEFAULT, then
     * AMAZON wins over HOTSTAR, which wins over YOUTUBE. All comparisons use Locale.US case
     * folding, and null inputs become empty strings.
     */
    public static StreamingService detectStreamingService(String manufacturer, String packageName, String displayName) {
        String manufacturer2 = manufacturer == null ? "" : manufacturer;
        Locale locale = Locale.US;
        Intrinsics.checkNotNullExpressionValue(locale, "US");
        String manufacturer3 = manufacturer2.toUpperCase(locale);
        Intrinsics.checkNotNullExpressionValue(manufacturer3, "toUpperCase(...)");
        // Despite its name, upperCase holds the lower-cased package name, and lowerCase holds the
        // lower-cased display name.
        String upperCase = (packageName == null ? "" : packageName).toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(upperCase, "toLowerCase(...)");
        String lowerCase = (displayName == null ? "" : displayName).toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        // Any package containing "launcher" or "homestarter" counts here, so a home screen is
        // never reported as a streaming service even when it comes from a matching manufacturer.
        boolean isSystemApp = SetsKt.setOf(new String[] { "com.amazon.tv.launcher", "com.amazon.firehomestarter", "com.amazon.tv.home", "com.amazon.tv.settings", "com.amazon.device.settings", "com.amazon.cloud9", "com.amazon.venezia", "com.amazon.mp3", "com.amazon.drive.photos", "com.amazon.dee.app", "com.google.android.apps.tv.launcherx", "com.google.android.apps.tv.launcherx.home", "com.google.android.tvlauncher", "com.google.android.leanbacklauncher", "com.google.android.tvrecommendations", "com.android.launcher3", "com.google.android.apps.nexuslauncher" }).contains(upperCase) || StringsKt.contains(upperCase, "launcher", false) || StringsKt.contains(upperCase, "homestarter", false) || Intrinsics.areEqual(lowerCase, "tv home");
        if (isSystemApp) {
            return StreamingService.DEFAULT;
        }
        // Because && binds tighter than ||, the "amazon.tv" exclusion only limits the manufacturer
        // test; for example manufacturer "amazon" with package "org.example.player" yields true,
        // while package "x.amazon.tv.y" from that manufacturer still matches if another term does.
        boolean isAmazon = Intrinsics.areEqual(manufacturer3, "AMAZON") && !StringsKt.contains(upperCase, "amazon.tv", false) || StringsKt.contains(upperCase, "amazonvideo", false) || StringsKt.contains(upperCase, "firebat", false) || StringsKt.contains(upperCase, "avod", false) || StringsKt.contains(upperCase, "primevideo", false) || Intrinsics.areEqual(upperCase, "com.amazon.aiv.eu") || StringsKt.contains(lowerCase, "prime video", false) || StringsKt.contains(lowerCase, "primevideo", false) || Intrinsics.areEqual(lowerCase, "prime") || Intrinsics.areEqual(lowerCase, "amazon video") || Intrinsics.areEqual(lowerCase, "amazon prime video") || Intrinsics.areEqual(lowerCase, "amazon prime");
        boolean isHotstar = Intrinsics.areEqual(manufacturer3, "HOTSTAR") || StringsKt.contains(upperCase, "hotstar", false) || StringsKt.contains(lowerCase, "hotstar", false) || StringsKt.contains(lowerCase, "disney+ hotstar", false) || StringsKt.contains(lowerCase, "jiohotstar", false);
        boolean isYouTube = Intrinsics.areEqual(manufacturer3, "YOUTUBE") || StringsKt.contains(upperCase, "youtube", false) || StringsKt.contains(lowerCase, "youtube", false);
        // Only the first true flag counts, so a package matching both the AMAZON and YOUTUBE tests
        // maps to AMAZON.
        return isAmazon ? StreamingService.AMAZON : isHotstar ? StreamingService.HOTSTAR : (isYouTube ? StreamingService.YOUTUBE : StreamingService.DEFAULT);
    }

    /**
     * Uses 1024-based units capped at TB. For example 1536 gives log1024 ≈ 1.06, so one group,
     * 1.5, "1.5 KB"; 1023 gives group 0 and "1023 B" without a decimal; 5 PB stays in TB.
     */
    public static String formatFileSize(long sizeBytes) {
        if (sizeBytes <= 0) {
            return "0 B";
        }
        String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // Zero and negative sizes never reach here because log10 is undefined for them, hence the
        // early "0 B".
        int digitGroups = RangesKt.coerceIn((int) (Math.log10((double) sizeBytes) / Math.log10(1024.0)), 0, 4);
        double size = (double) sizeBytes / Math.pow(1024.0, digitGroups);
        if (digitGroups == 0) {
            return sizeBytes + " B";
        }
        return String.format(Locale.US, "%.1f %s", Arrays.copyOf(new Object[] { Double.valueOf(size), units[digitGroups] }, 2));
    }

    public static Drawable getCardBackground(CardView cardView) {
        return cardView.getBackground();
    }

    /**
     * Throws UninitializedPropertyAccessException if RemoteApp.application has not been set yet;
     * the trailing throw null is never reached.
     */
    public static RemoteApp getAppInstance() {
        RemoteApp remoteApp = RemoteApp.application;
        if (remoteApp != null) {
            return remoteApp;
        }
        Intrinsics.throwUninitializedPropertyAccessException("instance");
        throw null;
    }

    // Prefers Wi-Fi, USB tethering and Ethernet interfaces; otherwise returns the last IPv4 address seen.
    public static String getLocalIpAddress() {
        try {
            // getNetworkInterfaces may return null when the device has no interfaces, and any
            // SocketException is swallowed by the catch below, so callers must handle a null
            // result.
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return null;
            }
            String fallbackIp = null;
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = (NetworkInterface) interfaces.nextElement();
                // Interfaces that are down or loopback are skipped entirely, and only non-loopback
                // IPv4 addresses are considered on the rest.
                if (!networkInterface.isLoopback() && networkInterface.isUp()) {
                    Enumeration addrs = networkInterface.getInetAddresses();
                    while (addrs.hasMoreElements()) {
                        InetAddress address = (InetAddress) addrs.nextElement();
                        if (!address.isLoopbackAddress() && (address instanceof Inet4Address)) {
                            String hostAddress = address.getHostAddress();
                            if (hostAddress != null) {
                                String interfaceName = networkInterface.getName();
                                Intrinsics.checkNotNullExpressionValue(interfaceName, "getName(...)");
                                // The first qualifying address whose interface name contains
                                // "wlan", "rndis" or "eth" returns immediately, in enumeration
                                // order; the substring test is case-sensitive.
                                if (StringsKt.contains(interfaceName, "wlan", false) || StringsKt.contains(networkInterface.getName(), "rndis", false) || StringsKt.contains(networkInterface.getName(), "eth", false)) {
                                    return hostAddress;
                                }
                                // Overwritten on every other match, so the fallback is the last
                                // address seen, not the first.
                                fallbackIp = hostAddress;
                            }
                        }
                    }
                }
            }
            return fallbackIp;
        }
        catch (Exception exception) {
            return null;
        }
    }

    /**
     * Returns a new Path holding one straight segment from the start point to the stop point.
     */
    public static Path createLinePath(float startX, float startY, float stopX, float stopY) {
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(stopX, stopY);
        return path;
    }

    /**
     * Heuristic check on Build.FINGERPRINT, MODEL and HARDWARE; a null field is treated as an
     * empty string, and the tests are case-sensitive.
     */
    public static boolean isEmulator() {
        String fingerprint = Build.FINGERPRINT;
        if (fingerprint == null) {
            fingerprint = "";
        }
        String model = Build.MODEL;
        if (model == null) {
            model = "";
        }
        String hardware = Build.HARDWARE;
        if (hardware == null) {
            hardware = "";
        }
        return StringsKt.startsWith(fingerprint, "generic", false) || StringsKt.startsWith(fingerprint, "unknown", false) || StringsKt.contains(model, "google_sdk", false) || StringsKt.contains(model, "Emulator", false) || StringsKt.contains(model, "Android SDK built for x86", false) || StringsKt.contains(hardware, "goldfish", false) || StringsKt.contains(hardware, "ranchu", false);
    }

    // Compares only the major and minor components.
    public static boolean isVersionGreater(String remoteVersionStr, String localVersionStr) {
        Intrinsics.checkNotNullParameter(remoteVersionStr, "remoteVersionStr");
        Intrinsics.checkNotNullParameter(localVersionStr, "localVersionStr");
        try {
            // Trimming, stripping one leading "v" or "V" and cutting at the first "-" or "+" turns
            // "v1.4.2-beta+7" into "1.4.2" before the numeric split.
            String cleanRemote = StringsKt.removePrefix(StringsKt.trim(remoteVersionStr).toString(), "v");
            cleanRemote = StringsKt.removePrefix(cleanRemote, "V");
            String cleanLocal = StringsKt.removePrefix(StringsKt.trim(localVersionStr).toString(), "v");
            cleanLocal = StringsKt.removePrefix(cleanLocal, "V");
            String remoteForParsing = StringsKt.split(cleanRemote, new String[] { "-", "+" }, false, 0).get(0);
            String localForParsing = StringsKt.split(cleanLocal, new String[] { "-", "+" }, false, 0).get(0);
            Iterable iterable = StringsKt.split(remoteForParsing, new String[] { "." }, false, 0);
            Collection destination = new ArrayList();
            // Non-numeric components are dropped, not zero-filled, so "1.x.3" parses as [1, 3] and
            // its minor becomes 3.
            for (Object element : iterable) {
                Integer num = StringsKt.toIntOrNull((String) element);
                if (num == null) continue;
                destination.add(num);
            }
            List remote = (List) destination;
            iterable = StringsKt.split(localForParsing, new String[] { "." }, false, 0);
            destination = new ArrayList();
            for (Object element : iterable) {
                Integer num = StringsKt.toIntOrNull((String) element);
                if (num == null) continue;
                destination.add(num);
            }
            List local = (List) destination;
            // Missing components default to 0, so "2" compares as 2.0. Example: remote "1.3.0"
            // against local "1.2.9" is true, but "1.2.9" against "1.2.0" is false since the patch
            // number is never read.
            int rMaj = ((Number) (CollectionsKt.getLastIndex(remote) >= 0 ? remote.get(0) : Integer.valueOf(0))).intValue();
            int rMin = ((Number) (1 <= CollectionsKt.getLastIndex(remote) ? remote.get(1) : Integer.valueOf(0))).intValue();
            int lMaj = ((Number) (CollectionsKt.getLastIndex(local) >= 0 ? local.get(0) : Integer.valueOf(0))).intValue();
            int lMin = ((Number) (1 <= CollectionsKt.getLastIndex(local) ? local.get(1) : Integer.valueOf(0))).intValue();
            if (rMaj > lMaj) {
                return true;
            }
            return rMaj == lMaj && rMin > lMin;
        }
        catch (Exception e) {
            // Any parse failure means "not greater", which keeps callers from offering an update.
            return false;
        }
    }

    // Compares all numeric components; on a tie a release beats a local pre-release.
    public static boolean isVersionNewer(String remoteVersionStr, String localVersionStr) {
        Intrinsics.checkNotNullParameter(remoteVersionStr, "remoteVersionStr");
        Intrinsics.checkNotNullParameter(localVersionStr, "localVersionStr");
        try {
            String cleanRemote = StringsKt.removePrefix(StringsKt.trim(remoteVersionStr).toString(), "v");
            cleanRemote = StringsKt.removePrefix(cleanRemote, "V");
            String cleanLocal = StringsKt.removePrefix(StringsKt.trim(localVersionStr).toString(), "v");
            cleanLocal = StringsKt.removePrefix(cleanLocal, "V");
            String remoteForParsing = StringsKt.split(cleanRemote, new String[] { "-", "+" }, false, 0).get(0);
            String localForParsing = StringsKt.split(cleanLocal, new String[] { "-", "+" }, false, 0).get(0);
            // Parsing matches isVersionGreater: leading v stripped, build and pre-release suffixes
            // cut, non-numeric components dropped.
            Iterable iterable = StringsKt.split(remoteForParsing, new String[] { "." }, false, 0);
            Collection destination = new ArrayList();
            for (Object element : iterable) {
                Integer num = StringsKt.toIntOrNull((String) element);
                if (num == null) continue;
                destination.add(num);
            }
            List remote = (List) destination;
            iterable = StringsKt.split(localForParsing, new String[] { "." }, false, 0);
            destination = new ArrayList();
            for (Object element : iterable) {
                Integer num = StringsKt.toIntOrNull((String) element);
                if (num == null) continue;
                destination.add(num);
            }
            List local = (List) destination;
            int maxParts = Math.max(remote.size(), local.size());
            // The shorter list is padded with zeros, so "1.2" and "1.2.0" are equal. The first
            // differing component decides, as in "1.10" against "1.9", which is true because 10 >
            // 9 numerically.
            for (int i = 0; i < maxParts; ++i) {
                int rPart = i >= 0 && i <= CollectionsKt.getLastIndex(remote) ? ((Number) remote.get(i)).intValue() : 0;
                int lPart = i >= 0 && i <= CollectionsKt.getLastIndex(local) ? ((Number) local.get(i)).intValue() : 0;
                if (rPart > lPart) {
                    return true;
                }
                if (rPart >= lPart) continue;
                return false;
            }
            // Only a "-" marks a pre-release here; a "+" build suffix does not. Example: remote
            // "1.2.0" against local "1.2.0-beta" is true, while the reverse and two equal releases
            // are false.
            boolean localIsBeta = StringsKt.contains(cleanLocal, "-", false);
            boolean remoteIsBeta = StringsKt.contains(cleanRemote, "-", false);
            return localIsBeta && !remoteIsBeta;
        }
        catch (Exception e) {
            Log.w("RemoteUpdateManager", Logger.formatMessage("Failed to parse versions: remote='", remoteVersionStr, "', local='", localVersionStr, "'"), e);
            return false;
        }
    }

    /**
     * Treats any "-" or any of the listed substrings, after lower-casing, as a pre-release. For
     * example "V2.0-RC1" and "1.0rc" are pre-releases and "1.0.0" is not; the substring test also
     * hits words that merely contain "rc", "dev" or "exp".
     */
    public static boolean isPreReleaseVersion(String versionStr) {
        Intrinsics.checkNotNullParameter(versionStr, "versionStr");
        String clean = StringsKt.removePrefix(StringsKt.trim(versionStr).toString(), "v");
        clean = StringsKt.removePrefix(clean, "V").toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(clean, "toLowerCase(...)");
        return StringsKt.contains(clean, "-", false) || StringsKt.contains(clean, "alpha", false) || StringsKt.contains(clean, "beta", false) || StringsKt.contains(clean, "rc", false) || StringsKt.contains(clean, "dev", false) || StringsKt.contains(clean, "exp", false) || StringsKt.contains(clean, "preview", false);
    }

    public static boolean isRollbackCandidate(String candidateRemoteVersion, String currentVersion, boolean allowPreReleaseUpdater, boolean allowPreReleaseFilter) {
        Intrinsics.checkNotNullParameter(candidateRemoteVersion, "candidateRemoteVersion");
        Intrinsics.checkNotNullParameter(currentVersion, "currentVersion");
        // The arguments are swapped, so this passes only when the candidate is strictly older than
        // the current version.
        if (!MediaHubUtils.isVersionNewer(currentVersion, candidateRemoteVersion)) {
            return false;
        }
        boolean isRemotePreRelease = MediaHubUtils.isPreReleaseVersion(candidateRemoteVersion);
        // shouldFilter is true only when the pre-release filter is off and the candidate is a
        // release. Example: candidate "1.0.0" with both flags false gives true; candidate
        // "1.0.0-beta" with both flags false gives false; with allowPreReleaseUpdater true any
        // older candidate qualifies.
        boolean shouldFilter = !(allowPreReleaseFilter || isRemotePreRelease);
        return shouldFilter || allowPreReleaseUpdater;
    }

    /**
     * Decision order: the remote must be newer at all; allowPreReleaseCheck then accepts it;
     * otherwise only a release remote with the filter off gets through, and it must raise major or
     * minor or replace a local pre-release.
     */
    public static boolean shouldOfferUpdate(String remoteVersionStr, String localVersionStr, boolean allowPreReleaseCheck, boolean allowPreReleaseFilter) {
        Intrinsics.checkNotNullParameter(remoteVersionStr, "remoteVersionStr");
        Intrinsics.checkNotNullParameter(localVersionStr, "localVersionStr");
        if (!MediaHubUtils.isVersionNewer(remoteVersionStr, localVersionStr)) {
            return false;
        }
        boolean isRemotePreRelease = MediaHubUtils.isPreReleaseVersion(remoteVersionStr);
        boolean shouldFilter = !allowPreReleaseFilter && !isRemotePreRelease;
        // Reaching the later checks therefore requires shouldFilter true and allowPreReleaseCheck
        // false, so a remote pre-release is never offered without allowPreReleaseCheck.
        if (!shouldFilter && !allowPreReleaseCheck) {
            return false;
        }
        if (allowPreReleaseCheck) {
            return true;
        }
        // Patch-only bumps stop here. Example with both flags false: remote "1.2.3" and local
        // "1.2.2" are newer but not greater, and a release local returns false; local "1.2.3-beta"
        // returns true through the next check.
        if (MediaHubUtils.isVersionGreater(remoteVersionStr, localVersionStr)) {
            return true;
        }
        boolean isLocalPreRelease = MediaHubUtils.isPreReleaseVersion(localVersionStr);
        // shouldFilter is already known to be true on this path, so only the local pre-release
        // test decides.
        if (isLocalPreRelease && shouldFilter) {
            return true;
        }
        return false;
    }

    /**
     * Null, blank, or longer than 256 characters after trimming is rejected before the pattern is
     * tried; the whole trimmed string must match AdbManager.qualifiedNamePattern, not just a part
     * of it.
     */
    public static boolean isValidToken(String token) {
        if (token == null || StringsKt.isBlank(token)) {
            return false;
        }
        String normalized = StringsKt.trim(token).toString();
        if (normalized.length() > 256) {
            return false;
        }
        return AdbManager.qualifiedNamePattern.toPattern().matcher(normalized).matches();
    }

    // Strips scheme and path; keeps defaultPort unless a valid port follows the last colon (IPv6 brackets are left alone).
    public static Pair<String, Integer> parseHostAndPort(int defaultPort, String rawInput) {
        Intrinsics.checkNotNullParameter(rawInput, "rawInput");
        String value = StringsKt.trim(rawInput).toString();
        if (StringsKt.startsWith(value, "http://", true)) {
            value = value.substring(7);
            Intrinsics.checkNotNullExpressionValue(value, "substring(...)");
        } else if (StringsKt.startsWith(value, "https://", true)) {
            value = value.substring(8);
            Intrinsics.checkNotNullExpressionValue(value, "substring(...)");
        }
        // Anything from the first slash on, including query strings after a path, is discarded
        // before looking for the port.
        int slashIndex = StringsKt.indexOf(value, '/', 0, false);
        if (slashIndex != -1) {
            value = value.substring(0, slashIndex);
            Intrinsics.checkNotNullExpressionValue(value, "substring(...)");
        }
        int lastColon = value.lastIndexOf(':');
        if (lastColon == -1 || StringsKt.contains(value, "]", false)) {
            return new Pair(StringsKt.trim(value).toString(), defaultPort);
        }
        String portStr = value.substring(lastColon + 1);
        Intrinsics.checkNotNullExpressionValue(portStr, "substring(...)");
        Integer parsedPort = StringsKt.toIntOrNull(portStr);
        // Ports outside 1 to 65535, such as ":0" or ":70000", leave both the host text and
        // defaultPort unchanged, so the colon stays in the returned host.
        if (parsedPort != null && 1 <= parsedPort && parsedPort <= 65535) {
            defaultPort = parsedPort.intValue();
            value = value.substring(0, lastColon);
            Intrinsics.checkNotNullExpressionValue(value, "substring(...)");
        }
        return new Pair(StringsKt.trim(value).toString(), defaultPort);
    }

    // Parses an HTTP Range header; for multiple ranges only the first is used.
    public static ByteRange parseRangeHeader(String rangeHeader, long length) {
        // The "bytes=" prefix is case-sensitive, and a non-positive length rejects every range.
        // Each path returns an inclusive range inside 0 to length-1, or null.
        if (rangeHeader == null || StringsKt.isBlank(rangeHeader) || !StringsKt.startsWith(rangeHeader, "bytes=", false)) {
            return null;
        }
        if (length <= 0) {
            return null;
        }
        String rangePart = StringsKt.trim(StringsKt.removePrefix(rangeHeader, "bytes=")).toString();
        // Only the range before the first comma is kept; the recursive call cannot recurse again
        // because the rebuilt header has no comma.
        if (StringsKt.contains(rangePart, ",", false)) {
            rangePart = StringsKt.trim(StringsKt.substringBefore(rangePart, ",", rangePart)).toString();
            return MediaHubUtils.parseRangeHeader("bytes=" + rangePart, length);
        }
        try {
            // Suffix form: with length 1000, "-200" gives 800..999, and "-5000" is clamped to
            // 0..999; "-0" is rejected.
            if (StringsKt.startsWith(rangePart, "-", false)) {
                String suffixPart = rangePart.substring(1);
                Intrinsics.checkNotNullExpressionValue(suffixPart, "substring(...)");
                long suffixLength = Long.parseLong(StringsKt.trim(suffixPart).toString());
                if (suffixLength <= 0) {
                    return null;
                }
                long start = Math.max(length - suffixLength, 0);
                return new ByteRange(start, length - 1);
            }
            // Open-ended form: with length 1000, "500-" gives 500..999, while "1000-" or a
            // negative start is rejected.
            if (StringsKt.endsWith(rangePart, "-", false)) {
                String startStr = StringsKt.trim(StringsKt.removeSuffix(rangePart, "-")).toString();
                long start = Long.parseLong(startStr);
                if (start >= length || start < 0) {
                    return null;
                }
                return new ByteRange(start, length - 1);
            }
            // Explicit form: with length 1000, "0-1999" is clamped to 0..999, and "500-100" or a
            // start at or beyond 1000 returns null.
            List parts = StringsKt.split(rangePart, new String[] { "-" }, false, 0);
            if (parts.size() != 2) {
                return null;
            }
            long start = Long.parseLong(StringsKt.trim((String) parts.get(0)).toString());
            long end = Long.parseLong(StringsKt.trim((String) parts.get(1)).toString());
            if (start < 0 || start >= length || end < start) {
                return null;
            }
            if (end >= length) {
                end = length - 1;
            }
            return new ByteRange(start, end);
        }
        catch (Exception exception) {
            return null;
        }
    }

    // Accepts "owner/repo" or a github.com URL and returns (owner, repo).
    public static Pair<String, String> parseGithubRepo(String input) {
        String value = StringsKt.trim(input).toString();
        if (value.length() == 0) {
            return null;
        }
        if (StringsKt.startsWith(value, "http://", true) || StringsKt.startsWith(value, "https://", true)) {
            String afterScheme = StringsKt.substringAfter(value, "://", value);
            String domain = StringsKt.substringBefore(afterScheme, '/', afterScheme);
            if (!StringsKt.equals(domain, "github.com", false) && !StringsKt.equals(domain, "www.github.com", false)) {
                return null;
            }
        } else if ((StringsKt.contains(value, ".com/", true) || StringsKt.contains(value, ".org/", true) || StringsKt.contains(value, ".net/", true) || StringsKt.contains(value, ".io/", true)) && !StringsKt.startsWith(value, "github.com/", true) && !StringsKt.startsWith(value, "www.github.com/", true)) {
            return null;
        }
        String clean = StringsKt.removePrefix(value, "https://");
        clean = StringsKt.removePrefix(clean, "http://");
        clean = StringsKt.removePrefix(clean, "www.");
        clean = StringsKt.removePrefix(clean, "github.com/");
        // Trim leading and trailing slashes.
        int start = 0;
        int end = clean.length() - 1;
        boolean startFound = false;
        while (start <= end) {
            boolean match = clean.charAt(startFound ? end : start) == '/';
            if (!startFound) {
                if (!match) {
                    startFound = true;
                } else {
                    start++;
                }
            } else {
                if (!match) {
                    break;
                }
                end--;
            }
        }
        String trimmed = clean.subSequence(start, end + 1).toString();
        List parts = StringsKt.split(trimmed, new String[] { String.valueOf('/') }, false, 0);
        // Segments after the second are ignored, so "owner/repo/tree/main" still gives (owner,
        // repo); a single segment returns null.
        if (parts.size() >= 2) {
            String owner = StringsKt.trim((String) parts.get(0)).toString();
            String repo = StringsKt.trim((String) parts.get(1)).toString();
            // ".git" is removed before cutting at "?" and "#", so "repo.git?x=1" keeps ".git";
            // "repo?x=1" becomes "repo".
            repo = StringsKt.removeSuffix(repo, ".git");
            repo = StringsKt.substringBefore(repo, '?', repo);
            repo = StringsKt.substringBefore(repo, '#', repo);
            if (owner.length() > 0 && repo.length() > 0 && !StringsKt.contains(owner, " ", false) && !StringsKt.contains(repo, " ", false)) {
                // A pair in which either part is literally "releases" is refused, so a path that
                // begins at a releases page is not mistaken for owner and repo.
                if (!Intrinsics.areEqual(owner, "releases") && !Intrinsics.areEqual(repo, "releases")) {
                    return new Pair(owner, repo);
                }
                return null;
            }
            return null;
        }
        return null;
    }

    // Falls back to java.util.Base64 when android.util.Base64 fails.
    public static byte[] decodeBase64(String encoded) {
        try {
            // Flag 0 selects the platform decoder's default alphabet and padding handling.
            byte[] byArray = Base64.decode(encoded, 0);
            Intrinsics.checkNotNull(byArray);
            return byArray;
        }
        catch (Throwable th) {
            // The fallback decodes the trimmed string; if it fails as well, its
            // IllegalArgumentException propagates to the caller.
            byte[] byArray = java.util.Base64.getDecoder().decode(StringsKt.trim(encoded).toString());
            Intrinsics.checkNotNull(byArray);
            return byArray;
        }
    }

    /**
     * Keeps only the last path segment before any "?" or "#", replaces every character outside
     * letters, digits, dot, underscore and dash with "_", and requires an .apk ending. Example:
     * "../x/My App (1).apk?dl=1" becomes "My_App__1_.apk", while "setup.exe" or ".apk" becomes
     * "downloaded_app.apk".
     */
    public static String sanitizeFileName(String rawName) {
        Intrinsics.checkNotNullParameter(rawName, "rawName");
        String trimmedName = StringsKt.trim(rawName).toString();
        String beforeQuery = StringsKt.substringBefore(trimmedName, '?', trimmedName);
        String name = new File(StringsKt.substringBefore(beforeQuery, '#', beforeQuery)).getName();
        Intrinsics.checkNotNull(name);
        String replaceFirst = Pattern.compile("[^a-zA-Z0-9._-]").matcher(name).replaceAll("_");
        Intrinsics.checkNotNullExpressionValue(replaceFirst, "replaceAll(...)");
        boolean bl = !StringsKt.endsWith(replaceFirst, ".apk", true) || replaceFirst.length() <= 4;
        String string = bl ? "downloaded_app.apk" : replaceFirst;
        return string;
    }

    /**
     * Looks up the field once via reflection and, if found, rewrites the flags of the given view;
     * when the lookup failed, every call silently does nothing.
     */
    public void setViewFlags(View view, int bits) {
        if (!viewFlagsFieldResolved) {
            try {
                viewFlagsField = View.class.getDeclaredField("mViewFlags");
                viewFlagsField.setAccessible(true);
            }
            catch (NoSuchFieldException e) {
                Log.i("ViewUtilsBase", "fetchViewFlagsField: ");
            }
            viewFlagsFieldResolved = true;
        }
        Field field = viewFlagsField;
        if (field != null) {
            try {
                // The mask applies to old only because & binds tighter than |. Example: old = 13
                // (binary 1101), bits = 4 gives (13 & ~12) | 4 = 5; any set bits in bits outside
                // the mask are also ORed in.
                int old = field.getInt(view);
                // Replace bits 2-3 of the current flags.
                viewFlagsField.setInt(view, bits | old & ~12);
            }
            catch (IllegalAccessException illegalAccessException) {
            }
        }
    }

    // CardView keeps its background's elevation, compat padding and corner overlap in step itself.
    public void setCardElevation(float elevation, CardView cardView) {
        // Only the maximum elevation is changed; the card's current elevation is left untouched.
        cardView.setMaxCardElevation(elevation);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure removes the cast at run time, so no ClassCastException occurs, and the
        // declared return type lets callers write "throw sneakyThrow(e)" so the compiler sees that
        // the path ends.
        throw (T) thrown;
    }
}
