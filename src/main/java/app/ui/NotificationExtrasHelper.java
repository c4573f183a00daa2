/*
 * Copies a Bundle of extras into a Notification.Builder and returns the builder for chaining.
 */
package app.ui;

import android.app.Notification;
import android.os.Bundle;

public abstract class NotificationExtrasHelper {
    public static Notification.Builder setExtrasCompat(Notification.Builder builder, Bundle extras) {
        return builder.setExtras(extras);
    }
}
