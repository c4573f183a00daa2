package app.ranges;

public final class IntRange extends MatchRange {
    /**
     * Empty because first exceeds last.
     */
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    public final boolean contains(Integer num) {
        // Unboxing a null argument throws NullPointerException. step is not considered.
        int intValue = num.intValue();
        return this.first <= intValue && intValue <= this.last;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (!(obj instanceof IntRange)) {
            return false;
        }
        // All empty ranges are equal whatever their bounds, e.g. 5..2 equals 1..0.
        if (isEmpty() && ((IntRange) obj).isEmpty()) {
            return true;
        }
        IntRange intRange = (IntRange) obj;
        return this.first == intRange.first && this.last == intRange.last;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        if (isEmpty()) {
            // Every empty range hashes to -1, keeping hashCode consistent with equals.
            return -1;
        }
        return (this.first * 31) + this.last;
    }

    @Override
    public final boolean isEmpty() {
        return this.first > this.last;
    }

    @Override // java.lang.Object
    public final String toString() {
        return this.first + ".." + this.last;
    }

    public IntRange(int first, int last, int step) {
        super(first, last, step);
    }
}
