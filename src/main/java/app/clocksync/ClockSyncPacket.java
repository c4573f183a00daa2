/*
 * Immutable record of four timestamps, two named for the Android side (t0, t3) and two for the Obs
 * side (t1, t2). Equality compares all four fields, and hashCode folds them in the same order with
 * multiplier 31, so equal packets hash alike.
 */
package app.clocksync;

import app.compat.Logger;

public final class ClockSyncPacket {
    public final long t0Android;
    public final long t1Obs;
    public final long t2Obs;
    public final long t3Android;

    public ClockSyncPacket(long t0Android, long t1Obs, long t2Obs, long t3Android) {
        this.t0Android = t0Android;
        this.t1Obs = t1Obs;
        this.t2Obs = t2Obs;
        this.t3Android = t3Android;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ClockSyncPacket)) {
            return false;
        }
        ClockSyncPacket packet = (ClockSyncPacket) other;
        if (this.t0Android != packet.t0Android) {
            return false;
        }
        if (this.t1Obs != packet.t1Obs) {
            return false;
        }
        if (this.t2Obs != packet.t2Obs) {
            return false;
        }
        return this.t3Android == packet.t3Android;
    }

    @Override
    public final int hashCode() {
        // t0's hash is multiplied by 31 up front, t1 and t2 are mixed in through
        // Logger.combineHash, and t3's hash is added last with no further multiply.
        int result = Long.hashCode(this.t0Android) * 31;
        int withT1 = Logger.combineHash(this.t1Obs, result, 31);
        int withT2 = Logger.combineHash(this.t2Obs, withT1, 31);
        return Long.hashCode(this.t3Android) + withT2;
    }

    @Override
    public final String toString() {
        return "ClockSyncPacket(t0=" + this.t0Android + ", t1=" + this.t1Obs + ", t2=" + this.t2Obs + ", t3=" + this.t3Android + ")";
    }
}
