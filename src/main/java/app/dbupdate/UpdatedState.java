/*
 * An update state reporting a database version string and a model count, compared by both values.
 * hashCode is the version hash times 31 plus the count's hash: version hash h and count 5 give 31h
 * + 5.
 */
package app.dbupdate;

import kotlin.jvm.internal.Intrinsics;

public final class UpdatedState extends UpdateState {

    public final String version;

    public final int totalModels;

    public UpdatedState(String lVersion, int lTotalModels) {
        // A null version is rejected before either field is set.
        Intrinsics.checkNotNullParameter(lVersion, "version");
        this.version = lVersion;
        this.totalModels = lTotalModels;
    }

    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UpdatedState)) return false;
        UpdatedState updatedState = (UpdatedState) o;
        if (!Intrinsics.areEqual(this.version, updatedState.version)) return false;
        return !(this.totalModels != updatedState.totalModels);
    }

    public final int hashCode() {
        int result = this.version.hashCode();
        int totalModels = this.totalModels;
        return Integer.hashCode(totalModels) + (result * 31);
    }

    public final String toString() {
        return "Updated(version=" + this.version + ", totalModels=" + this.totalModels + ")";
    }
}
