/*
 * Runs a single shell command on a given Dadb connection inside a coroutine and yields the
 * command's output text. The connection and command are captured at construction, and create
 * copies them into each new run.
 */
package app.adb;

import dadb.Dadb;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;
import kotlin.Result;
import kotlin.ResultKt;
import app.compat.Results;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

/**
 * Runs the stored command and returns its output wrapped in Result.
 */
public final class ShellOutputLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Dadb dadb;
    public final String command;

    public ShellOutputLambda(Dadb dadb, String local, Continuation cont) {
        super(2, cont);
        this.dadb = dadb;
        this.command = local;
    }

    @Override
    public final Continuation create(Object value, Continuation cont) {
        return new ShellOutputLambda(dadb, this.command, cont);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ShellOutputLambda) create((CoroutineScope) scope, (Continuation) completion))
            .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume is rethrown before the command runs.
        ResultKt.throwOnFailure(result);
        // Unlike the other operations here, errors are not turned into a failure result; an
        // IOException from shell propagates out of invokeSuspend to the coroutine's caller.
        try {
        return Results.box(dadb.shell(command).getOutput());
        } catch (java.io.IOException e) {
            // Rethrown unchanged; Java only needs it undeclared.
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original exception is thrown as
        // is, while the RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
