/*
 * Passes a fixed message to an optional text callback from within a coroutine. create copies the
 * callback and message into a new instance, invoke starts it with Unit, and invokeSuspend finishes
 * without suspending.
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

public final class ReportMessageCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;
    public final String message;

    public ReportMessageCoroutine(Function1 unaryLambda, String str, Continuation continuation) {
        super(2, continuation);
        this.callback = unaryLambda;
        this.message = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ReportMessageCoroutine(this.callback, this.message, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ReportMessageCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Function1 unaryLambda = this.callback;
        // With a null callback nothing is reported, and the result is null rather than Unit.
        if (unaryLambda == null) {
            return null;
        }
        // The message is passed on as stored, with no substitute for null, unlike the error text
        // in ReportErrorCoroutine.
        unaryLambda.invoke(this.message);
        return Unit.INSTANCE;
    }
}
