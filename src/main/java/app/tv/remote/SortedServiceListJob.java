/*
 * Coroutine body that takes a copy of owner.discoveredServices.values(), orders it with
 * BaseComparator(11) and hands the result to callback. All of this happens in one invokeSuspend
 * call that never suspends. The list given to the callback is separate from the map, so later
 * changes to the map do not alter it.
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

public final class SortedServiceListJob extends SuspendLambda implements Function2<Object, Object, Object> {

    public final Function1 callback;

    public final TvNetworkScanner owner;

    public SortedServiceListJob(TvNetworkScanner scanner, Continuation continuation, Function1 callback) {

        super(2, continuation);

        this.callback = callback;
        this.owner = scanner;
    }

    /**
     * create keeps the same owner and callback and binds them to the new continuation. The
     * receiver scope is dropped.
     */
    @Override
    public final Continuation create(Object receiver, Continuation continuation) {

        Function1 currentCallback = this.callback;
        return new SortedServiceListJob(
                owner,
                continuation,
                currentCallback
        );
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {

        Object job = create((CoroutineScope) receiver, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;

        ((SortedServiceListJob) job).invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object value) {

        Object coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;

        // A failure passed in as the start value is rethrown before the map is read.
        ResultKt.throwOnFailure(value);

        Collection values = owner.discoveredServices.values();

        Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");

        List mutableList = CollectionsKt.toMutableList(values);

        // Equal elements keep their map order because sortedWith is stable. An empty map still
        // invokes callback, with an empty list.
        BaseComparator comparator = new BaseComparator(11);
        List sortedList = CollectionsKt.sortedWith(
                mutableList,
                comparator
        );

        callback.invoke(sortedList);
        return Unit.INSTANCE;
    }
}
