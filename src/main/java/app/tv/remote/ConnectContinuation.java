package app.tv.remote;

/**
 * Continuation for repository.fetchClientInfo. result keeps the value passed on resumption.
 */
public final class ConnectContinuation extends r1.c_2 {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public ConnectContinuation(TvApiClient repository, p1.e_2 continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        // The sign bit in label lets fetchClientInfo recognise a resumption and reuse this object.
        this.label |= Integer.MIN_VALUE;

        Object fetchClientInfo = repository.fetchClientInfo(this);

        // Suspension passes through unwrapped.
        if (fetchClientInfo == q1.a_2.COROUTINE_SUSPENDED) {
            return fetchClientInfo;
        }

        k1.e_2 wrapped = new k1.e_2(fetchClientInfo);

        return wrapped;
    }
}
