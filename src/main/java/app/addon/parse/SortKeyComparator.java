package app.addon.parse;

import java.util.Comparator;

import app.catalog.CatalogStreamOption;
import app.sort.BaseComparator;
import kotlin.comparisons.ComparisonsKt;

/**
 * Decorates a comparator with the stream option's quality rank as a
 * tie-breaker: when two options compare equal by the delegate, the
 * lower numeric quality rank sorts first.
 */
public final class SortKeyComparator implements Comparator {
    public final Comparator delegate;
    public final StreamParser keyProvider;

    public SortKeyComparator(BaseComparator delegate, StreamParser keyProvider) {
        this.delegate = delegate;
        this.keyProvider = keyProvider;
    }

    @Override
    public final int compare(Object first, Object second) {
        // Both arguments must be CatalogStreamOption, or the casts throw ClassCastException.
        // Quality rank is consulted only on a delegate tie, so it never reverses the delegate's
        // order.
        int result = this.delegate.compare(first, second);
        if (result == 0) {
            String firstResolution = ((CatalogStreamOption) first).resolution;
            StreamParser keyProvider = this.keyProvider;
            // Resolutions are passed exactly as stored on each option.
            result = ComparisonsKt.compareValues(StreamParser.qualityRank(keyProvider, firstResolution),
                    StreamParser.qualityRank(keyProvider, ((CatalogStreamOption) second).resolution));
        }

        return result;
    }
}
