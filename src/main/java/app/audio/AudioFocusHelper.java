/*
 * Static wrappers around audio framework calls: request focus, start a focus request builder for a
 * given focus gain type, and set a fixed AudioTrack performance mode.
 */
package app.audio;

import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.AudioTrack;

public abstract class AudioFocusHelper {
    public static void requestAudioFocus(AudioManager audioManager, AudioFocusRequest audioFocusRequest) {
        // The grant result that the framework returns is discarded.
        audioManager.requestAudioFocus(audioFocusRequest);
    }

    public static AudioFocusRequest.Builder newFocusRequestBuilder(int i) {
        return new AudioFocusRequest.Builder(i);
    }

    public static AudioTrack.Builder withPerformanceMode(AudioTrack.Builder builder) {
        return builder.setPerformanceMode(1);
    }
}
