/*
 * Clears MainActivity's reference to a popup when that popup is dismissed, so the field is null
 * whenever its popup is not showing. kind selects which of the four popup fields is cleared.
 */
package app.remote.ui;

import android.widget.PopupWindow;

import com.selmelin.remote.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {

    // kind     : Int   — which popup reference is cleared: 0 = popupWindow, 1 = menuPopup, 2 = playbackPopup, otherwise = infoPopup
    // activity : MainActivity

    public final int kind;
    public final MainActivity activity;

    public PopupDismissListener(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onDismiss() {
        switch (this.kind) {
            case 0:
                int i = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                // Only the field matching this listener's kind is set to null; the other popup
                // references are not touched.
                this.activity.popupWindow = null;
                break;
            case 1:
                int i2 = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.menuPopup = null;
                break;
            case 2:
                int i3 = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.playbackPopup = null;
                break;
            // Any kind other than 0, 1 or 2, for example 3, clears infoPopup.
            default:
                int i4 = MainActivity.defaultMode;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                this.activity.infoPopup = null;
                break;
        }
    }
}
