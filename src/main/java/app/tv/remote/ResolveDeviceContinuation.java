/*
 * Resumption frame for TvApiClient.sendSubtitleSettings. Whenever the suspended call resumes, it
 * calls that method again with zero, three nulls and this frame.
 */
package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Result;
import app.compat.Results;

public final class ResolveDeviceContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public ResolveDeviceContinuation(TvApiClient repository, Continuation continuation) {

        super(continuation);

        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object value) {

        result = value;

        // 0x80000000 is Integer.MIN_VALUE, the same sign-bit resume marker. OR-ing it in keeps the
        // step stored in the lower bits.
        label |= 0x80000000;

        value = repository.sendSubtitleSettings(0, null, null, null, this);

        // Reusing value for the call's return is fine, because the incoming value was already
        // saved in result above.
        if (value == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return value;
        }

        Result wrapped = (Result) Results.box(value);

        return wrapped;
    }
}
