package app.ui;

import android.app.NotificationManager;

import java.util.HashSet;

import app.belverix.AppContext;

public final class NotificationService {
    // Instance fields
    public final NotificationManager notificationManager;

    static {
        // The created set is not kept anywhere.
        new HashSet<>();
    }

    public NotificationService(AppContext appContext) {
        // The cast lets null through, so a missing service leaves the field null instead of
        // throwing.
        this.notificationManager = (NotificationManager) appContext.getSystemService("notification");
    }
}
