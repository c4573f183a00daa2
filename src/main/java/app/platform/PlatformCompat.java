/*
 * Wraps single platform calls in stateless static methods that callers may use in any order: file
 * mode bits, the media notification channel, foreground start, audio focus, canvas clipping,
 * vibration and Base64.
 */
package app.platform;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.AudioFocusRequest;
import android.os.VibrationEffect;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Base64;

// Static helpers for SDK-specific platform calls
public abstract class PlatformCompat {
    // ===== File Operations =====
    public static Object getUnixMode(
            Path path,
            LinkOption[] options) throws IOException {
        // Returns the mode as an Object from the unix attribute view; Files.getAttribute throws
        // UnsupportedOperationException where that view is unavailable.
        return Files.getAttribute(path, "unix:mode", options);
    }

    // ===== Notification/Media =====
    public static void setChannelDescription(NotificationChannel channel) {
        channel.setDescription("Shows active USB and Wi-Fi media streaming status for TV");
    }

    public static void disableBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static NotificationChannel createMediaHubChannel() {
        // IMPORTANCE_LOW posts without sound; the id string is what notifications must name to
        // land on this channel.
        return new NotificationChannel("media_hub_stream_channel", "SelmeLin Media Hub", NotificationManager.IMPORTANCE_LOW);
    }

    public static void startForegroundCompat(Context context, Intent intent) {
        // The started service is expected to call startForeground promptly after this.
        context.startForegroundService(intent);
    }

    // ===== Audio/Video =====
    public static void setColorMode(Configuration configuration, int value) {
        configuration.colorMode = value;
    }

    public static AudioFocusRequest.Builder disablePauseWhenDucked(AudioFocusRequest.Builder builder) {
        return builder.setWillPauseWhenDucked(false);
    }

    // ===== Canvas/UI =====
    public static void clipOutBounds(Canvas canvas, RectF bounds) {
        canvas.clipOutRect(bounds);
    }

    // ===== Vibration =====
    public static VibrationEffect createWaveformEffect(long[] timings) {
        // Repeat index -1 plays the timings once without looping.
        return VibrationEffect.createWaveform(timings, -1);
    }

    // ===== Base64 =====
    public static Base64.Encoder getMimeEncoder(byte[] lineSeparator) {
        // Lines break every 64 encoded characters; the encoder rejects a separator containing
        // Base64 alphabet characters.
        return Base64.getMimeEncoder(64, lineSeparator);
    }

    public static void noOp() {
    }
}
