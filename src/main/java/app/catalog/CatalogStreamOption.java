/*
 * Holds one playable source for a catalog title as an immutable value, and derives from it what a
 * player needs to start. buildPlaybackUrl and isStreamable both read url and infoHash but rank
 * them differently: playback prefers a non-empty url, while the streamable check looks at
 * streamType first. equals, hashCode and toString all cover the same thirteen fields, so two
 * options built from the same values count as one in sets and maps. The masked constructor fills
 * defaults for optional fields and then runs the primary constructor's null checks.
 */
package app.catalog;


import java.net.URLEncoder;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import app.compat.Logger;

public final class CatalogStreamOption {
    public final String  id;
    public final String  title;
    public final String  resolution;
    public final SourceType streamType;
    public final String  infoHash;
    public final Integer fileIdx;
    public final String  url;
    public final Integer seeders;
    public final String  sizeFormatted;
    public final String  sourceName;
    public final String  audioFormat;
    public final String  rawTitle;
    /**
     * Never null once constructed, because both constructors end in the primary one's check; bit
     * 4096 of the masked constructor supplies an empty map, so a null argument passes there.
     */
    public final Map     requestHeaders;

    /**
     * Throws for a null id, title, streamType, sourceName or requestHeaders; the other eight
     * arguments may be null.
     */
    public CatalogStreamOption(String id, String title, String resolution, SourceType streamType, String infoHash, Integer fileIdx, String url, Integer seeders, String sizeFormatted, String sourceName, String audioFormat, String rawTitle, Map requestHeaders) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(streamType, "streamType");
        Intrinsics.checkNotNullParameter(sourceName, "sourceName");
        Intrinsics.checkNotNullParameter(requestHeaders, "requestHeaders");
        this.id = id;
        this.title = title;
        this.resolution = resolution;
        this.streamType = streamType;
        this.infoHash = infoHash;
        this.fileIdx = fileIdx;
        this.url = url;
        this.seeders = seeders;
        this.sizeFormatted = sizeFormatted;
        this.sourceName = sourceName;
        this.audioFormat = audioFormat;
        this.rawTitle = rawTitle;
        this.requestHeaders = requestHeaders;
    }

    /** Returns the direct url if set, otherwise a magnet link built from the info hash, or "". */
    public final String buildPlaybackUrl() {
        String name = this.title;
        String link = this.url;
        // An empty url counts as absent, so an option with url "" and a hash still yields a magnet
        // link.
        if (link != null && link.length() != 0) {
            return link;
        }
        String hash = this.infoHash;
        if (hash != null && hash.length() != 0) {
            // If encoding throws, name keeps the raw title and the link is still built with it
            // unescaped.
            try {
                // URLEncoder applies form encoding, which turns spaces into '+'. A literal '+' in
                // the title has already become %2B, so the replace below touches only former
                // spaces. Example: title "Big Buck+Bunny" gives dn=Big%20Buck%2BBunny.
                String encode = URLEncoder.encode(name, "UTF-8");
                Intrinsics.checkNotNullExpressionValue(encode, "encode(...)");
                name = StringsKt.replace(encode, "+", "%20", false);
            } catch (Exception ignored) {
            }
            // For hash "abc" and title "A B" the result is magnet:?xt=urn:btih:abc&dn=A%20B; the
            // hash is inserted as given, with no case change or length check.
            return "magnet:?xt=urn:btih:" + hash + "&dn=" + name;
        }
        return "";
    }

    /** True for torrent sources: a torrent stream type, an info hash or a magnet url. */
    public final boolean isStreamable() {
        // Checks run in order: type, then hash, then url. The prefix test is case-sensitive, so a
        // url starting "MAGNET:" with no hash and a non-torrent type gives false. A non-torrent
        // option with an http url and no hash also gives false, although buildPlaybackUrl would
        // return that url.
        if (this.streamType != SourceType.TORRENT) {
            String hash = this.infoHash;
            if (hash == null || hash.length() == 0) {
                String link = this.url;
                if (link == null || !StringsKt.startsWith(link, "magnet:", false)) {
                    return false;
                }
            }
        }
        return true;
    }

    public final boolean isVidy() {
        return this.streamType == SourceType.VIDY;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CatalogStreamOption)) {
            return false;
        }
        CatalogStreamOption catalogStreamOption = (CatalogStreamOption) obj;
        // streamType is compared with ==, and the other fields null-safely through
        // Intrinsics.areEqual, so two null infoHash values count as equal; requestHeaders compare
        // through Map.equals.
        return Intrinsics.areEqual(this.id, catalogStreamOption.id) && Intrinsics.areEqual(this.title, catalogStreamOption.title) && Intrinsics.areEqual(this.resolution, catalogStreamOption.resolution) && this.streamType == catalogStreamOption.streamType && Intrinsics.areEqual(this.infoHash, catalogStreamOption.infoHash) && Intrinsics.areEqual(this.fileIdx, catalogStreamOption.fileIdx) && Intrinsics.areEqual(this.url, catalogStreamOption.url) && Intrinsics.areEqual(this.seeders, catalogStreamOption.seeders) && Intrinsics.areEqual(this.sizeFormatted, catalogStreamOption.sizeFormatted) && Intrinsics.areEqual(this.sourceName, catalogStreamOption.sourceName) && Intrinsics.areEqual(this.audioFormat, catalogStreamOption.audioFormat) && Intrinsics.areEqual(this.rawTitle, catalogStreamOption.rawTitle) && Intrinsics.areEqual(this.requestHeaders, catalogStreamOption.requestHeaders);
    }

    @Override
    public final int hashCode() {
        // Folds the fields in the order equals checks them, multiplying by 31 between steps. The
        // written-out steps add 0 for a null field, while id, streamType and requestHeaders are
        // dereferenced directly because the constructor has already rejected null for them. The
        // final requestHeaders term is added without a further multiply.
        int result = Logger.hashString(this.title, this.id.hashCode() * 31, 31);
        result = Logger.hashString(this.resolution, result, 31);
        result = (this.streamType.hashCode() + result) * 31;
        result = (result + (this.infoHash == null ? 0 : this.infoHash.hashCode())) * 31;
        result = (result + (this.fileIdx == null ? 0 : this.fileIdx.hashCode())) * 31;
        result = (result + (this.url == null ? 0 : this.url.hashCode())) * 31;
        result = (result + (this.seeders == null ? 0 : this.seeders.hashCode())) * 31;
        result = (result + (this.sizeFormatted == null ? 0 : this.sizeFormatted.hashCode())) * 31;
        result = Logger.hashString(this.sourceName, result, 31);
        result = (result + (this.audioFormat == null ? 0 : this.audioFormat.hashCode())) * 31;
        result = (result + (this.rawTitle != null ? this.rawTitle.hashCode() : 0)) * 31;
        return this.requestHeaders.hashCode() + result;
    }

    @Override
    public final String toString() {
        // Lists every field in declaration order; StringBuilder.append prints a null field as
        // "null".
        String id = this.id;
        String title = this.title;
        String resolution = this.resolution;
        SourceType streamType = this.streamType;
        String infoHash = this.infoHash;
        Integer fileIdx = this.fileIdx;
        String url = this.url;
        Integer seeders = this.seeders;
        String sizeFormatted = this.sizeFormatted;
        String sourceName = this.sourceName;
        String audioFormat = this.audioFormat;
        String rawTitle = this.rawTitle;
        Map requestHeaders = this.requestHeaders;
        StringBuilder sb = new StringBuilder("CatalogStreamOption(id=");
        sb.append(id);
        sb.append(", title=");
        sb.append(title);
        sb.append(", resolution=");
        sb.append(resolution);
        sb.append(", streamType=");
        sb.append(streamType);
        sb.append(", infoHash=");
        sb.append(infoHash);
        sb.append(", fileIdx=");
        sb.append(fileIdx);
        sb.append(", url=");
        sb.append(url);
        sb.append(", seeders=");
        sb.append(seeders);
        sb.append(", sizeFormatted=");
        sb.append(sizeFormatted);
        sb.append(", sourceName=");
        sb.append(sourceName);
        sb.append(", audioFormat=");
        sb.append(audioFormat);
        sb.append(", rawTitle=");
        sb.append(rawTitle);
        sb.append(", requestHeaders=");
        sb.append(requestHeaders);
        sb.append(")");
        return sb.toString();
    }

    /** Set bits of {@code mask} mark arguments that take their default value. */
    public CatalogStreamOption(String id, String title, String resolution, SourceType streamType, String infoHash, Integer fileIdx, String url, Integer seeders, String sizeFormatted, String sourceName, String audioFormat, String rawTitle, Map requestHeaders, int mask) {
        // Only bits 16, 32, 128, 1024, 2048 and 4096 are read, and any other bit leaves its
        // argument as passed. For example, mask 48 (16 | 32) drops both infoHash and fileIdx. Bit
        // 4096 swaps requestHeaders for MapsKt.emptyMap().
        this(id, title, resolution, streamType, (mask & 16) != 0 ? null : infoHash, (mask & 32) != 0 ? null : fileIdx, url, (mask & 128) != 0 ? null : seeders, sizeFormatted, sourceName, (mask & 1024) != 0 ? null : audioFormat, (mask & 2048) != 0 ? null : rawTitle, (mask & 4096) != 0 ? MapsKt.emptyMap() : requestHeaders);
    }
}
