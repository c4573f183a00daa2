/*
 * Coroutine body that copies the values of owner.discoveredServices into a new list, sorts it with
 * BaseComparator(12) and passes the sorted list to callback. It runs in a single invokeSuspend
 * call with no suspension point. The callback gets a snapshot, not a live view of the map.
 */
package app.tv.remote;

import app.sort.BaseComparator;

import java.util.Collection;
import java.util.List;

import kotlinx.coroutines.CoroutineScope;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

public final class SortedServiceIdsJob extends SuspendLambda implements Function2<Object, Object, Object> {

    public final Function1 callback;

    public final TvNetworkScanner owner;

    public SortedServiceIdsJob(TvNetworkScanner scanner, Continuation continuation, Function1 callback) {

        super(2, continuation);

        this.callback = callback;
        this.owner = scanner;
    }

    @Override
    public final Continuation create(Object receiver, Continuation continuation) {

        Function1 currentCallback = this.callback;

        return new SortedServiceIdsJob(owner, continuation, currentCallback);
    }

    /**
     * invoke builds a fresh job and runs its body right away. It returns Unit whatever the body
     * returns.
     */
    @Override
    public final Object invoke(Object receiver, Object continuation) {

        SortedServiceIdsJob job = (SortedServiceIdsJob) create((CoroutineScope) receiver, (Continuation) continuation);

        Unit unit = Unit.INSTANCE;

        job.invokeSuspend(unit);

        return unit;
    }

    @Override
    public final Object invokeSuspend(Object value) {

        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;

        ResultKt.throwOnFailure(value);

        Collection values = owner.discoveredServices.values();

        Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");

        // Copying first keeps the sort from touching the map. An empty map gives the callback an
        // empty list.
        List mutableList = CollectionsKt.toMutableList(values);

        BaseComparator comparator = new BaseComparator(12);

        // sortedWith is stable, so entries the comparator ranks as equal keep the order the map
        // yielded them in.
        List list = CollectionsKt.sortedWith(
                mutableList,
                comparator
        );

        callback.invoke(list);

        return Unit.INSTANCE;
    }
}
