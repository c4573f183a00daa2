package app.adb;

import android.util.Log;

import app.compat.Logger;

import dadb.AdbShellResponse;
import dadb.Dadb;

import kotlinx.coroutines.CoroutineScope;

public final class KillProcess extends r1.i_2 implements y1.p_2 {
    public final AdbManager controller;
    public final int pid;

    public KillProcess(AdbManager controller, int pid, p1.e_2 cont) {
        super(2, cont);
        this.controller = controller;
        this.pid = pid;
    }

    @Override
    public final p1.e_2 create(Object value, p1.e_2 cont) {
        return new KillProcess(controller, pid, cont);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((KillProcess) create((CoroutineScope) scope, (p1.e_2) completion))
            .invokeSuspend(k1.i_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int pid = this.pid;
        q1.a_2 state = q1.a_2.COROUTINE_SUSPENDED;
        w1.d_2.G0(result);

        AdbManager controller = this.controller;
        Dadb dadb = controller.adb;
        if (dadb == null) {
            return new k1.e_2(Logger.failure("ADB not connected"));
        }

        try {
            // The pid is an int, so the command holds only a number. There is no range check, so
            // zero or negative values go to kill as they are.
            AdbShellResponse response = dadb.shell("kill -9 " + pid);
            Log.i(controller.tag, "Killed PID " + pid + ": exitCode="
                + response.getExitCode());
            // Returns true only on exit code 0. A nonzero exit returns false, and exceptions
            // become a failure result.
            return new k1.e_2(response.getExitCode() == 0);
        } catch (Exception exception) {
            return new k1.e_2(w1.d_2.I(exception));
        }
    }
}
