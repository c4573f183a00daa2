package app.ui;

import android.app.NotificationManager;

import java.util.HashSet;

import android.content.Context;

public final class NotificationService {
    // Instance fields
    public final NotificationManager notificationManager;

    static {
        // The created set is not kept anywhere.
        new HashSet<>();
    }

    public NotificationService(Context appContext) {
        // The cast lets null through, so a missing service leaves the field null instead of
        // throwing.
        this.notificationManager = (NotificationManager) appContext.getSystemService("notification");
    }
}
