package app.remote.ui;

import android.widget.TextView;

import com.selmelin.remote.PairingActivity;
import kotlinx.coroutines.CoroutineScope;

/**
 * Shows an APK read error on a status label in the pairing screen. It is built per error so the
 * exception travels with it.
 */
public final class ApkErrorCoroutine extends r1.i_2 implements y1.p_2 {
    public final TextView statusView;
    public final Exception error;
    public final PairingActivity activity;

    public ApkErrorCoroutine(TextView statusView, Exception exc, PairingActivity activity, p1.e_2 completion) {
        super(2, completion);
        this.statusView = statusView;
        this.error = exc;
        this.activity = activity;
    }

    @Override
    public final p1.e_2 create(Object obj, p1.e_2 completion) {
        Exception exc = this.error;
        PairingActivity fragment = this.activity;
        return new ApkErrorCoroutine(this.statusView, exc, fragment, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Creates a fresh instance and runs its body at once. The result is discarded and Unit is
        // returned.
        ApkErrorCoroutine coroutine = (ApkErrorCoroutine) create((CoroutineScope) p1, (p1.e_2) p2);
        k1.i_2 unit = k1.i_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        q1.a_2 coroutineSingletons = q1.a_2.COROUTINE_SUSPENDED;
        w1.d_2.G0(obj);
        // A null exception message is concatenated as the text "null".
        String str = "Error reading APK: " + this.error.getMessage();
        TextView statusView = this.statusView;
        statusView.setText(str);
        statusView.setTextColor(this.activity.getColor(2131034145));
        return k1.i_2.a;
    }
}
