package app.tv.remote;

/**
 * Continuation for repository.fetchDiscoveryInfo. result stores the value this was resumed with.
 */
public final class PairDeviceContinuation extends r1.c_2 {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public PairDeviceContinuation(TvApiClient repository, p1.e_2 continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        // The sign bit in label signals the callee to resume using this continuation.
        this.label |= Integer.MIN_VALUE;

        Object fetchDiscoveryInfo = repository.fetchDiscoveryInfo(null, this);

        // A suspension is passed up unwrapped.
        if (fetchDiscoveryInfo == q1.a_2.COROUTINE_SUSPENDED) {
            return fetchDiscoveryInfo;
        }

        k1.e_2 wrapped = new k1.e_2(fetchDiscoveryInfo);

        return wrapped;
    }
}
