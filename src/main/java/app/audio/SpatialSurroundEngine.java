/*
 * Applies a stereo widening effect to raw 16-bit PCM and also drives the platform Virtualizer
 * audio effect for one playback session. The on/off flag and the mode live in state flows seeded
 * from AuthStore at construction. setSurroundEnabled writes the flag back, then re-syncs the
 * Virtualizer and the status text. processPcm reads the same flag and mode on each call and keeps
 * its delay line, history buffers and filter states in fields, so consecutive buffers of one
 * stream belong on the same instance, in order. The Virtualizer side has nothing to toggle until
 * attachVirtualizer succeeds with a nonzero session.
 */
package app.audio;

import android.content.Context;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Virtualizer;
import android.util.Log;

import app.compat.Logger;

import com.selmelin.remote.storage.AuthStore;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.NoWhenBranchMatchedException;
import kotlin.ranges.RangesKt;

public final class SpatialSurroundEngine {
    /**
     * Null until attachVirtualizer succeeds, and reset to null while a replacement is built; the
     * toggling code skips it when null.
     */
    public Virtualizer virtualizer;
    /**
     * Next read/write slot in delayLine, kept in 0..616 by the modulo in processPcm.
     */
    public int delayIndex;
    /**
     * Filter state for the delayed side signal, carried from sample to sample and across
     * processPcm calls.
     */
    public float delayState;
    /**
     * One slot index shared by both history buffers, kept in 0..12.
     */
    public int bufferIndex;
    /**
     * Filter states for each channel's cross-feed history, also carried across calls.
     */
    public float lpfLeft;
    public float lpfRight;
    public final AuthStore authStore;
    public final String TAG;
    public final MutableStateFlow<Boolean> enabledState;
    public final StateFlow<Boolean> enabledFlow;
    public final MutableStateFlow<AudioRouteState> modeState;
    public final StateFlow<AudioRouteState> modeFlow;
    public final MutableStateFlow<String> statusState;
    public final int delayLength;
    /**
     * Ring of past side values: a value written now is read back 617 frames later.
     */
    public final int[] delayLine;
    public final int bufferLength;
    /**
     * Each holds the last 13 input samples of one channel, so the value read before overwriting is
     * from 13 frames ago.
     */
    public final int[] leftHistoryBuffer;
    public final int[] rightHistoryBuffer;

