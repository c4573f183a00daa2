package app.remote.ui;

import app.catalog.CatalogStreamOption;
import com.selmelin.remote.model.DisplayDomainItem;

import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;

/**
 * Comparator that asks the primary comparator first and uses a secondary key only when the primary
 * returns 0. kind selects the secondary key and the casts that go with it, so the items being
 * sorted must match the kind.
 */
public final class TieBreakComparator implements Comparator {

    // kind : Int  — ties are broken by: 0 = domain ascending, 1 = query count descending,
    //               otherwise = CatalogStreamOption seeders descending (missing counts as 0)
    // primary : Comparator — compared first

    public final int kind;
    public final Comparator primary;

    public TieBreakComparator(Comparator comparator, int i) {
        this.kind = i;
        this.primary = comparator;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                int iCompare = this.primary.compare(obj, obj2);
                // Ties are ordered by domain in ascending order; compareValues places a null
                // domain first.
                return iCompare == 0
                        ? ComparisonsKt.compareValues(((DisplayDomainItem) obj).getDomain(), ((DisplayDomainItem) obj2).getDomain())
                        : iCompare;
            case 1:
                int iCompare2 = this.primary.compare(obj, obj2);
                // The arguments are swapped to give descending order. Example: tied items with
                // counts 5 and 9 give compareValues(9, 5) > 0, so the item with 9 sorts first.
                return iCompare2 == 0
                        ? ComparisonsKt.compareValues(Integer.valueOf(((DisplayDomainItem) obj2).getQueryCount()), Integer.valueOf(((DisplayDomainItem) obj).getQueryCount()))
                        : iCompare2;
            default:
                int iCompare3 = this.primary.compare(obj, obj2);
                if (iCompare3 == 0) {
                    // A missing seeder count is treated as 0, and the swapped arguments make the
                    // order descending. Example: null against 12 puts the option with 12 first.
                    Integer num = ((CatalogStreamOption) obj2).seeders;
                    if (num == null) {
                        num = 0;
                    }
                    Integer num2 = ((CatalogStreamOption) obj).seeders;
                    if (num2 == null) {
                        num2 = 0;
                    }
                    return ComparisonsKt.compareValues(num, num2);
                }
                return iCompare3;
        }
    }
}
