/*
 * Forwards audio device changes to HeadphoneDetector.updateState, with a reason string that says
 * whether devices were added or removed. The device arrays are not passed on, so updateState
 * receives only the reason.
 */
package app.audio;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

public final class AudioDeviceListener extends AudioDeviceCallback {
    public final HeadphoneDetector owner;

    public AudioDeviceListener(HeadphoneDetector headphoneDetector) {
        this.owner = headphoneDetector;
    }

    @Override
    public final void onAudioDevicesAdded(AudioDeviceInfo[] audioDeviceInfoArr) {
        this.owner.updateState("AudioDeviceAdded");
    }

    @Override
    public final void onAudioDevicesRemoved(AudioDeviceInfo[] audioDeviceInfoArr) {
        this.owner.updateState("AudioDeviceRemoved");
    }
}
