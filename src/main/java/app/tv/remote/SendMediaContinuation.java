package app.tv.remote;

/**
 * Continuation for repository.sendPairingRequest. result keeps the value it was resumed with.
 */
public final class SendMediaContinuation extends r1.c_2 {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public SendMediaContinuation(TvApiClient repository, p1.e_2 continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        // Setting the sign bit in label lets sendPairingRequest recognise the resumption.
        this.label |= Integer.MIN_VALUE;

        Object sendPairingRequest = repository.sendPairingRequest(null, null, null, this);

        // Suspension is passed up unwrapped.
        if (sendPairingRequest == q1.a_2.COROUTINE_SUSPENDED) {
            return sendPairingRequest;
        }

        k1.e_2 wrapped = new k1.e_2(sendPairingRequest);

        return wrapped;
    }
}
