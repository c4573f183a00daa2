/*
 * Resumption frame for TvApiClient.sendPairingRequest. Whenever the suspended request resumes, it
 * calls that method again with three null arguments and itself.
 */
package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Result;
import app.compat.Results;

public final class SendMediaContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public SendMediaContinuation(TvApiClient repository, Continuation continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        // OR-ing in the sign bit flags a resume. The saved step stays in the lower bits for
        // sendPairingRequest to continue from.
        this.label |= Integer.MIN_VALUE;

        Object sendPairingRequest = repository.sendPairingRequest(null, null, null, this);

        if (sendPairingRequest == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return sendPairingRequest;
        }

        Result wrapped = (Result) Results.box(sendPairingRequest);

        return wrapped;
    }
}
