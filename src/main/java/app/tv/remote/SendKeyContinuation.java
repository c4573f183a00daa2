/*
 * Resumption frame for TvApiClient.sendSeekTo. invokeSuspend saves the delivered value, marks
 * label and calls sendSeekTo again with this frame.
 */
package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Result;
import app.compat.Results;

public final class SendKeyContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public SendKeyContinuation(TvApiClient repository, Continuation continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        this.label |= Integer.MIN_VALUE;

        Object sendSeekTo = repository.sendSeekTo(null, null, this);

        // If the call suspends again, the marker is returned untouched. A finished call falls
        // through and its value is boxed into a Result.
        if (sendSeekTo == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return sendSeekTo;
        }

        Result wrapped = (Result) Results.box(sendSeekTo);

        return wrapped;
    }
}
