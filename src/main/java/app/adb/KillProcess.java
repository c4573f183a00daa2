/*
 * Sends kill -9 for a process id on the connected device through the manager's Dadb session,
 * inside a coroutine. The result is true only when the command exits with 0; a missing session or
 * a thrown exception becomes a failure result.
 */
package app.adb;

import android.util.Log;

import app.compat.Logger;

import dadb.AdbShellResponse;
import dadb.Dadb;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import app.compat.Results;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

public final class KillProcess extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AdbManager controller;
    /**
     * Because this is an int, the command text can hold only a number, so nothing else reaches the
     * shell.
     */
    public final int pid;

    public KillProcess(AdbManager controller, int pid, Continuation cont) {
        super(2, cont);
        this.controller = controller;
        this.pid = pid;
    }

    @Override
    public final Continuation create(Object value, Continuation cont) {
        return new KillProcess(controller, pid, cont);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((KillProcess) create((CoroutineScope) scope, (Continuation) completion))
            .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int pid = this.pid;
        CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);

        AdbManager controller = this.controller;
        Dadb dadb = controller.adb;
        if (dadb == null) {
            // A missing session gives a failure rather than false, so callers can tell no
            // connection apart from a kill that ran and failed.
            return Results.box(Logger.failure("ADB not connected"));
        }

        try {
            AdbShellResponse response = dadb.shell("kill -9 " + pid);
            Log.i(controller.tag, "Killed PID " + pid + ": exitCode="
                + response.getExitCode());
            // A nonzero exit code is returned as a plain false rather than a failure; only
            // exceptions from the shell call become failures.
            return Results.box(response.getExitCode() == 0);
        } catch (Exception exception) {
            return Results.box(ResultKt.createFailure(exception));
        }
    }
}
