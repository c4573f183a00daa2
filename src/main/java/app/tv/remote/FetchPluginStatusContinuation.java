package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import app.compat.Results;

/**
 * Continuation of {@code TvApiClient.fetchPluginStatus}; returns the call's value
 * wrapped in a Result unless the call suspended.
 */
public final class FetchPluginStatusContinuation extends ContinuationImpl {

    /** Client that owns the suspended call. */
    public final TvApiClient owner;

    /** Captured resumption value from invokeSuspend, stored for state machine. */
    public Object result;

    /** State-machine resumption index, OR'd with the Int.MIN_VALUE marker. */
    public int label;

    public FetchPluginStatusContinuation(TvApiClient owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Saved before re-entry so fetchPluginStatus can read the awaited value once it resumes.
        this.result = result;
        // Without the sign bit fetchPluginStatus would treat this as a new call and start from its
        // first step.
        this.label |= Integer.MIN_VALUE;
        Object res = owner.fetchPluginStatus(null, this);
        return res == CoroutineSingletons.COROUTINE_SUSPENDED ? res : Results.box(res);
    }
}
