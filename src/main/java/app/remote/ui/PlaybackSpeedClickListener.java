/*
 * Click listener for one playback speed choice: it stores the speed on the activity, refreshes the
 * speed buttons, sends SET_SPEED to the TV and shows the formatted speed in a toast.
 */
package app.remote.ui;

import android.view.View;
import android.widget.Toast;

import com.selmelin.remote.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import kotlin.Pair;

public final class PlaybackSpeedClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final float speed;

    public PlaybackSpeedClickListener(MainActivity activity, float speed) {
        this.activity = activity;
        this.speed = speed;
    }

    @Override
    public final void onClick(View view) {
        MainActivity tmp = this.activity;
        Intrinsics.checkNotNullParameter(tmp, "this$0");
        MainActivity.performClickFeedback(tmp);
        float speedValue = this.speed;
        tmp.playbackSpeed2 = speedValue;
        tmp.updateSpeedButtons(speedValue);
        // The float is widened to double for the payload, so 1.5f stays 1.5 but 1.1f becomes
        // 1.100000023841858.
        Double speedDouble = (double) speedValue;
        tmp.sendRemoteKey("SET_SPEED", MapsKt.mapOf(new Pair("speed", speedDouble)));
        Toast.makeText(tmp, "Speed: ".concat(MainActivity.formatSpeed(speedValue)), 0).show();
    }
}
