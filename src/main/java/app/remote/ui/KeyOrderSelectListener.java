/*
 * Handles a pick in a key-choice dialog for one slot of a key order. The chosen key from allKeys
 * goes into the slot. If the key already sat in another slot, that slot receives the key displaced
 * from this one, so no key appears twice. The labels are then refreshed and the dialog closed.
 */
package app.remote.ui;

import android.content.DialogInterface;

import com.selmelin.remote.MainActivity;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class KeyOrderSelectListener implements DialogInterface.OnClickListener {
    public final List allKeys;
    /**
     * Edited in place with set, so it must be a mutable list; the change is seen by every holder
     * of the same list.
     */
    public final List workingOrder;
    public final int slot;
    public final List tvLabels;
    public final MainActivity activity;

    public KeyOrderSelectListener(List list, List list2, int i, List list3, MainActivity mainActivity) {
        this.allKeys = list;
        this.workingOrder = list2;
        this.slot = i;
        this.tvLabels = list3;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        List list = this.allKeys;
        Intrinsics.checkNotNullParameter(list, "$allKeys");
        List list2 = this.workingOrder;
        Intrinsics.checkNotNullParameter(list2, "$workingOrder");
        List list3 = this.tvLabels;
        Intrinsics.checkNotNullParameter(list3, "$tvLabels");
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        String str = (String) list.get(which);
        // Example: order [A, B, C], slot 0, pick C. C is at index 2, so index 2 gets A, then slot
        // 0 gets C, giving [C, B, A]. An index of -1 means the key was absent, and it simply
        // overwrites the slot.
        int indexOf = list2.indexOf(str);
        int i2 = this.slot;
        // Swap the chosen key out of its old slot
        if (indexOf != -1 && indexOf != i2) {
            list2.set(indexOf, list2.get(i2));
        }
        list2.set(i2, str);
        MainActivity.updateTvOrderLabels(list3, mainActivity, list2);
        dialog.dismiss();
    }
}
