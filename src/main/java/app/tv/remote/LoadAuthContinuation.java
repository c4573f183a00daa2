package app.tv.remote;

/**
 * Continuation for repository.reportCastSession. result holds the value passed on resumption.
 */
public final class LoadAuthContinuation extends r1.c_2 {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public LoadAuthContinuation(TvApiClient repository, p1.e_2 continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        // The sign bit tells reportCastSession to resume with this continuation.
        this.label |= Integer.MIN_VALUE;

        Object reportCastSession = repository.reportCastSession(null, this);

        // A suspension is returned unwrapped.
        if (reportCastSession == q1.a_2.COROUTINE_SUSPENDED) {
            return reportCastSession;
        }

        k1.e_2 wrapped = new k1.e_2(reportCastSession);

        return wrapped;
    }
}
