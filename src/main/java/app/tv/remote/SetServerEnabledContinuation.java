package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import app.compat.Results;

/**
 * Continuation of {@code TvApiClient.setServerEnabled}; returns the call's value
 * wrapped in a Result unless the call suspended.
 */
public final class SetServerEnabledContinuation extends ContinuationImpl {

    /** Client that owns the suspended call. */
    public final TvApiClient owner;

    /** Captured resumption value from invokeSuspend, stored for state machine. */
    public Object result;

    /** State-machine resumption index, OR'd with the Int.MIN_VALUE marker. */
    public int label;

    public SetServerEnabledContinuation(TvApiClient owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Set before the call so setServerEnabled reuses this object instead of allocating a new
        // state holder.
        this.label |= Integer.MIN_VALUE;
        Object res = owner.setServerEnabled(false, this);
        // A suspend marker is returned as is; any finished value is wrapped before returning.
        return res == CoroutineSingletons.COROUTINE_SUSPENDED ? res : Results.box(res);
    }
}
