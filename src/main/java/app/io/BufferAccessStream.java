package app.io;

import java.io.ByteArrayOutputStream;

/**
 * Extension of {@link ByteArrayOutputStream} which exposes the underlying
 * byte buffer.
 */
public final class BufferAccessStream extends ByteArrayOutputStream {
    /**
     * Returns the internal buffer.
     * @return Internal buffer, <i>not</i> a copy.
     */
    public byte[] getBuffer() {
        // Only the first size() bytes are written data; the rest is spare capacity. A later write
        // that grows the buffer replaces the array, so a held reference stops seeing new bytes.
        return this.buf;
    }

    /**
     * Constructor.
     * @param size Initial buffer capacity.
     */
    public BufferAccessStream(int size) {
        super(size);
    }
}
