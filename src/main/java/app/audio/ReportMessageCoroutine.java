package app.audio;

import app.coroutine.SuspendLambda;
import app.lambda.BinaryLambda;
import app.lambda.UnaryLambda;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.Unit;

/**
 * Coroutine body that hands a message to the optional callback.
 */
public final class ReportMessageCoroutine extends SuspendLambda implements BinaryLambda {
    public final UnaryLambda callback;
    public final String message;

    public ReportMessageCoroutine(UnaryLambda unaryLambda, String str, Continuation continuation) {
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
        UnaryLambda unaryLambda = this.callback;
        if (unaryLambda == null) {
            // With no callback nothing happens and null is returned; otherwise Unit is returned.
            return null;
        }
        unaryLambda.invoke(this.message);
        return Unit.INSTANCE;
    }
}
