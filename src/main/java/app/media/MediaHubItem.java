/*
 * Immutable value record for one media entry, carrying both a raw byte count and a separately
 * supplied size string, with field-by-field equality, a 31-based hash and a readable string form.
 */
package app.media;

import java.util.Objects;

// ===== Data Models =====
public final class MediaHubItem {
    public final String itemId;
    public final String displayName;
    public final String mimeType;
    public final boolean isVideo;
    public final long sizeBytes;
    /**
     * Not computed from sizeBytes here; the caller supplies it, so it can disagree with the byte
     * count.
     */
    public final String compatFormattedSize;
    public final String uri;

    public MediaHubItem(
            String id,
            String name,
            String mimeType,
            boolean isVideo,
            long sizeBytes,
            String formattedSize,
            String uri) {
        this.itemId = id;
        this.displayName = name;
        this.mimeType = mimeType;
        this.isVideo = isVideo;
        this.sizeBytes = sizeBytes;
        this.compatFormattedSize = formattedSize;
        this.uri = uri;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MediaHubItem)) {
            return false;
        }
        MediaHubItem mediaHubItem = (MediaHubItem) other;
        // Every field counts, including the size text, so two items equal in bytes but formatted
        // differently are unequal; Objects.equals lets a null field match only another null.
        if (!Objects.equals(this.itemId, mediaHubItem.itemId)) {
            return false;
        }
        if (!Objects.equals(this.displayName, mediaHubItem.displayName)) {
            return false;
        }
        if (!Objects.equals(this.mimeType, mediaHubItem.mimeType)) {
            return false;
        }
        if (this.isVideo != mediaHubItem.isVideo) {
            return false;
        }
        if (this.sizeBytes != mediaHubItem.sizeBytes) {
            return false;
        }
        if (!Objects.equals(this.compatFormattedSize, mediaHubItem.compatFormattedSize)) {
            return false;
        }
        if (!Objects.equals(this.uri, mediaHubItem.uri)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds fields in declaration order as h = h*31 + field, ending with the uri; unlike
        // equals, this calls hashCode on each string directly, so it needs every string field
        // non-null or it throws NullPointerException. Boolean.hashCode adds 1231 for true and 1237
        // for false.
        int hashCode = ((this.itemId.hashCode() * 31) + this.displayName.hashCode()) * 31;
        int hashCode2 = (hashCode + this.mimeType.hashCode()) * 31;
        int hashCode3 = (hashCode2 + Boolean.hashCode(this.isVideo)) * 31;
        int hashCode4 = (hashCode3 + Long.hashCode(this.sizeBytes)) * 31;
        int hashCode5 = (hashCode4 + this.compatFormattedSize.hashCode()) * 31;
        return this.uri.hashCode() + hashCode5;
    }

    @Override
    public String toString() {
        // Labels use the constructor's parameter names, so itemId prints as id and
        // compatFormattedSize as formattedSize.
        StringBuilder compatStringBuilder = new StringBuilder("MediaHubItem(id=")
                .append(this.itemId)
                .append(", name=")
                .append(this.displayName)
                .append(", mimeType=")
                .append(this.mimeType)
                .append(", isVideo=")
                .append(this.isVideo)
                .append(", sizeBytes=")
                .append(this.sizeBytes)
                .append(", formattedSize=")
                .append(this.compatFormattedSize)
                .append(", uri=");
        return compatStringBuilder
                .append(this.uri)
                .append(")")
                .toString();
    }
}
