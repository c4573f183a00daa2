package app.tv.remote;

/**
 * Continuation for repository.fetchServerStatus. result stores the resumed value.
 */
public final class SaveAuthContinuation extends r1.c_2 {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public SaveAuthContinuation(TvApiClient repository, p1.e_2 continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        // The sign bit marks a resumption, so fetchServerStatus reuses this continuation.
        this.label |= Integer.MIN_VALUE;

        Object fetchServerStatus = repository.fetchServerStatus(this);

        // A suspension passes through unwrapped.
        if (fetchServerStatus == q1.a_2.COROUTINE_SUSPENDED) {
            return fetchServerStatus;
        }

        k1.e_2 wrapped = new k1.e_2(fetchServerStatus);

        return wrapped;
    }
}
