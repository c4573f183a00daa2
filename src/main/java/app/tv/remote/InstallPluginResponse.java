/*
 * Immutable result of a plugin install request. It records whether the install succeeded, whether
 * a companion app must also be installed, and that companion's name. Equality, hashing and the
 * text form cover all three fields.
 */
package app.tv.remote;

import app.compat.Logger;
import kotlin.jvm.internal.Intrinsics;

/** Response data class for remote plugin installation */
public final class InstallPluginResponse {

    public final boolean success;
    public final boolean requiresCompanionInstall;
    public final String companionName;

    public InstallPluginResponse(boolean success, boolean requiresCompanionInstall, String companionName) {
        this.success = success;
        this.requiresCompanionInstall = requiresCompanionInstall;
        this.companionName = companionName;
    }

    @Override
    public final boolean equals(Object other) {
        boolean result;
        // The same instance returns true. Otherwise all three fields must match, with
        // companionName compared by Intrinsics.areEqual so two nulls are equal.
        if (this != other) {
            if (other instanceof InstallPluginResponse) {
                InstallPluginResponse response = (InstallPluginResponse)other;
                if (this.success == response.success && this.requiresCompanionInstall == response.requiresCompanionInstall &&
                        Intrinsics.areEqual(this.companionName, response.companionName)) {
                    return true;
                }
            }

            result = false;
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public final int hashCode() {
        // companionName is dereferenced directly, so it must be non-null here.
        // InstallPluginRequest fills it from optString with an empty-string fallback.
        int hash = Boolean.hashCode(this.success) * 31;
        hash = Logger.hashBoolean(this.requiresCompanionInstall, hash, 31);
        return this.companionName.hashCode() + hash;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("InstallPluginResponse(success=");
        sb.append(this.success).append(", requiresCompanionInstall=").append(this.requiresCompanionInstall)
                .append(", companionName=");
        return Logger.appendAndBuild(sb, this.companionName, ")");
    }
}
