/*
 * Click listener that runs a stored no-argument action when its view is tapped. The index given at
 * construction picks a branch, but every branch checks the action for null and then invokes it, so
 * the index does not change the outcome.
 */
package app.remote.ui;

import android.view.View;

import com.selmelin.remote.MainActivity;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ActionClickListener3 implements View.OnClickListener {
    public final int index;
    /**
     * Holds the MainActionLambda passed to the constructor, kept through its Function0 interface.
     */
    public final Function0 action;

    public ActionClickListener3(MainActionLambda mainActionLambda, int i) {
        this.index = i;
        this.action = mainActionLambda;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        Function0 nullaryLambda2 = this.action;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(nullaryLambda2, "$openUpcoming");
                nullaryLambda2.invoke();
                return;
            case 1:
                Intrinsics.checkNotNullParameter(nullaryLambda2, "$openUpcoming");
                nullaryLambda2.invoke();
                return;
            default:
                Intrinsics.checkNotNullParameter(nullaryLambda2, "$openUpcoming");
                nullaryLambda2.invoke();
                return;
        }
    }
}
