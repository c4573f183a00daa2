package app.clocksync;

/**
 * One audio packet from the TV (the name is the tree's): sequence number, TV timestamp in
 * microseconds, and the PCM payload (s16le stereo).
 */
public final class HidConnectionState {
    public final int sequence;
    public final long timestamp;
    public final byte[] payload;

    public HidConnectionState(int sequence, long timestamp, byte[] payload) {
        this.sequence = sequence;
        this.timestamp = timestamp;
        this.payload = payload;
    }
}
