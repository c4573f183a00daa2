package app.tv.remote;

/**
 * Continuation for repository.sendRemoteAction. result keeps the resumed value.
 */
public final class SendInputContinuation extends r1.c_2 {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public SendInputContinuation(TvApiClient repository, p1.e_2 continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        // The sign bit in label lets sendRemoteAction reuse this object on resumption.
        this.label |= Integer.MIN_VALUE;

        Object sendRemoteAction = repository.sendRemoteAction(null, null, this);

        // Suspension is passed up unwrapped.
        if (sendRemoteAction == q1.a_2.COROUTINE_SUSPENDED) {
            return sendRemoteAction;
        }

        k1.e_2 wrapped = new k1.e_2(sendRemoteAction);

        return wrapped;
    }
}
