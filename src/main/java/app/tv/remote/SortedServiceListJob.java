package app.tv.remote;

import app.sort.BaseComparator;

import java.util.Collection;
import java.util.List;

import kotlinx.coroutines.CoroutineScope;

/**
 * Builds a list from the values of owner.discoveredServices, orders it with BaseComparator(11),
 * and passes it to callback.
 */
public final class SortedServiceListJob extends r1.i_2 implements y1.p_2 {

    public final y1.l_2 callback;

    public final TvNetworkScanner owner;

    public SortedServiceListJob(TvNetworkScanner scanner, p1.e_2 continuation, y1.l_2 callback) {

        super(2, continuation);

        this.callback = callback;
        this.owner = scanner;
    }

    @Override
    public final p1.e_2 create(Object receiver, p1.e_2 continuation) {

        y1.l_2 currentCallback = this.callback;
        return new SortedServiceListJob(
                owner,
                continuation,
                currentCallback
        );
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {

        // invoke runs the job to completion at once and always returns unit, ignoring what
        // invokeSuspend returned.
        Object job = create((CoroutineScope) receiver, (p1.e_2) continuation);
        k1.i_2 unit = k1.i_2.a;

        ((SortedServiceListJob) job).invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object value) {

        Object coroutineSingletons = q1.a_2.COROUTINE_SUSPENDED;

        w1.d_2.G0(value);

        Collection values = owner.discoveredServices.values();

        w1.d_2.q(values, "<get-values>(...)");

        List mutableList = l1.n_2.n1(values);

        BaseComparator comparator = new BaseComparator(11);
        List sortedList = l1.n_2.k1(
                mutableList,
                comparator
        );

        // callback receives a new list. discoveredServices is only read here, never changed.
        callback.invoke(sortedList);
        return k1.i_2.a;
    }
}
