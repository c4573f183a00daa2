package app.tv.remote;

import app.compat.Logger;
import kotlin.jvm.internal.Intrinsics;

/** A TV device found during discovery. */
public final class DiscoveredTvDevice {

    /** Device name. */
    public final String name;

    /** IP address of the TV. */
    public final String ip;

    /** Whether the TV is ready for ADB. */
    public final boolean isAdbReady;

    /** Whether the TV is a Cast TV. */
    public final boolean isCastTv;

    public DiscoveredTvDevice(String name, String ip, boolean isAdbReady, boolean isCastTv) {
        this.name = name;
        this.ip = ip;
        this.isAdbReady = isAdbReady;
        this.isCastTv = isCastTv;
    }

    /**
     * Copy with defaults: each set bit of {@code mask} (1 name, 4 isAdbReady, 8 isCastTv)
     * keeps the value of {@code instance}. The ip is always taken from {@code instance}.
     */
    public static DiscoveredTvDevice copy(DiscoveredTvDevice instance, String name, boolean isAdbReady,
            boolean isCastTv, int mask) {
        if ((mask & 1) != 0) {
            name = instance.name;
        }

        if ((mask & 4) != 0) {
            isAdbReady = instance.isAdbReady;
        }

        if ((mask & 8) != 0) {
            isCastTv = instance.isCastTv;
        }

        // Mask value 2 is never tested, so ip cannot be overridden; e.g. mask 9 keeps name and
        // isCastTv and takes isAdbReady from the argument.
        return new DiscoveredTvDevice(name, instance.ip, isAdbReady, isCastTv);
    }

    @Override
    public final String toString() {
        String sb = "DiscoveredTvDevice(" + "name=" +
                this.name + ", " + "ip=" + this.ip + ", " + "isAdbReady=" + this.isAdbReady + ", " + "isCastTv=" +
                this.isCastTv + ")";
        return sb;
    }

    @Override
    public final int hashCode() {
        // Covers the same four fields as equals; name is dereferenced and must be non-null.
        int hash = this.name.hashCode() * 31;
        hash = Logger.hashString(this.ip, hash, 31);
        hash = Logger.hashBoolean(this.isAdbReady, hash, 31);
        return Boolean.hashCode(this.isCastTv) + hash;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof DiscoveredTvDevice) {
                DiscoveredTvDevice device = (DiscoveredTvDevice) other;
                // All four fields must match; the && chain stops at the first difference.
                if (Intrinsics.areEqual(this.name, device.name) && Intrinsics.areEqual(this.ip, device.ip) &&
                        this.isAdbReady == device.isAdbReady) {
                    return this.isCastTv == device.isCastTv;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
