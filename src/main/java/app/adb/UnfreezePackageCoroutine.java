/*
 * Re-enables a package on the connected device over ADB and returns whether that worked, or a
 * failure. The incoming name is first reduced to a bare package name and checked with
 * MediaHubUtils.isValidToken. Only after that is the ADB connection checked and pm enable run.
 * Success is judged from the exit code, with a fallback that looks for keywords in the output.
 */
package app.adb;

import android.util.Log;

import app.compat.Logger;
import kotlin.text.Regex;
import app.utils.MediaHubUtils;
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

public final class UnfreezePackageCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String packageName;
    public final AdbManager controller;

    public UnfreezePackageCoroutine(String str, AdbManager adbManager, Continuation continuation) {
        super(2, continuation);
        this.packageName = str;
        this.controller = adbManager;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new UnfreezePackageCoroutine(this.packageName, this.controller, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((UnfreezePackageCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object obj2;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        String str = this.packageName;
        // The input is normalised in steps: strip a leading package: prefix, keep what follows the
        // first remaining colon (or the whole string if there is none), then trim. Example:
        // 'package:com.foo.bar ' gives com.foo.bar, and 'x:com.foo' gives com.foo.
        String str2 = StringsKt.removePrefix(str, "package:");
        String string = StringsKt.trim(StringsKt.substringAfter(str2, ':', str2)).toString();
        Regex pattern = AdbManager.qualifiedNamePattern;
        // only a validated name is passed on to the shell
        if (!MediaHubUtils.isValidToken(string)) {
            // The error message quotes the raw input, not the normalised name.
            return app.compat.Results.box(ResultKt.createFailure(new IllegalArgumentException("Invalid package name: ".concat(str))));
        }
        AdbManager adbManager = this.controller;
        Dadb dadb = adbManager.adb;
        if (dadb == null) {
            return app.compat.Results.box(Logger.failure("ADB not connected"));
        }
        try {
            AdbShellResponse shell = dadb.shell("pm enable " + string);
            AdbManager adbManager2 = this.controller;
            Log.i(adbManager2.tag, "Unfreeze package " + string + ": exitCode=" + shell.getExitCode() + ", output=" + shell.getOutput());
            // Exit code 0 means success. A nonzero code still counts as success when the output
            // contains enabled or new state, and both are matched case-sensitively.
            boolean z = true;
            if (shell.getExitCode() != 0) {
                String output = shell.getOutput();
                if (!StringsKt.contains(output, "enabled", false) && !StringsKt.contains(shell.getOutput(), "new state", false)) {
                    z = false;
                }
            }
            obj2 = Boolean.valueOf(z);
        } catch (Exception e) {
            // An exception from the shell becomes a failure value rather than false.
            obj2 = ResultKt.createFailure(e);
        }
        return app.compat.Results.box(obj2);
    }
}
