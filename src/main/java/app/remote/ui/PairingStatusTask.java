/*
 * Runnable that updates PairingActivity's pairing screen: it either focuses the PIN field or
 * writes the "no TVs found" hint into the discovery status text. Mode 1 writes the hint only if
 * the container of discovered TVs is still empty when the task runs, so TVs added before then
 * suppress it. Any other nonzero mode writes the hint unconditionally. Each branch throws, naming
 * the property, if a view it needs is not yet bound.
 */
package app.remote.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmelin.remote.PairingActivity;
import kotlin.jvm.internal.Intrinsics;

public final class PairingStatusTask implements Runnable {

    // activity : PairingActivity
    // mode     : Int  — 0 = focus the PIN field, 1 = show the "no TVs found" hint if none were discovered,
    //                   otherwise = always show the "no TVs found" hint

    public final int mode;
    public final PairingActivity activity;

    public PairingStatusTask(PairingActivity pairingActivity, int i) {
        this.mode = i;
        this.activity = pairingActivity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Mode 0 only requests focus for the PIN field; no text is changed.
                View view = this.activity.etPairingPin;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("etPairingPin");
                    throw null;
                }
                view.requestFocus();
                break;
            case 1:
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                ViewGroup viewGroup = this.activity.containerDiscoveredTvs;
                if (viewGroup == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("containerDiscoveredTvs");
                    throw null;
                }
                // The container's child count stands for the number of TVs found. Example: with
                // one TV added the count is 1, so the status text is left as it was.
                if (viewGroup.getChildCount() == 0) {
                    TextView textView = this.activity.tvDiscoveryStatus;
                    if (textView != null) {
                        textView.setText("No TVs found automatically. Enter TV IP manually below, or connect phone via USB and run connect_emulators.bat.");
                        break;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("tvDiscoveryStatus");
                        throw null;
                    }
                }
                break;
            default:
                // This branch skips the container check, so the hint replaces the status even when
                // TVs are listed.
                TextView textView2 = this.activity.tvDiscoveryStatus;
                if (textView2 != null) {
                    textView2.setText("No TVs found automatically. Enter TV IP manually below, or connect phone via USB and run connect_emulators.bat.");
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("tvDiscoveryStatus");
                    throw null;
                }
        }
    }
}
