package app.tv.remote;

/**
 * Continuation for repository.setMeshFlags. result stores the resumed value.
 */
public final class ReconnectContinuation extends r1.c_2 {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public ReconnectContinuation(TvApiClient repository, p1.e_2 continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        // The sign bit in label marks a resumption, so setMeshFlags reuses this object.
        this.label |= Integer.MIN_VALUE;

        Object setMeshFlags = repository.setMeshFlags(false, false, this);

        // Suspension passes through unwrapped.
        if (setMeshFlags == q1.a_2.COROUTINE_SUSPENDED) {
            return setMeshFlags;
        }

        k1.e_2 wrapped = new k1.e_2(setMeshFlags);

        return wrapped;
    }
}
