/*
 * Disables an app for user 0 by running pm disable-user over the manager's ADB session inside a
 * coroutine. The input may be a raw line from a package listing, so the prefix and anything after
 * a colon are removed before the name is validated and used. The result is true or false from the
 * command's exit code and output, or a failure for bad input, a missing session or an exception.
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

public final class FreezePackage extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String packageName;
    public final AdbManager controller;

    public FreezePackage(String packageName, AdbManager controller, Continuation cont) {
        super(2, cont);
        this.packageName = packageName;
        this.controller = controller;
    }

    @Override
    public final Continuation create(Object value, Continuation cont) {
        return new FreezePackage(packageName, controller, cont);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((FreezePackage) create((CoroutineScope) scope, (Continuation) completion))
            .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);

        String unprefixed = StringsKt.removePrefix(this.packageName, "package:");
        // Example: "package:com.foo.bar:extra" becomes "com.foo.bar:extra", then "com.foo.bar"
        // before the first colon; without a colon the whole string is kept.
        String pkg = StringsKt.substringBefore(unprefixed, ':', unprefixed);
        String trimmed = StringsKt.trim(pkg).toString();
        AdbManager controller = this.controller;

        // Validation runs on the cleaned name, but the error message shows the original input so
        // callers see exactly what they passed.
        if (!MediaHubUtils.isValidToken(trimmed)) {
            return Results.box(ResultKt.createFailure(
                new IllegalArgumentException("Invalid package name: " + this.packageName)));
        }

        Dadb dadb = controller.adb;
        if (dadb == null) {
            return Results.box(Logger.failure("ADB not connected"));
        }

        try {
            AdbShellResponse response =
                dadb.shell("pm disable-user --user 0 " + trimmed);
            Log.i(controller.tag, "Freeze package " + trimmed
                + ": exitCode=" + response.getExitCode()
                + ", output=" + response.getOutput());

            // A nonzero exit still counts as success if the output contains disabled or new state,
            // both matched case-sensitively; otherwise the result is false.
            boolean success = response.getExitCode() == 0
                || StringsKt.contains(response.getOutput(), "disabled", false)
                || StringsKt.contains(response.getOutput(), "new state", false);
            return Results.box(success);
        } catch (Exception exception) {
            return Results.box(ResultKt.createFailure(exception));
        }
    }
}
