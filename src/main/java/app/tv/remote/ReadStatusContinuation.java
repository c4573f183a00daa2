package app.tv.remote;

/**
 * Continuation for repository.resetPairing. result keeps the value passed on resumption.
 */
public final class ReadStatusContinuation extends r1.c_2 {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public ReadStatusContinuation(TvApiClient repository, p1.e_2 continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        // The sign bit in label tells resetPairing to resume with this continuation.
        this.label |= Integer.MIN_VALUE;

        Object resetPairing = repository.resetPairing(this);

        // Suspension passes through unwrapped.
        if (resetPairing == q1.a_2.COROUTINE_SUSPENDED) {
            return resetPairing;
        }

        k1.e_2 wrapped = new k1.e_2(resetPairing);

        return wrapped;
    }
}
