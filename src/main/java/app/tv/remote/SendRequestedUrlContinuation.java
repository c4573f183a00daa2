package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import app.compat.Results;

/**
 * Continuation of {@code TvApiClient.sendRequestedUrl}; returns the call's value
 * wrapped in a Result unless the call suspended.
 */
public final class SendRequestedUrlContinuation extends ContinuationImpl {

    /** Client that owns the suspended call. */
    public final TvApiClient owner;

    /** Captured resumption value from invokeSuspend, stored for state machine. */
    public Object result;

    /** State-machine resumption index, OR'd with the Int.MIN_VALUE marker. */
    public int label;

    public SendRequestedUrlContinuation(TvApiClient owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Saved first so the resumed sendRequestedUrl body can read the awaited step's value.
        this.result = result;
        // The sign bit marks re-entry, so sendRequestedUrl reuses this object instead of
        // allocating another.
        this.label |= Integer.MIN_VALUE;
        Object res = owner.sendRequestedUrl(null, false, this);
        return res == CoroutineSingletons.COROUTINE_SUSPENDED ? res : Results.box(res);
    }
}
