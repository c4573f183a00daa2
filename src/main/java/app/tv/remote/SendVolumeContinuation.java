package app.tv.remote;

/**
 * Continuation for repository.sendSeekSettings. result stores the value it was resumed with.
 */
public final class SendVolumeContinuation extends r1.c_2 {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public SendVolumeContinuation(TvApiClient repository, p1.e_2 continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        // Setting the sign bit in label signals sendSeekSettings that this is a resumption.
        this.label |= Integer.MIN_VALUE;

        Object sendSeekSettings = repository.sendSeekSettings(null, null, null, null, this);

        // Suspension passes through unwrapped.
        if (sendSeekSettings == q1.a_2.COROUTINE_SUSPENDED) {
            return sendSeekSettings;
        }

        k1.e_2 wrapped = new k1.e_2(sendSeekSettings);

        return wrapped;
    }
}
