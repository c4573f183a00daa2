/*
 * Immutable value that holds one snapshot of five numbers: a download speed, counts of active
 * peers and connected seeders, and loaded and preloaded byte totals. The fields are public final
 * and are also exposed through getters. equals, hashCode and toString all use all five fields, so
 * two snapshots with the same numbers compare equal and hash alike.
 */
package app.torrent;

public final class TorrServerStats {
    public final int activePeers;
    public final int connectedSeeders;
    public final long downloadSpeedBps;
    public final long loadedBytes;
    public final long preloadedBytes;

    /**
     * The parameter order differs from the field declaration order: speed first, then the two int
     * counts, then the two long totals. Swapping arguments of the same type still compiles.
     */
    public TorrServerStats(long downloadSpeedBps, int activePeers, int connectedSeeders, long loadedBytes, long preloadedBytes) {
        this.downloadSpeedBps = downloadSpeedBps;
        this.activePeers = activePeers;
        this.connectedSeeders = connectedSeeders;
        this.loadedBytes = loadedBytes;
        this.preloadedBytes = preloadedBytes;
    }

    public long getDownloadSpeedBps() {
        return this.downloadSpeedBps;
    }

    public int getActivePeers() {
        return this.activePeers;
    }

    public int getConnectedSeeders() {
        return this.connectedSeeders;
    }

    public long getLoadedBytes() {
        return this.loadedBytes;
    }

    public long getPreloadedBytes() {
        return this.preloadedBytes;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TorrServerStats)) {
            return false;
        }
        TorrServerStats torrServerStats = (TorrServerStats) obj;
        // Every field is compared as a primitive with ==, so no boxing takes place.
        return this.downloadSpeedBps == torrServerStats.downloadSpeedBps && this.activePeers == torrServerStats.activePeers && this.connectedSeeders == torrServerStats.connectedSeeders && this.loadedBytes == torrServerStats.loadedBytes && this.preloadedBytes == torrServerStats.preloadedBytes;
    }

    @Override
    public int hashCode() {
        // A 31-multiplier fold over the fields in constructor order: ints are added directly and
        // longs go through Long.hashCode. Overflow simply wraps around.
        return ((((((Long.hashCode(this.downloadSpeedBps) * 31) + this.activePeers) * 31) + this.connectedSeeders) * 31) + Long.hashCode(this.loadedBytes)) * 31 + Long.hashCode(this.preloadedBytes);
    }

    @Override
    public String toString() {
        // Lists the fields in constructor order, e.g. TorrServerStats(downloadSpeedBps=0,
        // activePeers=0, connectedSeeders=0, loadedBytes=0, preloadedBytes=0).
        return "TorrServerStats(downloadSpeedBps=" + this.downloadSpeedBps + ", activePeers=" + this.activePeers + ", connectedSeeders=" + this.connectedSeeders + ", loadedBytes=" + this.loadedBytes + ", preloadedBytes=" + this.preloadedBytes + ")";
    }
}
