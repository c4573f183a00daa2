/*
 * Resumes a suspended call to controller.restartServer: it stores the value delivered on
 * resumption in result, flags label, and calls restartServer again with itself as continuation. A
 * COROUTINE_SUSPENDED reply is returned unchanged; any other reply goes through Results.box.
 */
package app.adb;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Result;


public final class ListProcessesContinuation extends ContinuationImpl {
    public final AdbManager controller;
    public int label;
    public Object result;

    public ListProcessesContinuation(AdbManager controller, Continuation continuation) {
        super(continuation);
        this.controller = controller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        int i = this.label;
        // OR-ing in the sign bit keeps the lower bits of label intact.
        this.label = i | Integer.MIN_VALUE;
        Object restartServer = this.controller.restartServer(this);
        return restartServer == CoroutineSingletons.COROUTINE_SUSPENDED ? restartServer : app.compat.Results.box(restartServer);
    }
}
