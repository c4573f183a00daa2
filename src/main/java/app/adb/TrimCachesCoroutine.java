/*
 * Asks the device over ADB to trim package caches and returns the command's text output as a
 * success value, or a failure. Without a connection it fails at once. Otherwise it runs pm
 * trim-caches with a 4096M target, logs the output, and substitutes a fixed success message when
 * the output is blank.
 */
package app.adb;

import android.util.Log;

import app.compat.Logger;
import dadb.AdbShellResponse;
import dadb.Dadb;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.text.StringsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class TrimCachesCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AdbManager controller;

    public TrimCachesCoroutine(AdbManager controller, Continuation continuation) {
        super(2, continuation);
        this.controller = controller;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new TrimCachesCoroutine(this.controller, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((TrimCachesCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object obj2;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Dadb dadb = this.controller.adb;
        if (dadb == null) {
            return app.compat.Results.box(Logger.failure("ADB not connected"));
        }
        try {
            // Only an exception from the shell call or from reading its output turns into a
            // failure. The exit code is not consulted, so any command that completes counts as
            // success.
            AdbShellResponse shell = dadb.shell("pm trim-caches 4096M");
            AdbManager adbManager = this.controller;
            Log.i(adbManager.tag, "Trim caches output: " + shell.getOutput());
            String output = shell.getOutput();
            // Blank covers both empty output and output that is only whitespace.
            if (StringsKt.isBlank(output)) {
                output = "Cache trimmed successfully";
            }
            obj2 = output;
        } catch (Exception e) {
            obj2 = ResultKt.createFailure(e);
        }
        return app.compat.Results.box(obj2);
    }
}
