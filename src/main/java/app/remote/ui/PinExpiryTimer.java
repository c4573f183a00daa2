/*
 * Countdown timer for the pairing PIN. Once started by the caller, it writes the remaining whole
 * seconds to the expiry text every second. When time runs out it shows "PIN Expired" and hides the
 * PIN entry container. Both callbacks throw, naming the property, if the needed views are unbound.
 */
package app.remote.ui;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.selmelin.remote.PairingActivity;
import kotlin.jvm.internal.Intrinsics;

public final class PinExpiryTimer extends CountDownTimer {

    // activity : PairingActivity

    public final PairingActivity activity;

    /**
     * j is the total duration in milliseconds; the tick interval is fixed at 1000 ms.
     */
    public PinExpiryTimer(PairingActivity pairingActivity, long j) {
        super(j, 1000L);
        this.activity = pairingActivity;
    }

    @Override
    public final void onFinish() {
        TextView textView = this.activity.tvPinExpiry;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvPinExpiry");
            throw null;
        }
        textView.setText("PIN Expired");
        // The entry container is hidden so an expired PIN can no longer be entered.
        View view = this.activity.containerPinEntry;
        if (view != null) {
            view.setVisibility(8);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("containerPinEntry");
            throw null;
        }
    }

    @Override
    public final void onTick(long j) {
        // Integer division truncates. Example: 29,999 ms remaining shows "29s".
        long j2 = j / 1000;
        TextView textView = this.activity.tvPinExpiry;
        if (textView != null) {
            textView.setText("PIN expires in " + j2 + "s");
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("tvPinExpiry");
            throw null;
        }
    }
}
