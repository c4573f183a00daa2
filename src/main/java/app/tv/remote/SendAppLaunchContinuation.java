/*
 * Resumption frame for TvApiClient.sendWithCallback. Whenever the suspended call resumes, it calls
 * that method again with two null arguments and this frame.
 */
package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Result;
import app.compat.Results;

public final class SendAppLaunchContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public SendAppLaunchContinuation(TvApiClient repository, Continuation continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        // Flagging the sign bit marks the frame passed to sendWithCallback as a resume. The saved
        // step stays in the lower bits of label.
        this.label |= Integer.MIN_VALUE;

        Object sendWithCallback = repository.sendWithCallback(null, null, this);

        if (sendWithCallback == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return sendWithCallback;
        }

        Result wrapped = (Result) Results.box(sendWithCallback);

        return wrapped;
    }
}
