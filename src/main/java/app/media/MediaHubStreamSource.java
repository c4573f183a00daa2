/*
 * Describes one servable item for handleStream. The size is used for Content-Length and range
 * bounds, and the MIME type is sent as Content-Type. openStream is a Function0 invoked to get an
 * InputStream, and it may return null.
 */
package app.media;

import java.util.Objects;

import kotlin.jvm.functions.Function0;

/** A streamable media item: its size, MIME type and a factory for its input stream. */
public final class MediaHubStreamSource {
    public final long size;
    public final String mimeType;
    public final Function0 openStream;

    public MediaHubStreamSource(long size, String mimeType, Function0 openStream) {
        this.size = size;
        this.mimeType = mimeType;
        this.openStream = openStream;
    }

    /**
     * Two sources are equal only when size, MIME type and the openStream object all match under
     * equals.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaHubStreamSource)) {
            return false;
        }
        MediaHubStreamSource other = (MediaHubStreamSource) o;
        if (size != other.size) {
            return false;
        }
        if (!Objects.equals(mimeType, other.mimeType)) {
            return false;
        }
        if (!Objects.equals(openStream, other.openStream)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields with multiplier 31: (size hash * 31 + mimeType hash) * 31 +
        // openStream hash. It calls hashCode on mimeType and openStream, so both must be non-null.
        int result = Long.hashCode(size) * 31;
        int h = (result + mimeType.hashCode()) * 31;
        return openStream.hashCode() + h;
    }

    @Override
    public final String toString() {
        return "MediaHubStreamSource(size=" + size + ", mimeType=" + mimeType + ", openStream=" + openStream + ")";
    }
}
