/*
 * Long-click handler for MainActivity controls, with the action picked by the type given at
 * construction. Types 0 to 13 cast the target to MainActivity; any other type treats the target as
 * a no-argument function and invokes it. The actions open dialogs and popups, seek playback by
 * fifteen minutes, open deck reordering or show the paired server in a toast. Every branch returns
 * true, which tells Android the long press was consumed, so no regular click follows it.
 */
package app.remote.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selmelin.remote.MainActivity;
import app.platform.FeedbackType;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import kotlin.ranges.RangesKt;

public final class MainLongClickListener implements View.OnLongClickListener {
    public final int type;
    /**
     * Either a MainActivity or, for types above 13, a Function0; the wrong kind for the type
     * throws ClassCastException on the cast.
     */
    public final Object target;

    public MainLongClickListener(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final boolean onLongClick(View it) {
        if (this.type == 0) {
            MainActivity tmp0 = (MainActivity) this.target;
            Intrinsics.checkNotNullParameter(tmp0, "this$0");
            MainActivity.performClickFeedback(tmp0);
            tmp0.showBluetoothDialog();
            return true;
        }
        if (this.type == 1) {
            MainActivity mainActivity3 = (MainActivity) this.target;
            Intrinsics.checkNotNullParameter(mainActivity3, "this$0");
            MainActivity.performClickFeedback(mainActivity3);
            // The seek time is recorded before the position changes, and it is set even when the
            // duration is unknown.
            mainActivity3.lastSeekTime = System.currentTimeMillis();
            // The local position moves only when a duration is known. 900000 ms is fifteen minutes
            // and the result is clamped at zero, so a position of 600000 ms becomes 0, not
            // -300000.
            if (mainActivity3.durationMs > 0L) {
                mainActivity3.lastPositionMs = RangesKt.coerceAtLeast(mainActivity3.lastPositionMs - 900000L, 0L);
                mainActivity3.lastSelected = mainActivity3.lastPositionMs;
                mainActivity3.updatePlaybackTime();
            }
            // The key goes to the TV even when the local position was not updated; forward=false
            // marks a backward seek.
            MainActivity.sendRemoteKey$default(mainActivity3, "SEEK_15M", MapsKt.mapOf(new Pair("forward", Boolean.FALSE)), false, 4);
            Toast.makeText(mainActivity3, "\u23ea -15 min", 0).show();
            return true;
        }
        if (this.type == 2) {
            MainActivity tmp02 = (MainActivity) this.target;
            Intrinsics.checkNotNullParameter(tmp02, "this$0");
            MainActivity.performClickFeedback(tmp02);
            tmp02.lastSeekTime = System.currentTimeMillis();
            long j = tmp02.durationMs;
            // A forward seek clamps to the duration: with duration 3600000 and position 3000000,
            // the sum 3900000 becomes 3600000.
            if (j > 0L) {
                long l = tmp02.lastPositionMs + 900000L;
                tmp02.lastPositionMs = RangesKt.coerceAtMost(l, j);
                tmp02.lastSelected = tmp02.lastPositionMs;
                tmp02.updatePlaybackTime();
            }
            MainActivity.sendRemoteKey$default(tmp02, "SEEK_15M", MapsKt.mapOf(new Pair("forward", Boolean.TRUE)), false, 4);
            Toast.makeText(tmp02, "\u23e9 +15 min", 0).show();
            return true;
        }
        if (this.type == 3) {
            MainActivity tmp03 = (MainActivity) this.target;
            Intrinsics.checkNotNullParameter(tmp03, "this$0");
            // Type 3 opens the speed dialog without any click feedback.
            tmp03.showSpeedDialog();
            return true;
        }
        if (this.type == 4) {
            MainActivity tmp04 = (MainActivity) this.target;
            Intrinsics.checkNotNullParameter(tmp04, "this$0");
            tmp04.playHaptic(FeedbackType.HEAVY_CLICK);
            // Types 4 and 5 open the same DNS popup, anchored to the toggle button here and to the
            // status badge below; either view throws if it has not been assigned yet.
            Button button = tmp04.btnToggleDns;
            if (button == null) {
                Intrinsics.throwUninitializedPropertyAccessException("btnToggleDns");
                throw null;
            }
            tmp04.showDnsPopup(button);
            return true;
        }
        if (this.type == 5) {
            MainActivity mainActivity4 = (MainActivity) this.target;
            Intrinsics.checkNotNullParameter(mainActivity4, "this$0");
            mainActivity4.playHaptic(FeedbackType.HEAVY_CLICK);
            TextView textView = mainActivity4.badgeDnsStatus;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("badgeDnsStatus");
                throw null;
            }
            mainActivity4.showDnsPopup(textView);
            return true;
        }
        if (this.type == 6) {
            MainActivity mainActivity5 = (MainActivity) this.target;
            Intrinsics.checkNotNullParameter(mainActivity5, "this$0");
            mainActivity5.playHaptic(FeedbackType.HEAVY_CLICK);
            Button sidebarButton = mainActivity5.btnTogglePluginSidebar;
            if (sidebarButton == null) {
                Intrinsics.throwUninitializedPropertyAccessException("btnTogglePluginSidebar");
                throw null;
            }
            mainActivity5.showPlaybackPopup(sidebarButton);
            return true;
        }
        if (this.type == 7) {
            MainActivity tmp05 = (MainActivity) this.target;
            Intrinsics.checkNotNullParameter(tmp05, "this$0");
            // Types 7 to 10 all open deck reordering; only type 7 plays a click haptic first.
            tmp05.performClickHaptic();
            tmp05.openDeckReorder();
            return true;
        }
        if (this.type == 8) {
            MainActivity mainActivity6 = (MainActivity) this.target;
            Intrinsics.checkNotNullParameter(mainActivity6, "this$0");
            mainActivity6.openDeckReorder();
            return true;
        }
        if (this.type == 9) {
            MainActivity tmp07 = (MainActivity) this.target;
            Intrinsics.checkNotNullParameter(tmp07, "this$0");
            tmp07.openDeckReorder();
            return true;
        }
        if (this.type == 10) {
            MainActivity mainActivity7 = (MainActivity) this.target;
            Intrinsics.checkNotNullParameter(mainActivity7, "this$0");
            mainActivity7.openDeckReorder();
            return true;
        }
        if (this.type == 11) {
            MainActivity mainActivity8 = (MainActivity) this.target;
            Intrinsics.checkNotNullParameter(mainActivity8, "this$0");
            MainActivity.performClickFeedback(mainActivity8);
            // Missing values fall back to "Offline" for the IP and "TV" for the name, so the toast
            // always has both parts.
            String str = mainActivity8.getRemoteApp().authStore.getPairedTvIp();
            if (str == null) {
                str = "Offline";
            }
            String tvIp = str;
            String str2 = mainActivity8.getRemoteApp().authStore.getPairedTvName();
            Toast.makeText(mainActivity8, "Server: " + (str2 != null ? str2 : "TV") + " (" + tvIp + ")", 0).show();
            return true;
        }
        if (this.type == 12) {
            MainActivity tmp0_ = (MainActivity) this.target;
            Intrinsics.checkNotNullParameter(tmp0_, "this$0");
            MainActivity.performClickFeedback(tmp0_);
            // Type 12 performs the same steps as type 0.
            tmp0_.showBluetoothDialog();
            return true;
        }
        if (this.type == 13) {
            MainActivity tmp08 = (MainActivity) this.target;
            Intrinsics.checkNotNullParameter(tmp08, "this$0");
            MainActivity.performClickFeedback(tmp08);
            tmp08.showAppOrderDialog();
            return true;
        }
        // Every type not matched above lands here, and the target must then be a Function0.
        Function0 nullaryLambda = (Function0) this.target;
        Intrinsics.checkNotNullParameter(nullaryLambda, "$openUpcoming");
        nullaryLambda.invoke();
        return true;
    }
}
