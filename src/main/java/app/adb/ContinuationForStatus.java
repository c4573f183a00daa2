/*
 * Resumption object for AdbManager.queryDevice that keeps its resumed value and counter and calls
 * queryDevice again with itself.
 */
package app.adb;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Result;
import app.compat.Results;

/**
 * Re-enters queryDevice with this continuation. COROUTINE_SUSPENDED passes through, and anything
 * else is wrapped in Result.
 */
public final class ContinuationForStatus extends ContinuationImpl {
    /**
     * Latest resumed value, written on every invokeSuspend before queryDevice runs.
     */
    public Object result;
    public int label;
    public final AdbManager controller;

    public ContinuationForStatus(AdbManager controller, Continuation cont) {
        super(cont);
        this.controller = controller;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Only the top bit is forced on; a label of 0 becomes Integer.MIN_VALUE and the remaining
        // bits are unchanged.
        this.label |= Integer.MIN_VALUE;
        Object suspended = controller.queryDevice(this);
        return suspended == CoroutineSingletons.COROUTINE_SUSPENDED
            ? suspended : Results.box(suspended);
    }
}
