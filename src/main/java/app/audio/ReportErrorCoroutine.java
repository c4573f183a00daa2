/*
 * Delivers an exception's message to an optional text callback, as a coroutine body launched once
 * per call. create copies the callback and the error into a new instance, and invoke runs it
 * immediately with Unit as input.
 */
package app.audio;


import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ReportErrorCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;
    public final Exception error;

    public ReportErrorCoroutine(Function1 unaryLambda, Exception exc, Continuation continuation) {
        super(2, continuation);
        this.callback = unaryLambda;
        this.error = exc;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ReportErrorCoroutine(this.callback, this.error, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ReportErrorCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Function1 unaryLambda = this.callback;
        // A null callback makes this a no-op that returns null.
        if (unaryLambda == null) {
            return null;
        }
        String message = this.error.getMessage();
        // An exception without a message is reported as Unknown error, so the callback always
        // receives a non-null string.
        unaryLambda.invoke(message == null ? "Unknown error" : message);
        return Unit.INSTANCE;
    }
}
