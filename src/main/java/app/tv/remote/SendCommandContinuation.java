package app.tv.remote;

/**
 * Continuation for repository.sendOpenPlugin. result stores the resumed value.
 */
public final class SendCommandContinuation extends r1.c_2 {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public SendCommandContinuation(TvApiClient repository, p1.e_2 continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        // The sign bit in label signals a resumption, so sendOpenPlugin reuses this object.
        this.label |= Integer.MIN_VALUE;

        Object sendOpenPlugin = repository.sendOpenPlugin(null, this);

        // Suspension is passed up unwrapped.
        if (sendOpenPlugin == q1.a_2.COROUTINE_SUSPENDED) {
            return sendOpenPlugin;
        }

        k1.e_2 wrapped = new k1.e_2(sendOpenPlugin);

        return wrapped;
    }
}
