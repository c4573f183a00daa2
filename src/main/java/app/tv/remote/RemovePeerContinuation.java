package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import app.compat.Results;

/**
 * Continuation of {@code TvApiClient.removePeer}; returns the call's value
 * wrapped in a Result unless the call suspended.
 */
public final class RemovePeerContinuation extends ContinuationImpl {

    /** Client that owns the suspended call. */
    public final TvApiClient owner;

    /** Captured resumption value from invokeSuspend, stored for state machine. */
    public Object result;

    /** State-machine resumption index, OR'd with the Int.MIN_VALUE marker. */
    public int label;

    public RemovePeerContinuation(TvApiClient owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Kept here so removePeer can read the awaited value when it resumes at its saved step.
        this.result = result;
        // The sign bit marks a resumption; without it removePeer would start from its first step.
        this.label |= Integer.MIN_VALUE;
        Object res = owner.sendOpenPlugin(null, this);
        return res == CoroutineSingletons.COROUTINE_SUSPENDED ? res : Results.box(res);
    }
}
