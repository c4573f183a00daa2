/*
 * Flow collector that forwards each emitted value to MainActivity, with the mode fixed at
 * construction deciding how the value is read and which update runs. The updates are phone or TV
 * volume from a number, telemetry text, surround state from a route or headphone value, or a media
 * hub status refresh. Every branch returns Unit without suspending. Modes 3 and 6 pass a Boolean
 * to applyAudioRoute. For mode 3 it pairs that flag with the router's current mode; for any other
 * mode it refreshes the media hub status.
 */
package app.remote.ui;

import android.widget.TextView;

import com.selmelin.remote.MainActivity;

import app.audio.AudioRouteState;
import app.audio.HeadphoneState;
import app.audio.MobileAudioRouter;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.flow.FlowCollector;

public final class MainActivityCollector implements FlowCollector {
    /**
     * Emitted values must match the type this mode's branch casts to, or emit throws
     * ClassCastException.
     */
    public final int mode;
    public final MainActivity activity;

    public MainActivityCollector(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        Unit unit = Unit.INSTANCE;
        int i = this.mode;
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 0:
                mainActivity.updatePhoneVolume(((Number) obj).intValue());
                return unit;
            case 1:
                TextView textView = mainActivity.tvAudioStreamTelemetry;
                // A lateinit view that is not yet set throws here; the null assignment after it is
                // never reached.
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvAudioStreamTelemetry");
                    textView = null;
                }
                textView.setText((String) obj);
                return unit;
            case 2:
                mainActivity.updateTvVolume(((Number) obj).intValue());
                return unit;
            case 3:
                // The Boolean is unboxed, so a null emission throws NullPointerException.
                applyAudioRoute((Boolean) obj);
                return unit;
            case 4:
                MobileAudioRouter mobileAudioRouter = mainActivity.mobileAudioRouter;
                if (mobileAudioRouter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mobileAudioRouter");
                    mobileAudioRouter = null;
                }
                // Mode 4 receives the route mode and reads the enabled flag from the router's
                // current state, so updateSurroundUi always gets both values.
                mainActivity.updateSurroundUi((Boolean) mobileAudioRouter.spatialEffects.enabledState.getValue(), (AudioRouteState) obj);
                return unit;
            case 5:
                mainActivity.updateSurroundStatus((HeadphoneState) obj);
                return unit;
            case 6:
                applyAudioRoute((Boolean) obj);
                return unit;
            case 7:
                mainActivity.refreshMediaHubStatus();
                return unit;
            default:
                mainActivity.refreshMediaHubStatus();
                return unit;
        }
    }

    public final Unit applyAudioRoute(boolean enabled) {
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 3:
                MobileAudioRouter mobileAudioRouter = mainActivity.mobileAudioRouter;
                if (mobileAudioRouter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mobileAudioRouter");
                    mobileAudioRouter = null;
                }
                // Mirror of mode 4: the emitted flag is combined with the router's current mode
                // state.
                mainActivity.updateSurroundUi(enabled, (AudioRouteState) mobileAudioRouter.spatialEffects.modeState.getValue());
                return Unit.INSTANCE;
            default:
                // Mode 6, and any other mode that reaches here, only refreshes media hub status
                // and ignores the flag.
                mainActivity.refreshMediaHubStatus();
                return Unit.INSTANCE;
        }
    }
}
