package app.adb;

import android.util.Log;

import app.compat.Logger;
import app.utils.MediaHubUtils;

import dadb.AdbShellResponse;
import dadb.Dadb;

import kotlinx.coroutines.CoroutineScope;

public final class FreezePackage extends r1.i_2 implements y1.p_2 {
    public final String packageName;
    public final AdbManager controller;

    public FreezePackage(String packageName, AdbManager controller, p1.e_2 cont) {
        super(2, cont);
        this.packageName = packageName;
        this.controller = controller;
    }

    @Override
    public final p1.e_2 create(Object value, p1.e_2 cont) {
        return new FreezePackage(packageName, controller, cont);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((FreezePackage) create((CoroutineScope) scope, (p1.e_2) completion))
            .invokeSuspend(k1.i_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        q1.a_2 state = q1.a_2.COROUTINE_SUSPENDED;
        w1.d_2.G0(result);

        // The input is normalised against the "package:" prefix and ':' before trimming. Only the
        // normalised name is validated and sent.
        String pkg = F1.n_2.s1(
            F1.n_2.i1("package:", this.packageName), ':');
        String trimmed = F1.n_2.u1(pkg).toString();
        AdbManager controller = this.controller;

        if (!MediaHubUtils.isValidToken(trimmed)) {
            return new k1.e_2(w1.d_2.I(
                new IllegalArgumentException("Invalid package name: " + this.packageName)));
        }

        Dadb dadb = controller.adb;
        if (dadb == null) {
            return new k1.e_2(Logger.failure("ADB not connected"));
        }

        try {
            AdbShellResponse response =
                dadb.shell("pm disable-user --user 0 " + trimmed);
            Log.i(controller.tag, "Freeze package " + trimmed
                + ": exitCode=" + response.getExitCode()
                + ", output=" + response.getOutput());

            // Any one of three checks yields true: exit code 0, or the output test for "disabled"
            // or for "new state". So a nonzero exit can still count as success.
            boolean success = response.getExitCode() == 0
                || F1.n_2.S0(response.getOutput(), "disabled", false)
                || F1.n_2.S0(response.getOutput(), "new state", false);
            return new k1.e_2(success);
        } catch (Exception exception) {
            return new k1.e_2(w1.d_2.I(exception));
        }
    }
}
