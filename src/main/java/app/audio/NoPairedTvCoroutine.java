/*
 * Reports on MobileAudioRouter that no TV is paired: it sets the status flow to a fixed text and
 * then passes a message to the callback, if one was given. create copies controller and callback
 * into a fresh instance, and invoke starts that instance with Unit, so the body runs once per
 * launch.
 */
package app.audio;


import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class NoPairedTvCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;
    public final MobileAudioRouter controller;

    public NoPairedTvCoroutine(MobileAudioRouter mobileAudioRouter, Function1 unaryLambda, Continuation continuation) {
        super(2, continuation);
        this.controller = mobileAudioRouter;
        this.callback = unaryLambda;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new NoPairedTvCoroutine(this.controller, this.callback, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((NoPairedTvCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        ((MutableStateFlow) this.controller.statusState).setValue("No TV Paired");
        Function1 unaryLambda = this.callback;
        // Without a callback the result is null instead of Unit.
        if (unaryLambda == null) {
            return null;
        }
        unaryLambda.invoke("No paired TV found");
        return Unit.INSTANCE;
    }
}
