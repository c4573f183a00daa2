/*
 * Describes an abstract long progression with step fixed at 1, iterated through
 * LongProgressionIterator. Subclasses pass first and last to the constructor.
 */
package app.ranges;

import java.util.Iterator;
import kotlin.jvm.internal.markers.KMappedMarker;


public abstract class LongProgression implements Iterable<Long>, KMappedMarker {
    public final long first;
    public final long last;
    public final long step;

    public LongProgression(long first, long last) {
        this.first = first;
        // Every remainder by 1 is 0, so diff is 0 and last stays as passed. For example, 3..9
        // keeps 9.
        if (first < last) {
            long lastMod = last % 1;
            if (lastMod < 0) {
                lastMod += 1;
            }
            long firstMod = first % 1;
            if (firstMod < 0) {
                firstMod += 1;
            }
            long diff = (lastMod - firstMod) % 1;
            last -= (diff < 0 ? diff + 1 : diff);
        }
        this.last = last;
        this.step = 1L;
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        return new LongProgressionIterator(this.first, this.last, this.step);
    }
}
