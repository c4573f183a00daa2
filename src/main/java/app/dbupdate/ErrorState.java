/*
 * An update state carrying a failure message, compared and hashed by that message alone.
 */
package app.dbupdate;

import app.compat.Logger;
import kotlin.jvm.internal.Intrinsics;

public final class ErrorState extends UpdateState {

    public final String message;

    /**
     * A null message is rejected by the Kotlin parameter check before the field is set, which lets
     * hashCode call message.hashCode() without a guard.
     */
    public ErrorState(String lMessage) {
        Intrinsics.checkNotNullParameter(lMessage, "message");
        this.message = lMessage;
    }

    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ErrorState)) return false;
        ErrorState errorState = (ErrorState) o;
        if (!Intrinsics.areEqual(this.message, errorState.message)) return false;
        return true;
    }

    public final int hashCode() {
        return this.message.hashCode();
    }

    public final String toString() {
        return Logger.appendField(new StringBuilder("Error(message="), this.message, ")");
    }
}
