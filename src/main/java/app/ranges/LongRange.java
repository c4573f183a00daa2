/*
 * Models a closed long range with step 1 over LongProgression. contains, equals and hashCode use
 * only first and last.
 */
package app.ranges;

public final class LongRange extends LongProgression {
    public final boolean contains(long value) {
        return this.first <= value && value <= this.last;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (!(obj instanceof LongRange)) {
            return false;
        }
        long first = this.first;
        long last = this.last;
        if (first <= last) {
            LongRange longRange = (LongRange) obj;
            return first == longRange.first && last == longRange.last;
        }
        // This range is empty here, so it equals any other empty range whatever the endpoints. For
        // example, 5..2 equals 9..0.
        LongRange otherRange = (LongRange) obj;
        return otherRange.first > otherRange.last;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        long first = this.first;
        long last = this.last;
        if (first > last) {
            return -1;
        }
        // Folds each 64-bit endpoint to 32 bits by xoring its two halves. For example, 0..10 gives
        // 31 * 0 + 10 = 10, and empty ranges all give -1.
        return (int) ((31 * (first ^ (first >>> 32))) + (last ^ (last >>> 32)));
    }

    @Override // java.lang.Object
    public final String toString() {
        return this.first + ".." + this.last;
    }

    public LongRange(long first, long last) {
        super(first, last);
    }
}
