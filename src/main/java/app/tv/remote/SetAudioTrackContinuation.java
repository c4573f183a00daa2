package app.tv.remote;

/**
 * Continuation of {@code RemoteTvClient.setAudioTrack}; returns the call's value
 * wrapped in a Result unless the call suspended.
 */
public final class SetAudioTrackContinuation extends r1.c_2 {

    /** Client that owns the suspended call. */
    public final RemoteTvClient owner;

    /** Captured resumption value from invokeSuspend, stored for state machine. */
    public Object result;

    /** State-machine resumption index, OR'd with the Int.MIN_VALUE marker. */
    public int label;

    public SetAudioTrackContinuation(RemoteTvClient owner, p1.e_2 continuation) {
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
        return res == q1.a_2.COROUTINE_SUSPENDED ? res : new k1.e_2(res);
    }
}
