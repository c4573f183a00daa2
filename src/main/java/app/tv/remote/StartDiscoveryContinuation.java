package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import app.compat.Results;

/**
 * Continuation of {@code TvApiClient.startDiscovery}; returns the call's value
 * wrapped in a Result unless the call suspended.
 */
public final class StartDiscoveryContinuation extends ContinuationImpl {

    /** Client that owns the suspended call. */
    public final TvApiClient owner;

    /** Captured resumption value from invokeSuspend, stored for state machine. */
    public Object result;

    /** State-machine resumption index, OR'd with the Int.MIN_VALUE marker. */
    public int label;

    public StartDiscoveryContinuation(TvApiClient owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Must be set before re-entering startDiscovery, which reads the sign bit to tell a resume
        // from a fresh call.
        this.label |= Integer.MIN_VALUE;
        Object res = owner.startDiscovery(this);
        // The suspend marker passes through unwrapped; any other value comes back wrapped.
        return res == CoroutineSingletons.COROUTINE_SUSPENDED ? res : Results.box(res);
    }
}
