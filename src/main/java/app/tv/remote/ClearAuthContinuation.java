/*
 * Resumes a suspended TvApiClient.fetchLicenseStatus call. The saved value and the marked label
 * let fetchLicenseStatus, re-entered with this same frame, continue from where it stopped.
 */
package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Result;
import app.compat.Results;

public final class ClearAuthContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final TvApiClient repository;

    public ClearAuthContinuation(TvApiClient repository, Continuation continuation) {

        super(continuation);

        this.repository = repository;

    }

    @Override
    public final Object invokeSuspend(Object value) {

        this.result = value;

        // By the Kotlin coroutine convention, the sign bit tells the re-entered method that this
        // frame is being resumed, not passed in by a new caller.
        this.label |= Integer.MIN_VALUE;

        Object fetchLicenseStatus = repository.fetchLicenseStatus(this);

        if (fetchLicenseStatus == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return fetchLicenseStatus;
        }

        Result wrapped = (Result) Results.box(fetchLicenseStatus);

        return wrapped;
    }
}
