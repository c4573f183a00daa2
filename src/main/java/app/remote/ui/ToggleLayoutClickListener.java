/*
 * Click handler that forwards the same two layouts and two buttons to MainActivity.selectTab,
 * together with a boolean taken from kind. The activity's selectTab decides what the flag does to
 * these views.
 */
package app.remote.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selmelin.remote.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class ToggleLayoutClickListener implements View.OnClickListener {

    // kind      : Int   — 0 passes true to selectTab, any other value passes false
    // activity  : MainActivity
    // onLayout, offLayout, onButton, offButton : the views handed to selectTab

    public final int kind;
    public final MainActivity activity;
    public final LinearLayout onLayout;
    public final LinearLayout offLayout;
    public final Button onButton;
    public final Button offButton;

    public ToggleLayoutClickListener(MainActivity mainActivity, LinearLayout linearLayout, LinearLayout linearLayout2, Button button, Button button2, int i) {
        this.kind = i;
        this.activity = mainActivity;
        this.onLayout = linearLayout;
        this.offLayout = linearLayout2;
        this.onButton = button;
        this.offButton = button2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                int i = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                // Example: kind 0 passes true; kind 1 or any other value passes false.
                MainActivity.selectTab(this.activity, this.onLayout, this.offLayout, this.onButton, this.offButton, true);
                break;
            default:
                int i2 = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                MainActivity.selectTab(this.activity, this.onLayout, this.offLayout, this.onButton, this.offButton, false);
                break;
        }
    }
}
