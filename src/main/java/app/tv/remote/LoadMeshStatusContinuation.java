package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import app.compat.Results;

/**
 * Continuation of {@code TvApiClient.loadMeshStatus}; returns the call's value
 * wrapped in a Result unless the call suspended.
 */
public final class LoadMeshStatusContinuation extends ContinuationImpl {

    /** Client that owns the suspended call. */
    public final TvApiClient owner;

    /** Captured resumption value from invokeSuspend, stored for state machine. */
    public Object result;

    /** State-machine resumption index, OR'd with the Int.MIN_VALUE marker. */
    public int label;

    public LoadMeshStatusContinuation(TvApiClient owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Kept here so the resumed loadMeshStatus body can read what the awaited step produced.
        this.result = result;
        // The sign bit flags re-entry; the lower bits still hold the step to continue from.
        this.label |= Integer.MIN_VALUE;
        Object res = owner.loadMeshStatus(this);
        return res == CoroutineSingletons.COROUTINE_SUSPENDED ? res : Results.box(res);
    }
}
