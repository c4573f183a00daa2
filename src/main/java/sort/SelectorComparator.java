/*
 * Orders objects by a list of key selectors, trying each selector in turn until one of them tells
 * the two objects apart.
 */
package sort;

import java.util.Comparator;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.comparisons.ComparisonsKt;



public final class SelectorComparator implements Comparator {
    public final Function1[] selectors;

    public SelectorComparator(Function1[] selectorArray) {
        selectors = selectorArray;
    }

    @Override
    public final int compare(Object left, Object right) {
        Function1[] selectors = this.selectors;
        Intrinsics.checkNotNullParameter(selectors, "$selectors");
        int result = 0;
        // Example: with selectors (name, age), comparing (Ann, 30) with (Ann, 25) ties on name and
        // then gives a positive result on age. compareValues puts null keys first, and no
        // selectors or all ties give 0.
        for (Function1 selector : selectors) {
            int comparison = ComparisonsKt.compareValues
                ((Comparable) selector.invoke(left),
                 (Comparable) selector.invoke(right));
            if (comparison != 0) { result = comparison; break; }
        }
        return result;
    }
}
