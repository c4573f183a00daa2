/*
 * Force-stops an app on the connected device by running am force-stop through the manager's Dadb
 * session inside a coroutine. The package name is trimmed and checked with
 * MediaHubUtils.isValidToken before it is put into the shell command. An invalid name or a missing
 * session returns a failure without contacting the device.
 */
package app.adb;

import android.util.Log;

import app.compat.Logger;
import app.utils.MediaHubUtils;

import dadb.AdbShellResponse;
import dadb.Dadb;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import app.compat.Results;
import kotlin.text.StringsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

public final class ForceStopPackage extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String packageName;
    public final AdbManager controller;

    public ForceStopPackage(String packageName, AdbManager controller, Continuation cont) {
        super(2, cont);
        this.packageName = packageName;
        this.controller = controller;
    }

    @Override
    public final Continuation create(Object value, Continuation cont) {
        return new ForceStopPackage(packageName, controller, cont);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ForceStopPackage) create((CoroutineScope) scope, (Continuation) completion))
            .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);

        // Trimming happens before validation, so " com.example.app " is accepted as
        // com.example.app, while the error message quotes the untrimmed input.
        String pkg = StringsKt.trim(this.packageName).toString();
        if (!MediaHubUtils.isValidToken(pkg)) {
            return Results.box(ResultKt.createFailure(
                new IllegalArgumentException("Invalid package name: " + this.packageName)));
        }

        Dadb dadb = controller.adb;
        // A missing session is reported as a failure rather than false, so callers can tell it
        // apart from a command that ran and failed.
        if (dadb == null) {
            return Results.box(Logger.failure("ADB not connected"));
        }

        try {
            AdbShellResponse response = dadb.shell("am force-stop " + pkg);
            Log.i(controller.tag, "Force-stopped package " + pkg
                + ": exitCode=" + response.getExitCode());
            // Only exit code 0 counts as success; any other code is a plain false, while an
            // exception from the shell call becomes a failure result.
            return Results.box(response.getExitCode() == 0);
        } catch (Exception exception) {
            return Results.box(ResultKt.createFailure(exception));
        }
    }
}
