package app.remote.ui;

import app.io.d_2;
import com.selmelin.remote.MainActivity;

/**
 * The only work is sendPendingMove on the activity. Nothing here suspends, so invoke runs the
 * block to completion and returns at once.
 */
public final class RefreshMainCoroutine extends r1.i_2 implements y1.p_2 {

    // activity : MainActivity

    public final MainActivity activity;

    public RefreshMainCoroutine(MainActivity mainActivity, p1.e_2 continuation) {
        super(2, continuation);
        this.activity = mainActivity;
    }

    @Override
    public final p1.e_2 create(Object obj, p1.e_2 continuation) {
        return new RefreshMainCoroutine(this.activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        RefreshMainCoroutine refreshMainCoroutine = (RefreshMainCoroutine) create((kotlinx.coroutines.d0_2) obj, (p1.e_2) obj2);
        k1.i_2 unit = k1.i_2.a;
        refreshMainCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        q1.a_2 coroutineSingletons = q1.a_2.COROUTINE_SUSPENDED;
        d_2.G0(obj);
        int i = MainActivity.defaultMode;
        this.activity.sendPendingMove();
        return k1.i_2.a;
    }
}
