/*
 * Walks an int progression from first toward last by step and boxes each value for the Iterator
 * interface. hasNext becomes false once the final element has been returned, and remove always
 * throws because the sequence is read-only.
 */
package app.ranges;

import java.util.Iterator;
import java.util.NoSuchElementException;
import kotlin.jvm.internal.markers.KMappedMarker;


public final class IntProgressionIterator implements Iterator, KMappedMarker {
    public final int finalElement;
    public boolean hasNext;
    public final int step;
    public int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.finalElement = last;
        // A positive step needs first <= last, and a negative step needs first >= last. For
        // example, (5, 1, 1) starts with hasNext false and next set to last.
        this.hasNext = step > 0 ? first <= last : first >= last;
        this.next = !this.hasNext ? last : first;
    }

    public final Object nextBoxed() {
        return nextInt();
    }

    public final int nextInt() {
        int value = this.next;
        // Returning finalElement clears hasNext. A later call, or a first call on an empty
        // progression, throws NoSuchElementException. For example, 1..5 with step 2 yields 1, 3
        // and 5.
        if (value == this.finalElement) {
            if (!this.hasNext) {
                throw new NoSuchElementException();
            }
            this.hasNext = false;
        } else {
            this.next = this.step + value;
        }
        return value;
    }

    public final void throwReadOnly() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.hasNext;
    }

    @Override // java.util.Iterator
    public final Object next() {
        return nextBoxed();
    }

    @Override // java.util.Iterator
    public final void remove() {
        throwReadOnly();
        throw null;
    }
}
