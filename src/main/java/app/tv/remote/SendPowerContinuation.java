package app.tv.remote;

/**
 * Continuation for repository.sendPowerCommand. result holds the resumed value.
 */
public final class SendPowerContinuation extends r1.c_2 {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public SendPowerContinuation(TvApiClient repository, p1.e_2 continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        // The sign bit marks a resumption, so sendPowerCommand reuses this continuation.
        this.label |= Integer.MIN_VALUE;

        Object sendPowerCommand = repository.sendPowerCommand(null, null, this);

        // A suspension is returned unwrapped.
        if (sendPowerCommand == q1.a_2.COROUTINE_SUSPENDED) {
            return sendPowerCommand;
        }

        k1.e_2 wrapped = new k1.e_2(sendPowerCommand);

        return wrapped;
    }
}
