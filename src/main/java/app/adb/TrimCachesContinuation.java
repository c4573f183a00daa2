/*
 * Resumes a suspended call to controller.installPackage, passing null as its first argument and
 * itself as continuation. It stores the resumed value in result and sets the sign bit of label
 * before re-entering. COROUTINE_SUSPENDED is handed back unchanged; other replies go through
 * Results.box.
 */
package app.adb;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Result;


public final class TrimCachesContinuation extends ContinuationImpl {
    public final AdbManager controller;
    public int label;
    public Object result;

    public TrimCachesContinuation(AdbManager controller, Continuation continuation) {
        super(continuation);
        this.controller = controller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        int i = this.label;
        this.label = i | Integer.MIN_VALUE;
        Object installPackage = this.controller.installPackage(null, this);
        return installPackage == CoroutineSingletons.COROUTINE_SUSPENDED ? installPackage : app.compat.Results.box(installPackage);
    }
}
