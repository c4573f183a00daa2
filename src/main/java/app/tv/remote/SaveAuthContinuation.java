/*
 * Resumption frame for TvApiClient.fetchServerStatus. When resumed it records the value, flags
 * label and calls fetchServerStatus again with itself, then passes on a new suspension or returns
 * the boxed result.
 */
package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Result;
import app.compat.Results;

public final class SaveAuthContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public SaveAuthContinuation(TvApiClient repository, Continuation continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        // The sign bit is the coroutine resume marker. The lower bits keep the step at which
        // fetchServerStatus suspended.
        this.label |= Integer.MIN_VALUE;

        Object fetchServerStatus = repository.fetchServerStatus(this);

        if (fetchServerStatus == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return fetchServerStatus;
        }

        Result wrapped = (Result) Results.box(fetchServerStatus);

        return wrapped;
    }
}
