package sort;

import java.util.Comparator;

import app.io.d_2;

import app.lambda.l_2;

/**
 * Compares by each selector in order. The first nonzero result wins, and 0 means every selector
 * tied, including when the array is empty.
 */
public final class SelectorComparator implements Comparator {
    public final l_2[] selectors;

    public SelectorComparator(l_2[] selectorArray) {
        selectors = selectorArray;
    }

    @Override
    public final int compare(Object left, Object right) {
        l_2[] selectors = this.selectors;
        d_2.r(selectors, "$selectors");
        int result = 0;
        for (l_2 selector : selectors) {
            // Each selector's result must be Comparable, or this cast throws ClassCastException.
            int comparison = d_2.C
                ((Comparable) selector.invoke(left),
                 (Comparable) selector.invoke(right));
            if (comparison != 0) { result = comparison; break; }
        }
        return result;
    }
}
