package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import app.compat.Results;

/**
 * Continuation of {@code TvApiClient.fetchLogs}; returns the call's value
 * wrapped in a Result unless the call suspended.
 */
public final class FetchLogsContinuation extends ContinuationImpl {

    /** Client that owns the suspended call. */
    public final TvApiClient owner;

    /** Captured resumption value from invokeSuspend, stored for state machine. */
    public Object result;

    /** State-machine resumption index, OR'd with the Int.MIN_VALUE marker. */
    public int label;

    public FetchLogsContinuation(TvApiClient owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Stored first so fetchLogs can read the awaited value once it resumes at the saved step.
        this.result = result;
        // The sign bit flags re-entry; without it fetchLogs would treat the call as new.
        this.label |= Integer.MIN_VALUE;
        Object res = owner.fetchLogs(this);
        return res == CoroutineSingletons.COROUTINE_SUSPENDED ? res : Results.box(res);
    }
}
