/*
 * Resumption frame for TvApiClient.disconnectClient. Each invokeSuspend call re-enters
 * disconnectClient with this frame, whose result and label carry the state of the suspended call.
 */
package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Result;
import app.compat.Results;

public final class DisconnectContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public DisconnectContinuation(TvApiClient repository, Continuation continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        // Setting the top bit marks the call as a resume. The lower bits of label still hold the
        // step that was saved.
        this.label |= Integer.MIN_VALUE;

        Object disconnectClient = repository.disconnectClient(this);

        if (disconnectClient == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return disconnectClient;
        }

        Result wrapped = (Result) Results.box(disconnectClient);

        return wrapped;
    }
}
