/*
 * Resumption frame for TvApiClient.resetPairing. invokeSuspend records the delivered value, flags
 * label as a resume and calls resetPairing with this frame, then passes on a suspension or boxes
 * the final value.
 */
package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Result;
import app.compat.Results;

public final class ReadStatusContinuation extends ContinuationImpl {

    /**
     * Value delivered on the latest resume, kept on this frame for resetPairing.
     */
    public Object result;

    public int label;

    public final TvApiClient repository;

    public ReadStatusContinuation(TvApiClient repository, Continuation continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        this.label |= Integer.MIN_VALUE;

        Object resetPairing = repository.resetPairing(this);

        if (resetPairing == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return resetPairing;
        }

        Result wrapped = (Result) Results.box(resetPairing);

        return wrapped;
    }
}
