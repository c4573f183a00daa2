package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import app.compat.Results;

/**
 * Continuation of {@code TvApiClient.togglePluginOverlay}; returns the call's value
 * wrapped in a Result unless the call suspended.
 */
public final class TogglePluginOverlayContinuation extends ContinuationImpl {

    /** Client that owns the suspended call. */
    public final TvApiClient owner;

    /** Captured resumption value from invokeSuspend, stored for state machine. */
    public Object result;

    /** State-machine resumption index, OR'd with the Int.MIN_VALUE marker. */
    public int label;

    public TogglePluginOverlayContinuation(TvApiClient owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit tells togglePluginOverlay it is being re-entered with this object rather
        // than called fresh.
        this.label |= Integer.MIN_VALUE;
        Object res = owner.togglePluginOverlay(null, null, this);
        // Only a finished value is wrapped, so a suspension stays recognisable to the caller.
        return res == CoroutineSingletons.COROUTINE_SUSPENDED ? res : Results.box(res);
    }
}
