/*
 * Click listener for the audio routing controls: channels selects the action and channel is the
 * value applied. Each branch plays a click haptic and passes channel to MobileAudioRouter, as the
 * lip sync offset for 0, the TV volume for 1 and the phone volume otherwise. It then has the
 * activity update the matching display, so the router changes before the UI shows the new value.
 */
package app.remote.ui;

import android.view.View;

import app.audio.MobileAudioRouter;
import com.selmelin.remote.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class AudioRouteClickListener implements View.OnClickListener {
    /**
     * Selects the setting, not a count: 0, 1, or any other value for phone volume.
     */
    public final int channels;
    public final MainActivity activity;
    /**
     * Passed unchanged to both the router setter and the activity's display update, so both see
     * the same number.
     */
    public final int channel;

    public AudioRouteClickListener(MainActivity activity, int channel, int channels) {
        this.channels = channels;
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public final void onClick(View view) {
        if (this.channels == 0) {
            MainActivity activity = this.activity;
            Intrinsics.checkNotNullParameter(activity, "this$0");
            activity.performClickHaptic();
            MobileAudioRouter mobileAudioRouter = activity.mobileAudioRouter;
            // When this throws because the router was never assigned, the haptic has already
            // played and the display is not updated.
            if (mobileAudioRouter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mobileAudioRouter");
                throw null;
            }
            mobileAudioRouter.setLipSyncOffset(this.channel);
            activity.updateLipSyncOffset(this.channel);
            return;
        }
        if (this.channels == 1) {
            MainActivity activity2 = this.activity;
            Intrinsics.checkNotNullParameter(activity2, "this$0");
            activity2.performClickHaptic();
            MobileAudioRouter mobileAudioRouter2 = activity2.mobileAudioRouter;
            if (mobileAudioRouter2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mobileAudioRouter");
                throw null;
            }
            mobileAudioRouter2.setTvVolume(this.channel);
            activity2.updateTvAudioVolumeDisplay(this.channel);
            return;
        }
        MainActivity activity3 = this.activity;
        Intrinsics.checkNotNullParameter(activity3, "this$0");
        activity3.performClickHaptic();
        MobileAudioRouter mobileAudioRouter3 = activity3.mobileAudioRouter;
        if (mobileAudioRouter3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mobileAudioRouter");
            throw null;
        }
        mobileAudioRouter3.setPhoneVolume(this.channel);
        activity3.updatePhoneVolume(this.channel);
    }
}