    public SpatialSurroundEngine(Context context, AuthStore authStore) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.authStore = authStore;
        this.TAG = "SpatialSurroundEngine";
        this.enabledState = StateFlowKt.MutableStateFlow(authStore.isSpatialSurroundEnabled());
        this.enabledFlow = FlowKt.asStateFlow(this.enabledState);
        AudioRouteState initialMode;
        // The mode is stored as an enum name; valueOf throws for an unknown or null name, so any
        // bad stored value falls back to CINEMA_3D.
        try {
            initialMode = AudioRouteState.valueOf(authStore.getSpatialSurroundMode());
        } catch (Exception e) {
            initialMode = AudioRouteState.CINEMA_3D;
        }
        this.modeState = StateFlowKt.MutableStateFlow(initialMode);
        this.modeFlow = FlowKt.asStateFlow(this.modeState);
        // Initial text only; it is replaced the first time updateStatus runs.
        this.statusState = StateFlowKt.MutableStateFlow("🎧 Cinema 3D Surround Ready");
        FlowKt.asStateFlow(this.statusState);
        this.delayLength = 617;
        this.delayLine = new int[617];
        this.bufferLength = 13;
        this.leftHistoryBuffer = new int[13];
        this.rightHistoryBuffer = new int[13];
    }

    // Hard-limits up to 30000, then bends the rest smoothly with tanh before clamping to 16 bits.
    public static int softClip(float sample) {
        int clipped;
        // Worked example: 35000 exceeds 30000 by 5000; tanh(5000/2768) ≈ 0.947, times 2768 ≈ 2622,
        // giving 32622. The bend approaches 32768 only in the limit, and coerceIn keeps the result
        // within 16-bit range.
        if (Math.abs(sample) <= 30000.0F) {
            clipped = RangesKt.coerceIn((int) sample, -32768, 32767);
        } else {
            float sign = sample > 0.0F ? 1.0F : -1.0F;
            clipped = RangesKt.coerceIn((int) ((2768.0F * (float) Math.tanh((Math.abs(sample) - 30000.0F) / 2768.0F) + 30000.0F) * sign),
                    -32768, 32767);
        }
        return clipped;
    }

    public final void attachVirtualizer(int sessionId) {
        String tag = this.TAG;
        // Session 0 returns before anything is released, so an existing Virtualizer stays
        // attached.
        if (sessionId == 0) {
            return;
        }

        // The old effect is disabled and released first, and failures here are swallowed, so a
        // broken old effect cannot block creating the new one.
        try {
            AudioEffect current = this.virtualizer;
            if (current != null) {
                current.setEnabled(false);
            }

            AudioEffect previous = this.virtualizer;
            if (previous != null) {
                previous.release();
            }
        } catch (Exception e) {
        }

        this.virtualizer = null;

        try {
            // Priority 0 on the given session; strength 1000 is the top of the Virtualizer
            // strength scale.
            Virtualizer created = new Virtualizer(0, sessionId);
            if (created.getStrengthSupported()) {
                created.setStrength((short) 1000);
            }

            boolean enable;
            // Same rule as updateVirtualizerEnabled: on only when surround is enabled and the mode
            // is not STEREO.
            label60: {
                boolean enabled = this.enabledState.getValue();
                if (enabled) {
                    if (this.modeState.getValue() != AudioRouteState.STEREO) {
                        enable = true;
                        break label60;
                    }
                }

                enable = false;
            }

            created.setEnabled(enable);
            this.virtualizer = created;
            Log.i(tag, "Successfully attached Android Virtualizer to session " + sessionId + " (strength="
                    + (int) created.getRoundedStrength() + ")");
        } catch (Exception e) {
            // On failure the field stays null, so later toggles do nothing, while processPcm keeps
            // working on its own.
            Logger.warn("Could not initialize hardware Virtualizer (DSP software layer remains active): ", e.getMessage(), tag);
        }
    }

    // Processes interleaved 16-bit little-endian stereo in place: mid/side split, smoothed delayed side
    // widening and low-passed cross-feed from the opposite channel's history.
    public final void processPcm(byte[] pcm) {
        // Does nothing when disabled or in STEREO mode, leaving the buffer untouched.
        if (this.enabledState.getValue()) {
            if (this.modeState.getValue() != AudioRouteState.STEREO) {
                // DIALOGUE_3D raises mid and trims widening and cross-feed; every other non-STEREO
                // mode uses mid 1.0, side 0.85 and cross 0.35.
                boolean dialogue = this.modeState.getValue() == AudioRouteState.DIALOGUE_3D;
                float sideGain = dialogue ? 0.55F : 0.85F;
                float midGain = dialogue ? 1.35F : 1.0F;
                float crossGain = dialogue ? 0.28F : 0.35F;
                int index = 0;
                int length = pcm.length;
                while (true) {
                    int rightHigh = index + 3;
                    // A frame is four bytes, and a trailing partial frame is left as is. For a
                    // 10-byte buffer, frames at 0 and 4 are processed, and index 8 stops the loop
                    // because 11 >= 10.
                    if (rightHigh >= length) {
                        return;
                    }
                    int leftHigh = index + 1;
                    // The low byte is masked to unsigned and the high byte kept signed, so the
                    // shift restores the sign of the 16-bit sample.
                    int left = (pcm[index] & 0xff) | pcm[leftHigh] << 8;
                    int rightLow = index + 2;
                    int right = (pcm[rightLow] & 0xff) | pcm[rightHigh] << 8;
                    // With midGain 1, mid + side equals left and mid - side equals right, so only
                    // the delayed side and cross-feed change the signal. Example: left 1000 and
                    // right 200 give mid 600 and side 400.
                    float mid = (left + right) / 2.0F;
                    float side = (left - right) / 2.0F;
                    int currentDelayIndex = this.delayIndex;
                    // Read before write, so the slot yields the side value from 617 frames back;
                    // the stored value is truncated to int.
                    float delayed = this.delayLine[currentDelayIndex];
                    this.delayLine[currentDelayIndex] = (int) side;
                    this.delayIndex = (currentDelayIndex + 1) % this.delayLength;
                    float previousDelayState = this.delayState;
                    // This delayed side is added to left and subtracted from right below, which
                    // widens the image.
                    float delayedSide = (this.delayState = Logger.smooth(delayed, previousDelayState, 0.55F, previousDelayState)) * sideGain;
                    int currentBufferIndex = this.bufferIndex;
                    float leftPast = this.leftHistoryBuffer[currentBufferIndex];
                    float rightPast = this.rightHistoryBuffer[currentBufferIndex];
                    // Same read-then-write order as the delay line, giving each channel's sample
                    // from 13 frames back.
                    this.leftHistoryBuffer[currentBufferIndex] = left;
                    this.rightHistoryBuffer[currentBufferIndex] = right;
                    this.bufferIndex = (currentBufferIndex + 1) % this.bufferLength;
                    float previousLeft = this.lpfLeft;
                    float leftFiltered = this.lpfLeft = Logger.smooth(leftPast, previousLeft, 0.4F, previousLeft);
                    float previousRight = this.lpfRight;
                    float rightFiltered = this.lpfRight = Logger.smooth(rightPast, previousRight, 0.4F, previousRight);
                    float scaledMid = mid * midGain;
                    // Each output takes the opposite channel's filtered history scaled by
                    // crossGain, and softClip keeps it in 16-bit range.
                    int outLeft = softClip(rightFiltered * crossGain + (scaledMid + side + delayedSide));
                    int outRight = softClip(leftFiltered * crossGain + (scaledMid - side - delayedSide));
                    // Written back little-endian into the same four bytes.
                    pcm[index] = (byte) (outLeft & 0xff);
                    pcm[leftHigh] = (byte) (outLeft >> 8 & 0xff);
                    pcm[rightLow] = (byte) (outRight & 0xff);
                    pcm[rightHigh] = (byte) (outRight >> 8 & 0xff);
                    index += 4;
                }
            }
        }
    }

    public final void setSurroundEnabled(boolean enabled) {
        // Set first because updateVirtualizerEnabled and updateStatus both read enabledState.
        this.enabledState.setValue(Boolean.valueOf(enabled));
        this.authStore.setSpatialSurroundEnabled(enabled);
        this.updateVirtualizerEnabled();
        this.updateStatus();
        String message = "Spatial Surround Sound enabled: " + enabled;
        Log.i(this.TAG, message);
    }

    public final void updateStatus() {
        String status;
        if (!this.enabledState.getValue()) {
            status = "○ Spatial Surround OFF";
        } else {
            // Ordinal 0 shows the Cinema 3D text, 1 the dialogue text and 2 the direct stereo
            // text; any other ordinal throws.
            int ordinal = this.modeState.getValue().ordinal();
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        throw new NoWhenBranchMatchedException();
                    }
                    status = "🔊 Direct Stereo Active";
                } else {
                    status = "🗣️ Clear Voice + 3D Active • Enhanced Dialogue";
                }
            } else {
                status = "🎧 Cinema 3D Active • Binaural Spatial Sound";
            }
        }

        this.statusState.setValue(status);
    }

    public final void updateVirtualizerEnabled() {
        // Matches the rule in attachVirtualizer, so both paths agree on when the effect runs.
        boolean shouldEnable = this.enabledState.getValue() && this.modeState.getValue() != AudioRouteState.STEREO;
        try {
            AudioEffect effect = this.virtualizer;
            if (effect != null) {
                effect.setEnabled(shouldEnable);
            }
        } catch (Exception e) {
            // Toggle failures are only logged at debug level and do not affect the PCM path.
            String message = "Failed to toggle Virtualizer enabled: " + e.getMessage();
            Log.d(this.TAG, message);
        }
    }
}
