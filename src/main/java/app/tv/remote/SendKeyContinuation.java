package app.tv.remote;

/**
 * Continuation for repository.sendSeekTo. result holds the resumed value.
 */
public final class SendKeyContinuation extends r1.c_2 {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public SendKeyContinuation(TvApiClient repository, p1.e_2 continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        // The sign bit in label marks this call as a resumption for sendSeekTo.
        this.label |= Integer.MIN_VALUE;

        Object sendSeekTo = repository.sendSeekTo(null, null, this);

        // Suspension is returned unwrapped.
        if (sendSeekTo == q1.a_2.COROUTINE_SUSPENDED) {
            return sendSeekTo;
        }

        k1.e_2 wrapped = new k1.e_2(sendSeekTo);

        return wrapped;
    }
}
