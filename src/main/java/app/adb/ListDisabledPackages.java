/*
 * Lists the disabled packages on the connected device by running pm list packages -d through the
 * manager's Dadb session inside a coroutine. Each output line has its package: prefix and
 * surrounding whitespace removed, and blank entries are dropped. A missing session or an exception
 * from the shell call becomes a failure result.
 */
package app.adb;

import app.compat.Logger;

import dadb.Dadb;

import java.util.ArrayList;

import kotlinx.coroutines.CoroutineScope;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import app.compat.Results;
import kotlin.text.StringsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

public final class ListDisabledPackages extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AdbManager controller;

    public ListDisabledPackages(AdbManager controller, Continuation cont) {
        super(2, cont);
        this.controller = controller;
    }

    @Override
    public final Continuation create(Object value, Continuation cont) {
        return new ListDisabledPackages(controller, cont);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ListDisabledPackages) create((CoroutineScope) scope, (Continuation) completion))
            .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);

        Dadb dadb = controller.adb;
        if (dadb == null) {
            return Results.box(Logger.failure("ADB not connected"));
        }
        try {
            // lines splits on any line break style, so output ending in a newline leaves an empty
            // last entry that the filter below removes.
            Iterable lines = StringsKt.lines(dadb.shell("pm list packages -d").getOutput());
            // Sized from the line count when it is known, or 10 otherwise.
            ArrayList<String> trimmedLines = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(lines, 10));
            for (String line : (Iterable<String>) lines) {
                // Example: "package:com.a.b  " becomes "com.a.b"; a line without the prefix is
                // only trimmed.
                trimmedLines.add(StringsKt.trim(StringsKt.removePrefix(line, "package:")).toString());
            }
            ArrayList<String> packages = new ArrayList<>();
            for (String pkg : trimmedLines) {
                // Skipping blank names means empty output yields an empty list instead of a list
                // holding one empty string.
                if (!StringsKt.isBlank(pkg)) {
                    packages.add(pkg);
                }
            }
            return Results.box(packages);
        } catch (Exception exception) {
            return Results.box(ResultKt.createFailure(exception));
        }
    }
}
