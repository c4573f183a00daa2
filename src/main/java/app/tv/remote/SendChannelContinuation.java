/*
 * Resumption frame for TvApiClient.sendSelectTrack. On resume it stores the incoming value, flags
 * its label and calls sendSelectTrack(0, null, this) again.
 */
package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Result;
import app.compat.Results;

public final class SendChannelContinuation extends ContinuationImpl {

    public Object result;

    /**
     * Step reached inside sendSelectTrack, with the sign bit used as the resume marker.
     */
    public int label;

    public final TvApiClient repository;

    public SendChannelContinuation(TvApiClient repository, Continuation continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        this.label |= Integer.MIN_VALUE;

        Object sendSelectTrack = repository.sendSelectTrack(0, null, this);

        // A repeated suspension is forwarded unchanged. Any other value is the finished result and
        // is boxed into a Result below.
        if (sendSelectTrack == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return sendSelectTrack;
        }

        Result wrapped = (Result) Results.box(sendSelectTrack);

        return wrapped;
    }
}
