/*
 * Reacts to audio focus changes for MobileAudioRouter by ducking or restoring its volume,
 * depending on the current mixing mode. Ducking sets the router's ducked flag and calls
 * applyVolume. Regaining focus clears the flag and calls applyVolume again.
 */
package app.audio;

import android.media.AudioManager;
import android.util.Log;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.flow.MutableStateFlow;



public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final MobileAudioRouter controller;

    public AudioFocusListener(MobileAudioRouter mobileAudioRouter) {
        this.controller = mobileAudioRouter;
    }

    @Override
    public final void onAudioFocusChange(int i) {
        MobileAudioRouter mobileAudioRouter = this.controller;
        Intrinsics.checkNotNullParameter(mobileAudioRouter, "this$0");
        MutableStateFlow mixingMode = mobileAudioRouter.mixingModeState;
        String str = mobileAudioRouter.logTag;
        // -3 and -2 are AudioManager's transient focus-loss codes (can-duck and plain transient).
        // They duck the volume only in AUTO_DUCK mode; in any other mode the volume is left as it
        // is.
        if (i != -3 && i != -2) {
            // A gain (1) restores the volume only if it was ducked earlier. A permanent loss (-1)
            // only logs, and only in FOCUS_TV mode; it changes nothing.
            if (i != -1) {
                if (i == 1 && mobileAudioRouter.ducked) {
                    mobileAudioRouter.ducked = false;
                    mobileAudioRouter.applyVolume();
                    Log.d(str, "Audio focus regained: Restoring TV movie audio");
                    return;
                }
                return;
            }
            if (((AudioMixingMode) ((MutableStateFlow) mixingMode).getValue()) == AudioMixingMode.FOCUS_TV) {
                Log.d(str, "Audio focus lost permanently");
                return;
            }
            return;
        }
        if (((AudioMixingMode) ((MutableStateFlow) mixingMode).getValue()) == AudioMixingMode.AUTO_DUCK) {
            mobileAudioRouter.ducked = true;
            mobileAudioRouter.applyVolume();
            Log.d(str, "Audio focus lost transiently: Auto-ducking TV movie audio");
        }
    }
}
