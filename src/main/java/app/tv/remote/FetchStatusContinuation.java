package app.tv.remote;

/**
 * Continuation for repository.stopMeshClient. Its result field keeps the resumed value.
 */
public final class FetchStatusContinuation extends r1.c_2 {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public FetchStatusContinuation(TvApiClient repository, p1.e_2 continuation) {

        super(continuation);
        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        // Setting the sign bit marks a resumption, so stopMeshClient reuses this object.
        this.label |= Integer.MIN_VALUE;

        Object stopMeshClient = this.repository.stopMeshClient(this);

        // A suspended marker is returned unwrapped.
        if (stopMeshClient == q1.a_2.COROUTINE_SUSPENDED) {
            return stopMeshClient;
        }

        k1.e_2 wrapped = new k1.e_2(stopMeshClient);
        return wrapped;
    }
}
