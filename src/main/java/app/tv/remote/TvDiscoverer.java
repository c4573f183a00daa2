/*
 * Discovers "_selmelin-remote._tcp." services through Android's NsdManager and resolves them one
 * at a time. Services wait in pendingServices. resolveNext takes the head, sets resolving and
 * posts a ResolveTimeoutTask 4000 ms later on the main-thread handler. abortResolve cancels that
 * task, clears resolving and moves on to the next queued service. lock guards the queue,
 * foundServices, resolving and the timeout; discovering and discoveryListener are read outside it.
 */
package app.tv.remote;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import app.timeout.ResolveTimeoutTask;

import java.util.LinkedHashSet;
import kotlin.collections.ArrayDeque;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class TvDiscoverer {

    public final String tag;
    public final NsdManager nsdManager;
    public final String serviceType;
    public final ArrayDeque pendingServices;
    public final LinkedHashSet foundServices;
    public final Object lock;
    public final Handler handler;

    /**
     * Listener of the current discovery. It is set before discoverServices and set back to null
     * only by stopDiscovery.
     */
    public ActiveDiscoveryListener discoveryListener;
    public boolean discovering;
    /**
     * True while a resolve is in flight. resolveNext starts no other resolve until this is
     * cleared.
     */
    public boolean resolving;
    public ResolveTimeoutTask resolveTimeout;

    public TvDiscoverer(Context context) {

        Intrinsics.checkNotNullParameter(context, "context");
        this.tag = "TvDiscovery";

        Object systemService = context.getSystemService("servicediscovery");

        // If the system service is missing or of another type, nsdManager stays null, and
        // startDiscovery and resolveNext then do nothing.
        this.nsdManager = systemService instanceof NsdManager ? (NsdManager) systemService : null;
        this.serviceType = "_selmelin-remote._tcp.";
        this.pendingServices = new ArrayDeque();
        this.foundServices = new LinkedHashSet();
        this.lock = new Object();
        Looper looper = Looper.getMainLooper();
        this.handler = new Handler(looper);
    }

    public final void abortResolve(Function1 callback) {

        // resolveNext takes this lock again inside. Java monitors are reentrant, so the nested
        // call does not block.
        synchronized (lock) {

            ResolveTimeoutTask runnable = resolveTimeout;
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
            resolveTimeout = null;
            resolving = false;
            resolveNext(callback);
        }
    }

    // Only one resolve runs at a time; further services wait in the queue.
    public final void resolveNext(Function1 callback) {

        NsdManager localNsdManager = nsdManager;
        if (localNsdManager == null) {
            return;
        }

        synchronized (lock) {
            if (resolving || pendingServices.isEmpty()) {
                return;
            }

            Object polled = pendingServices.removeFirst();
            NsdServiceInfo service = (NsdServiceInfo) polled;
            // resolving is set while the lock is held, so a later caller that enters the lock
            // returns at once.
            resolving = true;
            ResolveTimeoutTask timeoutRunnable = new ResolveTimeoutTask(this, service, callback, 3);

            resolveTimeout = timeoutRunnable;
            handler.postDelayed(timeoutRunnable, 4000L);

            ServiceResolveListener listener = new ServiceResolveListener(this, 0, callback);

            try {
                localNsdManager.resolveService(service, listener);
            } catch (Exception error) {
                Log.e(tag, "Error initiating service resolve: " + error.getMessage());
                // This runs while the lock is held and calls back into resolveNext for the next
                // entry. Each failure consumes one queued service, so the recursion ends once the
                // queue is empty.
                abortResolve(callback);
            }
        }
    }

    public final void startDiscovery(Function0 stoppedCallback, Function1 foundCallback) {

        // discovering is read without the lock, and this method never sets it to true.
        if (discovering) {
            return;
        }

        NsdManager localNsdManager = nsdManager;
        if (localNsdManager == null) {
            return;
        }

        synchronized (lock) {
            pendingServices.clear();
            foundServices.clear();
            resolving = false;
        }

        ActiveDiscoveryListener listener = new ActiveDiscoveryListener(
                this,
                foundCallback,
                stoppedCallback,
                localNsdManager
        );

        discoveryListener = listener;
        try {
            // Protocol 1 is NsdManager.PROTOCOL_DNS_SD.
            localNsdManager.discoverServices(serviceType, 1, listener);
        } catch (Exception error) {
            Log.e(tag, "Failed to start discovery: " + error.getMessage());
            discovering = false;
        }
    }

    public final void stopDiscovery() {

        if (!discovering || discoveryListener == null) {
            return;
        }

        synchronized (lock) {
            // The pending timeout is removed first, so it does not run after the state below has
            // been reset.
            ResolveTimeoutTask runnable = resolveTimeout;

            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }

            resolveTimeout = null;

            pendingServices.clear();

            foundServices.clear();

            resolving = false;
        }

        try {
            NsdManager localNsdManager = nsdManager;

            if (localNsdManager != null) {
                localNsdManager.stopServiceDiscovery(discoveryListener);
            }
        } catch (Exception error) {
            Log.w(tag, "Error stopping discovery: " + error.getMessage());
        } finally {
            // These are cleared in finally, so startDiscovery can run again even after a failed
            // stopServiceDiscovery.
            discoveryListener = null;
            discovering = false;
        }
    }
}
