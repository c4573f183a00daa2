package app.tv.remote;

/**
 * Continuation for repository.fetchLicenseStatus. result keeps the value it was resumed with.
 */
public final class ClearAuthContinuation extends r1.c_2 {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public ClearAuthContinuation(TvApiClient repository, p1.e_2 continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        // Setting the sign bit signals fetchLicenseStatus to reuse this continuation.
        this.label |= Integer.MIN_VALUE;

        Object fetchLicenseStatus = repository.fetchLicenseStatus(this);

        // A suspension is passed up unwrapped.
        if (fetchLicenseStatus == q1.a_2.COROUTINE_SUSPENDED) {
            return fetchLicenseStatus;
        }

        k1.e_2 wrapped = new k1.e_2(fetchLicenseStatus);

        return wrapped;
    }
}
