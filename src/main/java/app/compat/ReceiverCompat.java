/*
 * Forwards broadcast-receiver registration and foreground-service start to a Context, adjusting
 * the receiver flags and permission before registering.
 */
package app.compat;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

public abstract class ReceiverCompat {

    public static Intent registerReceiver(android.content.Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter,
            String permission, Handler handler, int flags) {
        // Flag 4 with no permission given: register with the permission from ImeHolder instead of passing flags
        if ((flags & 4) != 0 && permission == null) {
            return context.registerReceiver(broadcastReceiver, intentFilter, ImeHolder.broadcastPermission(context), handler);
        }
        // Otherwise the caller's permission is kept and only the lowest flag bit is passed on:
        // flags 5 with a permission registers with 1, and flags 6 with a permission registers with
        // 0.
        return context.registerReceiver(broadcastReceiver, intentFilter, permission, handler, flags & 1);
    }

    public static ComponentName startForegroundService(android.content.Context context, Intent intent) {
        return context.startForegroundService(intent);
    }
}
