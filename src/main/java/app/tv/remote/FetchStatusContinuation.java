/*
 * Resumption frame that hands control back to TvApiClient.restartServer. On resume it saves the
 * delivered value, flags its label and calls restartServer again with itself.
 */
package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Result;
import app.compat.Results;

public final class FetchStatusContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public FetchStatusContinuation(TvApiClient repository, Continuation continuation) {

        super(continuation);
        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        this.label |= Integer.MIN_VALUE;

        Object stopMeshClient = this.repository.restartServer(this);

        if (stopMeshClient == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return stopMeshClient;
        }

        // Only a finished call reaches this point. Its value is passed through Results.box and
        // returned as a Result to whoever resumed this frame.
        Result wrapped = (Result) Results.box(stopMeshClient);
        return wrapped;
    }
}
