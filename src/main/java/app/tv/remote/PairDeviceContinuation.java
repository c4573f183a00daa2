/*
 * Resumption frame for TvApiClient.fetchDiscoveryInfo. Resuming it stores the value, flags the
 * label and calls fetchDiscoveryInfo(null, this) again.
 */
package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Result;
import app.compat.Results;

public final class PairDeviceContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public PairDeviceContinuation(TvApiClient repository, Continuation continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        // The flag in the sign bit separates a resume of this frame from a first call. The
        // remaining bits still hold the saved step.
        this.label |= Integer.MIN_VALUE;

        Object fetchDiscoveryInfo = repository.fetchDiscoveryInfo(null, this);

        // If the re-entered call suspends again, the marker is returned as it is and this frame
        // waits for its next resume.
        if (fetchDiscoveryInfo == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return fetchDiscoveryInfo;
        }

        Result wrapped = (Result) Results.box(fetchDiscoveryInfo);

        return wrapped;
    }
}
