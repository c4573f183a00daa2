/*
 * Sets whether a notification shows its timestamp and returns the builder for chaining.
 */
package app.ui;

import android.app.Notification;

public abstract class NotificationShowWhenHelper {
    public static Notification.Builder setShowWhenCompat(Notification.Builder builder, boolean show) {
        return builder.setShowWhen(show);
    }
}
