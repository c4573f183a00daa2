/*
 * Resumption frame for TvApiClient.sendPowerCommand. On resume it stores the value, flags label
 * and calls sendPowerCommand again with two nulls and this frame.
 */
package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Result;
import app.compat.Results;

public final class SendPowerContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    /**
     * The client whose sendPowerCommand suspended into this frame; it is called again on each
     * resume.
     */
    public final TvApiClient repository;

    public SendPowerContinuation(TvApiClient repository, Continuation continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        this.label |= Integer.MIN_VALUE;

        Object sendPowerCommand = repository.sendPowerCommand(null, null, this);

        // A further suspension is forwarded; otherwise the result is boxed.
        if (sendPowerCommand == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return sendPowerCommand;
        }

        Result wrapped = (Result) Results.box(sendPowerCommand);

        return wrapped;
    }
}
