/*
 * Routes a tap on one of four layout choices to MainActivity.bindLayoutSlot, after click feedback.
 * Each listener carries its slot index plus four buttons and four containers. Every branch passes
 * all eight views through unchanged, so bindLayoutSlot receives the full set no matter which
 * choice was tapped. The branches differ only in the slot number they pass.
 */
package app.remote.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selmelin.remote.MainActivity;
import kotlin.jvm.internal.Intrinsics;


/**
 * Holds references only; none of the views is touched until a tap reaches onClick.
 */
public final class LayoutSlotClickListener implements View.OnClickListener {
    /**
     * Values 0–2 are passed through as they are. Any other value, negative ones included, is
     * treated as slot 3 by the default branch, so a listener built with 7 binds slot 3.
     */
    public final int slotIndex;
    public final MainActivity activity;
    public final Button firstButton;
    public final Button secondButton;
    public final Button thirdButton;
    public final Button fourthButton;
    public final LinearLayout firstLayout;
    public final LinearLayout secondLayout;
    public final LinearLayout thirdLayout;
    public final LinearLayout fourthLayout;

    public LayoutSlotClickListener(int slotIndex, Button firstButton, Button secondButton, Button thirdButton, Button fourthButton, LinearLayout firstLayout, LinearLayout secondLayout, LinearLayout thirdLayout, LinearLayout fourthLayout, MainActivity activity) {
        this.slotIndex = slotIndex;
        this.activity = activity;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.fourthButton = fourthButton;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.thirdLayout = thirdLayout;
        this.fourthLayout = fourthLayout;
    }

    @Override
    public final void onClick(View view) {
        int slotIndex = this.slotIndex;
        MainActivity activity = this.activity;
        switch (slotIndex) {
            case 0: {
                int defaultMode = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Feedback runs before binding, so it happens even if bindLayoutSlot later throws.
                MainActivity.performClickFeedback(activity);
                // These two locals hold the same objects as their fields. The other six views are
                // read straight from the fields.
                LinearLayout firstLayout = this.firstLayout;
                LinearLayout secondLayout = this.secondLayout;
                MainActivity.bindLayoutSlot(0, firstButton, secondButton, thirdButton, fourthButton, firstLayout, secondLayout, thirdLayout, fourthLayout, activity);
                return;
            }
            case 1: {
                int defaultMode = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                MainActivity.performClickFeedback(activity);
                LinearLayout firstLayout = this.firstLayout;
                LinearLayout secondLayout = this.secondLayout;
                MainActivity.bindLayoutSlot(1, firstButton, secondButton, thirdButton, fourthButton, firstLayout, secondLayout, thirdLayout, fourthLayout, activity);
                return;
            }
            case 2: {
                int defaultMode = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                MainActivity.performClickFeedback(activity);
                LinearLayout firstLayout = this.firstLayout;
                LinearLayout secondLayout = this.secondLayout;
                MainActivity.bindLayoutSlot(2, firstButton, secondButton, thirdButton, fourthButton, firstLayout, secondLayout, thirdLayout, fourthLayout, activity);
                return;
            }
            default: {
                int defaultMode = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                MainActivity.performClickFeedback(activity);
                LinearLayout firstLayout = this.firstLayout;
                LinearLayout secondLayout = this.secondLayout;
                MainActivity.bindLayoutSlot(3, firstButton, secondButton, thirdButton, fourthButton, firstLayout, secondLayout, thirdLayout, fourthLayout, activity);
                return;
            }
        }
    }
}
