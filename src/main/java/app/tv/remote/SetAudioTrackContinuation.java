package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import app.compat.Results;

/**
 * Continuation of {@code TvApiClient.setAudioTrack}; returns the call's value
 * wrapped in a Result unless the call suspended.
 */
public final class SetAudioTrackContinuation extends ContinuationImpl {

    /** Client that owns the suspended call. */
    public final TvApiClient owner;

    /** Captured resumption value from invokeSuspend, stored for state machine. */
    public Object result;

    /** State-machine resumption index, OR'd with the Int.MIN_VALUE marker. */
    public int label;

    public SetAudioTrackContinuation(TvApiClient owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit tells setAudioTrack it is resuming with this object, not starting a fresh
        // call.
        this.label |= Integer.MIN_VALUE;
        Object res = owner.setAudioTrack(null, this);
        // The suspend marker must stay unwrapped so the caller keeps waiting; finished values are
        // wrapped.
        return res == CoroutineSingletons.COROUTINE_SUSPENDED ? res : Results.box(res);
    }
}
