package app.upstream;

import java.io.InputStream;
import java.util.Objects;

/**
 * Response of an upstream stream request: status code, content length,
 * MIME type, content range and the body stream.
 */
public final class UpstreamStream {

    /**
     * These fields are public and final, so instances cannot change after construction, but the
     * body stream itself is shared, not copied.
     */
    public final int statusCode;
    public final long contentLength;
    public final String mimeType;
    public final String contentRange;
    public final InputStream inputStream;

    /**
     * Constructor.
     * @param statusCode HTTP response status code.
     * @param contentLength Size of response stream to be provided.
     * @param mimeType MIME type of stream.
     * @param contentRange Byte range of stream. May be {@code null}.
     * @param inputStream The stream providing the upstream response body.
     *     May be {@code null}.
     */
    public UpstreamStream(
            final int statusCode,
            final long contentLength,
            final String mimeType,
            final String contentRange,
            final InputStream inputStream)
    {
        this.statusCode = statusCode;
        this.contentLength = contentLength;
        this.mimeType = mimeType;
        this.contentRange = contentRange;
        this.inputStream = inputStream;
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances are equal only when all five fields match. The stream is compared with its
        // own equals, which for a plain InputStream means the same object.
        if (this == obj) return true;
        if (!(obj instanceof UpstreamStream)) return false;
        UpstreamStream that = (UpstreamStream) obj;
        if (this.statusCode != that.statusCode) {
            return false;
        }
        if (this.contentLength != that.contentLength) {
            return false;
        }
        if (!Objects.equals(this.mimeType, that.mimeType)) {
            return false;
        }
        if (!Objects.equals(this.contentRange, that.contentRange)) {
            return false;
        }
        return Objects.equals(this.inputStream, that.inputStream);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // The fields are combined in the same order and over the same set as equals, so equal
        // instances always hash alike.
        int result = Integer.hashCode(this.statusCode);
        result = prime * result
                + Long.hashCode(this.contentLength);
        result = prime * result + Objects.hashCode(this.mimeType);
        result = prime * result + Objects.hashCode(this.contentRange);
        result = prime * result + Objects.hashCode(this.inputStream);
        return result;
    }

    @Override
    public String toString() {
        // Prints the stream object's own toString, not its contents, so logging never reads from
        // or consumes the body.
        return "UpstreamStream("
                + "statusCode=" + this.statusCode + ", "
                + "contentLength=" + this.contentLength + ", "
                + "mimeType=" + this.mimeType + ", "
                + "contentRange=" + this.contentRange + ", "
                + "stream=" + this.inputStream
                + ")";
    }

}
