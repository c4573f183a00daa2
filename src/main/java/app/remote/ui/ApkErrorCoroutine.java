/*
 * Coroutine body that reports an APK read failure on the pairing screen. It writes "Error reading
 * APK: " plus the exception message into the status view and tints it with a color resource taken
 * from the activity. invoke builds a fresh copy through create and runs invokeSuspend directly;
 * that never suspends and returns Unit.
 */
package app.remote.ui;

import android.widget.TextView;

import com.selmelin.remote.PairingActivity;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

public final class ApkErrorCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final TextView statusView;
    public final Exception error;
    public final PairingActivity activity;

    public ApkErrorCoroutine(TextView statusView, Exception exc, PairingActivity activity, Continuation completion) {
        super(2, completion);
        this.statusView = statusView;
        this.error = exc;
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        Exception exc = this.error;
        PairingActivity fragment = this.activity;
        return new ApkErrorCoroutine(this.statusView, exc, fragment, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        ApkErrorCoroutine coroutine = (ApkErrorCoroutine) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure, so the view is not updated in that
        // case.
        ResultKt.throwOnFailure(obj);
        // A null message is appended as the text "null" by Java string concatenation.
        String str = "Error reading APK: " + this.error.getMessage();
        TextView statusView = this.statusView;
        statusView.setText(str);
        statusView.setTextColor(this.activity.getColor(2131034145));
        return Unit.INSTANCE;
    }
}
