/*
 * Dismisses an AlertDialog when a view is clicked. The index given at construction selects a
 * switch branch, but every branch, including the default, does the same work: it reads a static
 * mode value, checks that the dialog is non-null and calls dismiss. Any index therefore gives the
 * same result.
 */
package app.remote.ui;

import android.view.View;

import com.selmelin.remote.MainActivity;
import com.selmelin.remote.PairingActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import kotlin.jvm.internal.Intrinsics;

public final class DialogDismissClickListener implements View.OnClickListener {

    // index  : Int — every value just dismisses the dialog
    // dialog : the dialog to dismiss

    public final int index;
    public final AlertDialog dialog;

    /**
     * Both values are fixed for the listener's lifetime. The dialog passed here is the one closed
     * on every click.
     */
    public DialogDismissClickListener(AlertDialog dialog2, int i) {
        this.index = i;
        this.dialog = dialog2;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        // The dialog is held as the AppCompatDialog supertype, and dismiss is called through that
        // type.
        AppCompatDialog dialog = this.dialog;
        switch (i) {
            case 0:
                int i2 = MainActivity.defaultMode;
                // If the dialog reference is null, the null check throws before dismiss is
                // reached, so the click fails instead of being ignored.
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                break;
            case 1:
                int i3 = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                break;
            case 2:
                int i4 = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                break;
            case 3:
                int i5 = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                break;
            case 4:
                int i6 = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                break;
            case 5:
                int i7 = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                break;
            case 6:
                int i8 = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                break;
            case 7:
                int i9 = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                break;
            // Any index outside 0 to 7, such as -1 or 8, lands here. It reads PairingActivity's
            // static flag instead of MainActivity's, then dismisses in the same way.
            default:
                int i10 = PairingActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                break;
        }
    }

}
