package app.remote.ui;

import android.view.View;

import com.selmelin.remote.MainActivity;

/**
 * Runs a single stored action on click. All three index branches do the same thing, so the index
 * does not change what runs.
 */
public final class ActionClickListener3 implements View.OnClickListener {
    public final int index;
    public final y1.a_2 action;

    public ActionClickListener3(MainActionLambda mainActionLambda, int i) {
        this.index = i;
        this.action = mainActionLambda;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        y1.a_2 nullaryLambda2 = this.action;
        switch (i) {
            case 0:
                w1.d_2.r(nullaryLambda2, "$openUpcoming");
                nullaryLambda2.invoke();
                return;
            case 1:
                w1.d_2.r(nullaryLambda2, "$openUpcoming");
                nullaryLambda2.invoke();
                return;
            default:
                w1.d_2.r(nullaryLambda2, "$openUpcoming");
                nullaryLambda2.invoke();
                return;
        }
    }
}
