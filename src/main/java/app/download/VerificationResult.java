/*
 * Immutable verification outcome holding a validity flag, a sha256 string and an optional error
 * message, compared and hashed by value.
 */
package app.download;

import app.compat.Logger;
import kotlin.jvm.internal.Intrinsics;


public final class VerificationResult {

    public final boolean isValid;

    public final String sha256;

    public final String errorMessage;

    /**
     * Argument order differs from field order: sha256 comes first, then errorMessage, then
     * isValid; only sha256 must be non-null.
     */
    public VerificationResult(String sha256, String errorMessage, boolean isValid) {
        Intrinsics.checkNotNullParameter(sha256, "sha256");
        this.isValid = isValid;
        this.sha256 = sha256;
        this.errorMessage = errorMessage;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VerificationResult)) {
            return false;
        }
        VerificationResult verificationResult = (VerificationResult) obj;
        // The boolean is compared first as a cheap early exit before the string comparisons.
        if (this.isValid != verificationResult.isValid) {
            return false;
        }
        return Intrinsics.areEqual(this.sha256, verificationResult.sha256) && Intrinsics.areEqual(this.errorMessage, verificationResult.errorMessage);
    }

    @Override
    public final int hashCode() {
        int hash = Logger.hashCombine(this.sha256, Boolean.hashCode(this.isValid) * 31, 31);
        String message = this.errorMessage;
        // A null errorMessage contributes 0, consistent with equals, where two null messages
        // compare equal.
        return hash + (message == null ? 0 : message.hashCode());
    }

    @Override
    public final String toString() {
        return Logger.appendOptional(new StringBuilder("VerificationResult(isValid=").append(this.isValid).append(", sha256=")
                .append(this.sha256).append(", errorMessage="), this.errorMessage, ")");
    }
}
