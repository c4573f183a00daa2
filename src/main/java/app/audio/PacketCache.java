package app.audio;

import app.clocksync.HidConnectionState;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Packets are ordered by sequence number, and all times are in microseconds.
 */
public final class PacketCache {
    public volatile long baseLocalTime;
    public volatile long baseRemoteTime;
    public volatile long offsetMicros;
    public final ConcurrentSkipListMap packets = new ConcurrentSkipListMap();

    public final void addPacket(HidConnectionState hidConnectionState) {
        // drop the oldest packet once the buffer is full
        if (this.packets.size() >= 100) {
            Integer firstKey = (Integer) this.packets.firstKey();
            this.packets.remove(firstKey);
        }
        long nanoTime = System.nanoTime() / 1000;
        // re-anchor the remote clock on the first packet or after a long gap
        if (this.baseLocalTime == 0 || Math.abs(nanoTime - this.baseLocalTime) > 10000000) {
            this.baseLocalTime = nanoTime;
            this.baseRemoteTime = hidConnectionState.timestamp;
        }
        this.packets.put(Integer.valueOf(hidConnectionState.sequence), hidConnectionState);
    }

    public final byte[] takePacket(long j) {
        if (this.packets.isEmpty()) {
            return null;
        }
        Map.Entry firstEntry = this.packets.firstEntry();
        if (firstEntry == null) {
            return null;
        }
        HidConnectionState hidConnectionState = (HidConnectionState) firstEntry.getValue();
        // A packet is due 30000 µs (30 ms) plus offsetMicros after its timestamp.
        long j2 = hidConnectionState.timestamp + 30000 + this.offsetMicros;
        // use the caller's clock when it is close to the packet's, else estimate the remote clock locally
        long j3;
        // The caller's time is used only when it is within 5000000 µs (5 s) of the packet.
        if (j > 0 && Math.abs(j - hidConnectionState.timestamp) < 5000000) {
            j3 = j;
        } else {
            j3 = this.baseRemoteTime + ((System.nanoTime() / 1000) - this.baseLocalTime);
        }
        // A packet that is not yet due stays queued.
        if (j3 < j2) {
            return null;
        }
        this.packets.remove(firstEntry.getKey());
        // skip packets that are already too late
        if (j3 - j2 > 120000 && !this.packets.isEmpty()) {
            return takePacket(j);
        }
        return hidConnectionState.payload;
    }
}
