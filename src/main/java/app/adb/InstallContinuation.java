package app.adb;

/**
 * Re-enters pushFile with this continuation. COROUTINE_SUSPENDED passes through, and anything else
 * is wrapped in k1.e_2.
 */
public final class InstallContinuation extends r1.c_2 {
    public Object result;
    public int label;
    public final AdbManager controller;

    public InstallContinuation(AdbManager controller, p1.e_2 cont) {
        super(cont);
        this.controller = controller;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks this continuation as resumed rather than a fresh call.
        this.label |= Integer.MIN_VALUE;
        Object suspended = controller.pushFile(null, null, null, this);
        return suspended == q1.a_2.COROUTINE_SUSPENDED
            ? suspended : new k1.e_2(suspended);
    }
}
