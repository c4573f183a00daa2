/*
 * Coroutine body that calls MainActivity.sendPendingMove once. create builds a fresh instance for
 * the same activity bound to a new continuation, and invoke runs create and then invokeSuspend
 * straight away. The body never suspends and returns Unit.
 */
package app.remote.ui;

import com.selmelin.remote.MainActivity;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

public final class RefreshMainCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    // activity : MainActivity

    public final MainActivity activity;

    public RefreshMainCoroutine(MainActivity mainActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new RefreshMainCoroutine(this.activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        RefreshMainCoroutine refreshMainCoroutine = (RefreshMainCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        refreshMainCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // If the resume value carries a failure, it is rethrown here, so sendPendingMove is not
        // called after a failed resume.
        ResultKt.throwOnFailure(obj);
        int i = MainActivity.defaultMode;
        this.activity.sendPendingMove();
        return Unit.INSTANCE;
    }
}
