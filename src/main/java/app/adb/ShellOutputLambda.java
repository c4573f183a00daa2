package app.adb;

import dadb.Dadb;

import kotlinx.coroutines.CoroutineScope;

/**
 * Runs the stored command and returns its output wrapped in k1.e_2.
 */
public final class ShellOutputLambda extends r1.i_2 implements y1.p_2 {
    public final Dadb dadb;
    public final String command;

    public ShellOutputLambda(Dadb dadb, String local, p1.e_2 cont) {
        super(2, cont);
        this.dadb = dadb;
        this.command = local;
    }

    @Override
    public final p1.e_2 create(Object value, p1.e_2 cont) {
        return new ShellOutputLambda(dadb, this.command, cont);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ShellOutputLambda) create((CoroutineScope) scope, (p1.e_2) completion))
            .invokeSuspend(k1.i_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        q1.a_2 state = q1.a_2.COROUTINE_SUSPENDED;
        w1.d_2.G0(result);
        // Exceptions from the shell call are not caught here and reach the caller.
        return new k1.e_2(dadb.shell(command).getOutput());
    }
}
