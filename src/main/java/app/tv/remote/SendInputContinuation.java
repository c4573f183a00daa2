/*
 * Resumption frame for TvApiClient.sendRemoteAction. Each time the suspended call resumes, it
 * calls that method again with two null arguments and this frame.
 */
package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Result;
import app.compat.Results;

public final class SendInputContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public SendInputContinuation(TvApiClient repository, Continuation continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        // The sign bit marks a resume. The lower bits of label still hold the step
        // sendRemoteAction reached before suspending.
        this.label |= Integer.MIN_VALUE;

        Object sendRemoteAction = repository.sendRemoteAction(null, null, this);

        if (sendRemoteAction == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return sendRemoteAction;
        }

        Result wrapped = (Result) Results.box(sendRemoteAction);

        return wrapped;
    }
}
