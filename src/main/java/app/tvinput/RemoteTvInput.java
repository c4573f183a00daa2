/*
 * Holds one TV input as immutable data: an id, a display label, an optional custom label, a type
 * name and a passthrough flag. equals compares all five fields with null-tolerant checks, and
 * toString prints them all.
 */
package app.tvinput;

import app.compat.Logger;
import kotlin.jvm.internal.Intrinsics;

public final class RemoteTvInput {
    public final String customLabel;
    public final String id;
    public final boolean isPassthrough;
    public final String label;
    public final String typeName;

    public RemoteTvInput(String id, String label, String customLabel, String typeName, boolean isPassthrough) {
        this.id = id;
        this.label = label;
        this.customLabel = customLabel;
        this.typeName = typeName;
        this.isPassthrough = isPassthrough;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RemoteTvInput)) {
            return false;
        }
        RemoteTvInput remoteTvInput = (RemoteTvInput) other;
        return Intrinsics.areEqual(this.id, remoteTvInput.id) && Intrinsics.areEqual(this.label, remoteTvInput.label) && Intrinsics.areEqual(this.customLabel, remoteTvInput.customLabel) && Intrinsics.areEqual(this.typeName, remoteTvInput.typeName) && this.isPassthrough == remoteTvInput.isPassthrough;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Fields are folded in the order id, label, customLabel, typeName, isPassthrough, with
        // multiplier 31. These are the same five fields that equals compares, so equal inputs hash
        // alike. id is dereferenced directly and must not be null.
        int idHash = this.id.hashCode() * 31;
        int labelHash = Logger.combineHash(this.label, idHash, 31);
        String custom = this.customLabel;
        // A null customLabel adds 0 before the multiply.
        int customHash = (labelHash + (custom == null ? 0 : custom.hashCode())) * 31;
        return Boolean.hashCode(this.isPassthrough) + Logger.combineHash(this.typeName, customHash, 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "RemoteTvInput(id=" + this.id + ", label=" + this.label + ", customLabel=" + this.customLabel + ", typeName=" + this.typeName + ", isPassthrough=" + this.isPassthrough + ")";
    }
}
