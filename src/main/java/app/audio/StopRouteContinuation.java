/*
 * Coroutine body that tears down audio routing on a MobileAudioRouter after an error and then
 * reports it. In order, it stops all routes, marks the router inactive, persists routing as
 * disabled and sets the status text, and only then calls onError. Each invoke builds a fresh
 * instance through create and runs it at once; the body has no suspension point.
 */
package app.audio;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class StopRouteContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 onError;
    public final Exception error;
    public final MobileAudioRouter controller;

    public StopRouteContinuation(MobileAudioRouter controller, Function1 onError, Exception error, Continuation completion) {
        super(2, completion);
        this.controller = controller;
        this.onError = onError;
        this.error = error;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new StopRouteContinuation(controller, onError, error, completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((StopRouteContinuation) create(value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the resumed result carries a failure.
        ResultKt.throwOnFailure($result);
        MobileAudioRouter controller = this.controller;
        controller.stopAll();
        MutableStateFlow activeState = controller.activeState;
        Boolean value = false;
        activeState.setValue(value);
        controller.authStore.setAudioRoutingEnabled(false);
        controller.statusState.setValue("○ Inactive");
        Unit result;
        // The error message is read only when a callback exists, and a null message becomes a
        // fixed text. Without a callback the body returns null instead of Unit.
        if (onError != null) {
            String m = this.error.getMessage();
            if (m == null) {
                m = "Error stopping audio route";
            }
            onError.invoke(m);
            result = Unit.INSTANCE;
        } else {
            result = null;
        }

        return result;
    }
}
