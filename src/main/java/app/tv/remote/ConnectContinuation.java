/*
 * Frame that fetchClientInfo suspends into. Resuming it records the delivered value and calls
 * fetchClientInfo again with this frame. It returns either a new suspension or the boxed final
 * result.
 */
package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Result;
import app.compat.Results;

public final class ConnectContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public ConnectContinuation(TvApiClient repository, Continuation continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        this.label |= Integer.MIN_VALUE;

        Object fetchClientInfo = repository.fetchClientInfo(this);

        // COROUTINE_SUSPENDED is passed up unchanged, so the caller knows this frame will be
        // resumed again later.
        if (fetchClientInfo == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return fetchClientInfo;
        }

        Result wrapped = (Result) Results.box(fetchClientInfo);

        return wrapped;
    }
}
