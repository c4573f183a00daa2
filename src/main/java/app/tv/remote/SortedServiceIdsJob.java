package app.tv.remote;

import app.sort.BaseComparator;

import java.util.Collection;
import java.util.List;

import kotlinx.coroutines.CoroutineScope;

/**
 * Builds a list from the values of owner.discoveredServices, orders it with BaseComparator(12),
 * and passes it to callback.
 */
public final class SortedServiceIdsJob extends r1.i_2 implements y1.p_2 {

    public final y1.l_2 callback;

    public final TvNetworkScanner owner;

    public SortedServiceIdsJob(TvNetworkScanner scanner, p1.e_2 continuation, y1.l_2 callback) {

        super(2, continuation);

        this.callback = callback;
        this.owner = scanner;
    }

    @Override
    public final p1.e_2 create(Object receiver, p1.e_2 continuation) {

        y1.l_2 currentCallback = this.callback;

        return new SortedServiceIdsJob(owner, continuation, currentCallback);
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {

        // invoke finishes the job immediately and returns unit whatever invokeSuspend produced.
        SortedServiceIdsJob job = (SortedServiceIdsJob) create((CoroutineScope) receiver, (p1.e_2) continuation);

        k1.i_2 unit = k1.i_2.a;

        job.invokeSuspend(unit);

        return unit;
    }

    @Override
    public final Object invokeSuspend(Object value) {

        q1.a_2 suspended = q1.a_2.COROUTINE_SUSPENDED;

        w1.d_2.G0(value);

        Collection values = owner.discoveredServices.values();

        w1.d_2.q(values, "<get-values>(...)");

        List mutableList = l1.n_2.n1(values);

        BaseComparator comparator = new BaseComparator(12);

        List list = l1.n_2.k1(
                mutableList,
                comparator
        );

        // callback gets a fresh list. The map is only read, never modified.
        callback.invoke(list);

        return k1.i_2.a;
    }
}
