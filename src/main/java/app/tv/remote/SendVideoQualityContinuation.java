package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import app.compat.Results;

/**
 * Continuation of {@code TvApiClient.sendVideoQuality}; returns the call's value
 * wrapped in a Result unless the call suspended.
 */
public final class SendVideoQualityContinuation extends ContinuationImpl {

    /** Client that owns the suspended call. */
    public final TvApiClient owner;

    /** Captured resumption value from invokeSuspend, stored for state machine. */
    public Object result;

    /** State-machine resumption index, OR'd with the Int.MIN_VALUE marker. */
    public int label;

    public SendVideoQualityContinuation(TvApiClient owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Saved before re-entry so the resumed sendVideoQuality body can read the awaited step's
        // value.
        this.result = result;
        // The sign bit marks a resumption; the lower bits keep the step index.
        this.label |= Integer.MIN_VALUE;
        Object res = owner.sendVideoQuality(0, null, this);
        return res == CoroutineSingletons.COROUTINE_SUSPENDED ? res : Results.box(res);
    }
}
