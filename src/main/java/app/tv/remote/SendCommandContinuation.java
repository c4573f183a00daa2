/*
 * Resumption frame for TvApiClient.sendOpenPlugin. Resuming it saves the value, marks label as a
 * resume and calls sendOpenPlugin again with a null first argument and this frame.
 */
package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Result;
import app.compat.Results;

public final class SendCommandContinuation extends ContinuationImpl {

    /**
     * Value handed in on the latest resume, kept on this frame for sendOpenPlugin.
     */
    public Object result;

    public int label;

    public final TvApiClient repository;

    public SendCommandContinuation(TvApiClient repository, Continuation continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        this.label |= Integer.MIN_VALUE;

        Object sendOpenPlugin = repository.sendOpenPlugin(null, this);

        if (sendOpenPlugin == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return sendOpenPlugin;
        }

        Result wrapped = (Result) Results.box(sendOpenPlugin);

        return wrapped;
    }
}
