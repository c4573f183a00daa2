/*
 * Immutable value describing the current headphone state: its type, the device name and whether it
 * is connected. Equality, hash code and text form cover all three fields.
 */
package app.audio;

import app.compat.Logger;
import kotlin.jvm.internal.Intrinsics;

public final class HeadphoneState {
    public final String deviceName;
    public final boolean isConnected;
    public final HeadphoneType type;

    /**
     * deviceName must be non-null. type is not checked here, but hashCode calls type.hashCode()
     * and so needs a non-null type.
     */
    public HeadphoneState(HeadphoneType headphoneType, String str, boolean z) {
        Intrinsics.checkNotNullParameter(str, "deviceName");
        this.type = headphoneType;
        this.deviceName = str;
        this.isConnected = z;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HeadphoneState)) {
            return false;
        }
        HeadphoneState headphoneState = (HeadphoneState) obj;
        return this.type == headphoneState.type && Intrinsics.areEqual(this.deviceName, headphoneState.deviceName) && this.isConnected == headphoneState.isConnected;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.isConnected) + Logger.combineHash(this.deviceName, this.type.hashCode() * 31, 31);
    }

    @Override
    public final String toString() {
        return "HeadphoneState(type=" + this.type + ", deviceName=" + this.deviceName + ", isConnected=" + this.isConnected + ")";
    }
}
