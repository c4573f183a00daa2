/*
 * Models a closed int range first..last on top of IntProgression. Membership, equality and hashing
 * look only at the endpoints, and any range with first greater than last counts as empty.
 */
package app.ranges;

public final class IntRange extends kotlin.ranges.IntProgression {
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    /**
     * num is unboxed, so it must not be null.
     */
    public final boolean contains(Integer num) {
        int intValue = num.intValue();
        return getFirst() <= intValue && intValue <= getLast();
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (!(obj instanceof IntRange)) {
            return false;
        }
        // All empty ranges are equal whatever their endpoints, which is why hashCode gives them
        // all -1.
        if (isEmpty() && ((IntRange) obj).isEmpty()) {
            return true;
        }
        IntRange intRange = (IntRange) obj;
        return getFirst() == intRange.getFirst() && getLast() == intRange.getLast();
    }

    @Override // java.lang.Object
    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // For example, 1..5 hashes to 1 * 31 + 5 = 36.
        return (getFirst() * 31) + getLast();
    }

    @Override
    public final boolean isEmpty() {
        return getFirst() > getLast();
    }

    @Override // java.lang.Object
    public final String toString() {
        return getFirst() + ".." + getLast();
    }

    public IntRange(int first, int last, int step) {
        super(first, last, step);
    }
}
