/*
 * Opens a single-choice dialog for picking which key fills one D-pad slot. The rows are always the
 * keys of AuthStore's default order, shown through MainActivity.keyLabel, and the row matching the
 * slot's current key is pre-checked. Applying the pick is left to KeyOrderSelectListener, which
 * gets the default list, the shared working order, the slot index and the label views.
 */
package app.remote.ui;

import android.view.View;

import com.selmelin.remote.MainActivity;
import com.selmelin.remote.storage.AuthStore;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class SlotButtonPickerListener implements View.OnClickListener {
    public final int slotIndex;
    public final MainActivity activity;
    public final List workingOrder;
    public final List tvLabels;

    public SlotButtonPickerListener(int slotIndex, MainActivity activity, ArrayList workingOrder, List tvLabels) {
        this.slotIndex = slotIndex;
        this.activity = activity;
        this.workingOrder = workingOrder;
        this.tvLabels = tvLabels;
    }

    @Override
    public final void onClick(View view) {
        int defaultMode = MainActivity.defaultMode;
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        List workingOrder = this.workingOrder;
        Intrinsics.checkNotNullParameter(workingOrder, "$workingOrder");
        List tvLabels = this.tvLabels;
        Intrinsics.checkNotNullParameter(tvLabels, "$tvLabels");
        MainActivity.performClickFeedback(activity);
        AuthStore.Companion.getClass();
        List list = AuthStore.DEFAULT_DPAD_BUTTON_ORDER;
        // Sized to the default list, with one label per key in the same order, so dialog row i
        // always matches entry i of that list.
        ArrayList labels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            labels.add(MainActivity.keyLabel((String) iterator.next()));
        }
        CharSequence[] sequences = (CharSequence[]) labels.toArray(new CharSequence[0]);
        int slotIndex = this.slotIndex;
        // Looks up the slot's current key in the default list. If the key is absent, indexOf gives
        // -1 and the dialog opens with no row checked. A slot index past the end of the working
        // list throws here, before any dialog is built.
        int indexOf = list.indexOf((String) workingOrder.get(slotIndex));
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        // Shown one-based: slot index 0 gets the title "Select Button for Slot #1".
        builder.setTitle("Select Button for Slot #" + (slotIndex + 1));
        KeyOrderSelectListener listener = new KeyOrderSelectListener(list, workingOrder, slotIndex, tvLabels, activity);
        builder.setSingleChoiceItems(sequences, indexOf, listener);
        // With a null listener, Cancel only closes the dialog and leaves the working order
        // unchanged.
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }
}
