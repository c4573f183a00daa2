/*
 * Resumption frame for TvApiClient.reportCastSession. Whenever the suspended call resumes, it
 * calls that method again with a null first argument and this frame.
 */
package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Result;
import app.compat.Results;

public final class LoadAuthContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public LoadAuthContinuation(TvApiClient repository, Continuation continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        // Setting the sign bit marks this as a resume, so the step saved in the lower bits of
        // label is kept rather than the call being treated as new.
        this.label |= Integer.MIN_VALUE;

        Object reportCastSession = repository.reportCastSession(null, this);

        if (reportCastSession == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return reportCastSession;
        }

        Result wrapped = (Result) Results.box(reportCastSession);

        return wrapped;
    }
}
