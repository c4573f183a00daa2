package app.tv.remote;

/**
 * Continuation of {@code RemoteTvClient.fetchLogs}; returns the call's value
 * wrapped in a Result unless the call suspended.
 */
public final class FetchLogsContinuation extends r1.c_2 {

    /** Client that owns the suspended call. */
    public final RemoteTvClient owner;

    /** Captured resumption value from invokeSuspend, stored for state machine. */
    public Object result;

    /** State-machine resumption index, OR'd with the Int.MIN_VALUE marker. */
    public int label;

    public FetchLogsContinuation(RemoteTvClient owner, p1.e_2 continuation) {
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
        return res == q1.a_2.COROUTINE_SUSPENDED ? res : new k1.e_2(res);
    }
}
