package app.tv.remote;

/**
 * Continuation for repository.sendSelectTrack. result holds the resumed value.
 */
public final class SendChannelContinuation extends r1.c_2 {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public SendChannelContinuation(TvApiClient repository, p1.e_2 continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        // The sign bit tells sendSelectTrack to resume with this continuation.
        this.label |= Integer.MIN_VALUE;

        Object sendSelectTrack = repository.sendSelectTrack(0, null, this);

        // A suspension is returned unwrapped.
        if (sendSelectTrack == q1.a_2.COROUTINE_SUSPENDED) {
            return sendSelectTrack;
        }

        k1.e_2 wrapped = new k1.e_2(sendSelectTrack);

        return wrapped;
    }
}
