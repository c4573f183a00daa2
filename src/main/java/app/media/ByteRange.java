/*
 * Immutable pair of long bounds with value equality, so two ranges with the same start and end
 * count as one key in hashed collections.
 */
package app.media;

public final class ByteRange {
    public final long start;
    public final long end;

    public ByteRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ByteRange)) {
            return false;
        }
        ByteRange byteRange = (ByteRange) other;
        if (this.start != byteRange.start) {
            return false;
        }
        if (this.end != byteRange.end) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = Long.hashCode(this.start);
        // Combines both bounds as start hash times 31 plus end hash; for example start 0 and end
        // 10 give 0*31+10 = 10.
        result = (result * 31) + Long.hashCode(this.end);
        return result;
    }

    @Override
    public String toString() {
        return "ByteRange(start=" + this.start + ", end=" + this.end + ")";
    }
}
