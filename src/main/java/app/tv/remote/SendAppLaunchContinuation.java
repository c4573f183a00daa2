package app.tv.remote;

/**
 * Continuation for repository.sendWithCallback. result holds the value passed on resumption.
 */
public final class SendAppLaunchContinuation extends r1.c_2 {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public SendAppLaunchContinuation(TvApiClient repository, p1.e_2 continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        // The sign bit in label tells sendWithCallback that this call resumes an earlier one.
        this.label |= Integer.MIN_VALUE;

        Object sendWithCallback = repository.sendWithCallback(null, null, this);

        // Suspension is returned unwrapped.
        if (sendWithCallback == q1.a_2.COROUTINE_SUSPENDED) {
            return sendWithCallback;
        }

        k1.e_2 wrapped = new k1.e_2(sendWithCallback);

        return wrapped;
    }
}
