package app.adb;

import android.util.Log;

import app.compat.Logger;
import app.utils.MediaHubUtils;

import dadb.AdbShellResponse;
import dadb.Dadb;

import kotlinx.coroutines.CoroutineScope;

public final class ForceStopPackage extends r1.i_2 implements y1.p_2 {
    public final String packageName;
    public final AdbManager controller;

    public ForceStopPackage(String packageName, AdbManager controller, p1.e_2 cont) {
        super(2, cont);
        this.packageName = packageName;
        this.controller = controller;
    }

    @Override
    public final p1.e_2 create(Object value, p1.e_2 cont) {
        return new ForceStopPackage(packageName, controller, cont);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ForceStopPackage) create((CoroutineScope) scope, (p1.e_2) completion))
            .invokeSuspend(k1.i_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        q1.a_2 state = q1.a_2.COROUTINE_SUSPENDED;
        w1.d_2.G0(result);

        // The trimmed name is validated and sent. The untrimmed original appears only in the error
        // message.
        String pkg = F1.n_2.u1(this.packageName).toString();
        if (!MediaHubUtils.isValidToken(pkg)) {
            return new k1.e_2(w1.d_2.I(
                new IllegalArgumentException("Invalid package name: " + this.packageName)));
        }

        Dadb dadb = controller.adb;
        if (dadb == null) {
            return new k1.e_2(Logger.failure("ADB not connected"));
        }

        try {
            // The name is joined into a shell string, so it must pass isValidToken before this
            // point.
            AdbShellResponse response = dadb.shell("am force-stop " + pkg);
            Log.i(controller.tag, "Force-stopped package " + pkg
                + ": exitCode=" + response.getExitCode());
            // Returns true only for exit code 0. A nonzero exit returns false, and thrown
            // exceptions become a failure result.
            return new k1.e_2(response.getExitCode() == 0);
        } catch (Exception exception) {
            return new k1.e_2(w1.d_2.I(exception));
        }
    }
}
