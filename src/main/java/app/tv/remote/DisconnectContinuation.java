package app.tv.remote;

/**
 * Continuation for repository.disconnectClient. result keeps the value it was resumed with.
 */
public final class DisconnectContinuation extends r1.c_2 {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public DisconnectContinuation(TvApiClient repository, p1.e_2 continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        // Setting the sign bit tells disconnectClient to reuse this continuation on resumption.
        this.label |= Integer.MIN_VALUE;

        Object disconnectClient = repository.disconnectClient(this);

        // A suspension passes through unwrapped.
        if (disconnectClient == q1.a_2.COROUTINE_SUSPENDED) {
            return disconnectClient;
        }

        k1.e_2 wrapped = new k1.e_2(disconnectClient);

        return wrapped;
    }
}
