/*
 * Resumption frame for TvApiClient.sendSeekSettings. Whenever the suspended call resumes, it calls
 * that method again with four null arguments and this frame.
 */
package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Result;
import app.compat.Results;

public final class SendVolumeContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public SendVolumeContinuation(TvApiClient repository, Continuation continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        // By the coroutine convention the sign bit is the resume marker. The lower bits of label
        // keep the step where sendSeekSettings stopped.
        this.label |= Integer.MIN_VALUE;

        Object sendSeekSettings = repository.sendSeekSettings(null, null, null, null, this);

        if (sendSeekSettings == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return sendSeekSettings;
        }

        // The finished value is boxed and returned as a Result to whoever resumed this frame.
        Result wrapped = (Result) Results.box(sendSeekSettings);

        return wrapped;
    }
}
