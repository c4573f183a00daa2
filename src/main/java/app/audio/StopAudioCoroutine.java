/*
 * Shuts down audio routing on MobileAudioRouter and then notifies an optional callback. The steps
 * run in order: call stopAll, mark the router inactive, turn routing off in the auth store, show
 * an inactive status, and finally call the callback.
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
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class StopAudioCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function0 callback;
    public final MobileAudioRouter controller;

    public StopAudioCoroutine(MobileAudioRouter mobileAudioRouter, Function0 nullaryLambda, Continuation continuation) {
        super(2, continuation);
        this.controller = mobileAudioRouter;
        this.callback = nullaryLambda;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new StopAudioCoroutine(this.controller, this.callback, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((StopAudioCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        MobileAudioRouter mobileAudioRouter = this.controller;
        mobileAudioRouter.stopAll();
        ((MutableStateFlow) mobileAudioRouter.activeState).setValue(Boolean.FALSE);
        // This updates the auth store's routing flag in addition to the live activeState flow.
        mobileAudioRouter.authStore.setAudioRoutingEnabled(false);
        ((MutableStateFlow) mobileAudioRouter.statusState).setValue("○ Inactive");
        Function0 nullaryLambda = this.callback;
        // With no callback the result is null rather than Unit.
        if (nullaryLambda == null) {
            return null;
        }
        nullaryLambda.invoke();
        return Unit.INSTANCE;
    }
}
