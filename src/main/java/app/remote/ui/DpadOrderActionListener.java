/*
 * Handles taps in a D-pad button-order editor. One listener class serves many controls, and the
 * action code fixed at construction decides what a tap does. Most actions pass two slot positions
 * to MainActivity.swapCardLabels, along with the shared working order and the label views. Actions
 * 5 to 8 overwrite the working order with a fixed six-key arrangement and redraw the labels
 * through MainActivity.refreshLabels. Action 10 also saves the default order through the app's
 * AuthStore, re-arranges the live D-pad and confirms with a toast.
 */
package app.remote.ui;

import android.view.View;
import android.widget.Toast;

import com.selmelin.remote.MainActivity;
import com.selmelin.remote.storage.AuthStore;


import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

/**
 * One instance is created per control, and it keeps the lists it is given by reference rather than
 * copying them.
 */
public final class DpadOrderActionListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick: 0–4, 9 and 11–17 swap two positions, 5–8 load a preset order,
     * 10 resets and saves, and any other value falls to the default branch.
     */
    public final int action;
    public final MainActivity activity;
    /**
     * Key identifiers in slot order. The preset branches change it in place, and the MainActivity
     * helpers read it, so it must stay the same list instance the caller passed in.
     */
    public final List workingOrder;
    /**
     * Label views, handed to MainActivity so the shown names can be redrawn after the order
     * changes.
     */
    public final List tvLabels;

    public DpadOrderActionListener(int action, MainActivity activity, ArrayList workingOrder, List tvLabels) {
        this.action = action;
        this.activity = activity;
        this.workingOrder = workingOrder;
        this.tvLabels = tvLabels;
    }

    /**
     * Every branch ends with return, so exactly one action runs per tap. The swap branches do not
     * call performClickFeedback here, unlike the preset and reset branches.
     */
    @Override
    public final void onClick(View view) {
        int action = this.action;
        List tvLabels = this.tvLabels;
        List workingOrder = this.workingOrder;
        MainActivity activity = this.activity;
        // If positions 0–5 are read as two rows of three (0 1 2 over 3 4 5), each swap pair is a
        // position and one of its neighbours. Each pair also appears in both orders: 0 and 17 give
        // 4,3 and 3,4; 9 and 12 give 0,1 and 1,0.
        switch (action) {
            case 0: {
                int defaultMode = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(workingOrder, "$workingOrder");
                Intrinsics.checkNotNullParameter(tvLabels, "$tvLabels");
                // Position 4 with 3. Position 4 is the only one paired with three others (3, 5 and
                // 1), since it sits in the middle of the lower row.
                MainActivity.swapCardLabels(activity, workingOrder, tvLabels, 4, 3);
                return;
            }
            case 1: {
                int defaultMode = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(workingOrder, "$workingOrder");
                Intrinsics.checkNotNullParameter(tvLabels, "$tvLabels");
                MainActivity.swapCardLabels(activity, workingOrder, tvLabels, 4, 5);
                return;
            }
            case 2: {
                int defaultMode = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(workingOrder, "$workingOrder");
                Intrinsics.checkNotNullParameter(tvLabels, "$tvLabels");
                MainActivity.swapCardLabels(activity, workingOrder, tvLabels, 4, 1);
                return;
            }
            case 3: {
                int defaultMode = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(workingOrder, "$workingOrder");
                Intrinsics.checkNotNullParameter(tvLabels, "$tvLabels");
                MainActivity.swapCardLabels(activity, workingOrder, tvLabels, 5, 4);
                return;
            }
            case 4: {
                int defaultMode = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(workingOrder, "$workingOrder");
                Intrinsics.checkNotNullParameter(tvLabels, "$tvLabels");
                MainActivity.swapCardLabels(activity, workingOrder, tvLabels, 5, 2);
                return;
            }
            case 5: {
                int defaultMode = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(workingOrder, "$workingOrder");
                Intrinsics.checkNotNullParameter(tvLabels, "$tvLabels");
                // Feedback comes first. The list is then cleared and refilled rather than
                // replaced, because the field is final and anything holding the same list must see
                // the new contents.
                MainActivity.performClickFeedback(activity);
                workingOrder.clear();
                AuthStore.Companion.getClass();
                // Restores AuthStore's default order in the working list only. Unlike action 10,
                // nothing is saved and arrangeDpadButtons is not called.
                workingOrder.addAll(AuthStore.DEFAULT_DPAD_BUTTON_ORDER);
                // Labels are refreshed last, so they read the list after it has been refilled.
                MainActivity.refreshLabels(tvLabels, activity, workingOrder);
                return;
            }
            case 6: {
                int defaultMode = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(workingOrder, "$workingOrder");
                Intrinsics.checkNotNullParameter(tvLabels, "$tvLabels");
                MainActivity.performClickFeedback(activity);
                workingOrder.clear();
                // Preset with back, home and type in slots 0–2 and vol_up, vol_down and mute in
                // slots 3–5.
                workingOrder.addAll(CollectionsKt.listOf(new String[]{"back", "home", "type", "vol_up", "vol_down", "mute"}));
                MainActivity.refreshLabels(tvLabels, activity, workingOrder);
                return;
            }
            case 7: {
                int defaultMode = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(workingOrder, "$workingOrder");
                Intrinsics.checkNotNullParameter(tvLabels, "$tvLabels");
                MainActivity.performClickFeedback(activity);
                workingOrder.clear();
                // Same six keys as action 6, with the two groups of three exchanged.
                workingOrder.addAll(CollectionsKt.listOf(new String[]{"vol_up", "vol_down", "mute", "back", "home", "type"}));
                MainActivity.refreshLabels(tvLabels, activity, workingOrder);
                return;
            }
            case 8: {
                int defaultMode = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(workingOrder, "$workingOrder");
                Intrinsics.checkNotNullParameter(tvLabels, "$tvLabels");
                MainActivity.performClickFeedback(activity);
                workingOrder.clear();
                // Same six keys interleaved: read as two rows of three, back, home and vol_up sit
                // above mute, type and vol_down.
                workingOrder.addAll(CollectionsKt.listOf(new String[]{"back", "home", "vol_up", "mute", "type", "vol_down"}));
                MainActivity.refreshLabels(tvLabels, activity, workingOrder);
                return;
            }
            case 9: {
                int defaultMode = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(workingOrder, "$workingOrder");
                Intrinsics.checkNotNullParameter(tvLabels, "$tvLabels");
                MainActivity.swapCardLabels(activity, workingOrder, tvLabels, 0, 1);
                return;
            }
            case 10: {
                int defaultMode = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(workingOrder, "$workingOrder");
                Intrinsics.checkNotNullParameter(tvLabels, "$tvLabels");
                MainActivity.performClickFeedback(activity);
                // Only this branch writes the order to storage and calls arrangeDpadButtons. Every
                // other branch changes just the working list and its labels.
                workingOrder.clear();
                AuthStore.Companion.getClass();
                workingOrder.addAll(AuthStore.DEFAULT_DPAD_BUTTON_ORDER);
                // The order is saved before the D-pad is re-arranged and before the labels are
                // redrawn from the same list.
                activity.getRemoteApp().getAuthStore().saveDpadButtonOrder(workingOrder);
                activity.arrangeDpadButtons();
                MainActivity.refreshLabels(tvLabels, activity, workingOrder);
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(activity, "Reset D-Pad buttons to default", 0).show();
                return;
            }
            case 11: {
                int defaultMode = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(workingOrder, "$workingOrder");
                Intrinsics.checkNotNullParameter(tvLabels, "$tvLabels");
                MainActivity.swapCardLabels(activity, workingOrder, tvLabels, 0, 3);
                return;
            }
            case 12: {
                int defaultMode = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(workingOrder, "$workingOrder");
                Intrinsics.checkNotNullParameter(tvLabels, "$tvLabels");
                MainActivity.swapCardLabels(activity, workingOrder, tvLabels, 1, 0);
                return;
            }
            case 13: {
                int defaultMode = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(workingOrder, "$workingOrder");
                Intrinsics.checkNotNullParameter(tvLabels, "$tvLabels");
                MainActivity.swapCardLabels(activity, workingOrder, tvLabels, 1, 2);
                return;
            }
            case 14: {
                int defaultMode = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(workingOrder, "$workingOrder");
                Intrinsics.checkNotNullParameter(tvLabels, "$tvLabels");
                MainActivity.swapCardLabels(activity, workingOrder, tvLabels, 1, 4);
                return;
            }
            case 15: {
                int defaultMode = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(workingOrder, "$workingOrder");
                Intrinsics.checkNotNullParameter(tvLabels, "$tvLabels");
                MainActivity.swapCardLabels(activity, workingOrder, tvLabels, 2, 1);
                return;
            }
            case 16: {
                int defaultMode = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(workingOrder, "$workingOrder");
                Intrinsics.checkNotNullParameter(tvLabels, "$tvLabels");
                MainActivity.swapCardLabels(activity, workingOrder, tvLabels, 2, 5);
                return;
            }
            case 17: {
                int defaultMode = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(workingOrder, "$workingOrder");
                Intrinsics.checkNotNullParameter(tvLabels, "$tvLabels");
                MainActivity.swapCardLabels(activity, workingOrder, tvLabels, 3, 4);
                return;
            }
            // Catches every action outside 0–17, so an unexpected code still performs the swap of
            // 3 with 0 rather than doing nothing.
            default: {
                int defaultMode = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(workingOrder, "$workingOrder");
                Intrinsics.checkNotNullParameter(tvLabels, "$tvLabels");
                MainActivity.swapCardLabels(activity, workingOrder, tvLabels, 3, 0);
                return;
            }
        }
    }
}
