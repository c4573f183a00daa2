/*
 * Resumption frame for TvApiClient.setMeshFlags. Each time the suspended call resumes, it calls
 * that method again with both flags false and this frame.
 */
package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Result;
import app.compat.Results;

public final class ReconnectContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public ReconnectContinuation(TvApiClient repository, Continuation continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        // The sign bit set here is the coroutine resume marker. The lower bits of label keep the
        // step that setMeshFlags reached.
        this.label |= Integer.MIN_VALUE;

        Object setMeshFlags = repository.setMeshFlags(false, false, this);

        if (setMeshFlags == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return setMeshFlags;
        }

        Result wrapped = (Result) Results.box(setMeshFlags);

        return wrapped;
    }
}
