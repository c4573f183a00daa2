package app.tv.remote;

/**
 * Continuation for repository.sendSubtitleSettings. result holds the value it was resumed with.
 */
public final class ResolveDeviceContinuation extends r1.c_2 {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public ResolveDeviceContinuation(TvApiClient repository, p1.e_2 continuation) {

        super(continuation);

        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object value) {

        result = value;

        // The sign bit in label tells the callee to reuse this continuation as a resumption.
        label |= 0x80000000;

        value = repository.sendSubtitleSettings(0, null, null, null, this);

        // COROUTINE_SUSPENDED passes through unwrapped so the caller suspends too.
        if (value == q1.a_2.COROUTINE_SUSPENDED) {
            return value;
        }

        k1.e_2 wrapped = new k1.e_2(value);

        return wrapped;
    }
}
