package app.tv.remote;

import app.sort.BaseComparator;

import java.util.Collection;
import java.util.List;

import kotlinx.coroutines.CoroutineScope;

/**
 * Builds a list from the values of owner.discoveredServices, orders it with BaseComparator(13),
 * and passes it to callback.
 */
public final class SortedServiceNamesJob extends r1.i_2 implements y1.p_2 {

    public final y1.l_2 callback;

    public final TvNetworkScanner owner;

    public SortedServiceNamesJob(TvNetworkScanner scanner, p1.e_2 continuation, y1.l_2 callback) {
        super(2, continuation);

        this.callback = callback;
        this.owner = scanner;
    }

    @Override
    public final p1.e_2 create(Object receiver, p1.e_2 continuation) {

        y1.l_2 currentCallback = this.callback;

        SortedServiceNamesJob job = new SortedServiceNamesJob(
                owner,
                continuation,
                currentCallback
        );

        return job;
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {

        // invoke runs the whole job synchronously and always answers unit, discarding the
        // invokeSuspend result.
        SortedServiceNamesJob job = (SortedServiceNamesJob) create((CoroutineScope) receiver, (p1.e_2) continuation);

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

        BaseComparator comparator = new BaseComparator(13);

        List list = l1.n_2.k1(
                mutableList,
                comparator
        );

        // callback is handed a new list. discoveredServices itself is only read here.
        callback.invoke(list);

        return k1.i_2.a;
    }
}
