package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import app.compat.Results;

/**
 * Continuation of {@code TvApiClient.clearRouterCache}; returns the call's value
 * wrapped in a Result unless the call suspended.
 */
public final class ClearRouterCacheContinuation extends ContinuationImpl {

    /** Client that owns the suspended call. */
    public final TvApiClient owner;

    /** Captured resumption value from invokeSuspend, stored for state machine. */
    public Object result;

    /** State-machine resumption index, OR'd with the Int.MIN_VALUE marker. */
    public int label;

    public ClearRouterCacheContinuation(TvApiClient owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit tells clearRouterCache it is resuming with this object, not starting over.
        this.label |= Integer.MIN_VALUE;
        Object res = owner.clearRouterCache(this);
        // Only a finished value is wrapped; the suspend marker must stay unwrapped so the caller
        // keeps waiting.
        return res == CoroutineSingletons.COROUTINE_SUSPENDED ? res : Results.box(res);
    }
}
