/*
 * Runnable that passes one discovered TV to PairingActivity.addDiscoveredTv, so the add can be
 * posted and run later. Every mode performs the same add.
 */
package app.remote.ui;

import app.tv.remote.DiscoveredTv;
import com.selmelin.remote.PairingActivity;
import kotlin.jvm.internal.Intrinsics;

public final class PairingTvTask implements Runnable {

    // activity : PairingActivity
    // tv       : DiscoveredTv
    // mode     : Int  — every value adds the TV to the activity; 0 also checks the arguments

    public final int mode;
    public final PairingActivity activity;
    public final DiscoveredTv tv;

    public PairingTvTask(PairingActivity pairingActivity, DiscoveredTv discoveredTv, int i) {
        this.mode = i;
        this.activity = pairingActivity;
        this.tv = discoveredTv;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                PairingActivity pairingActivity = this.activity;
        DiscoveredTv discoveredTv = this.tv;
        // Only mode 0 checks that the activity and the TV are non-null before the add. The default
        // branch passes them through unchecked.
        Intrinsics.checkNotNullParameter(pairingActivity, "this$0");
        Intrinsics.checkNotNullParameter(discoveredTv, "$tv");
                PairingActivity.addDiscoveredTv(pairingActivity, discoveredTv);
                break;
            default:
                PairingActivity.addDiscoveredTv(this.activity, this.tv);
                break;
        }
    }
}
