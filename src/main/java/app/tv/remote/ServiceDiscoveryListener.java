/*
 * NsdManager discovery callbacks for a TvNetworkScanner. The start, stop and both failure
 * callbacks keep owner.discovering in step. Each found service whose type contains "googlecast" or
 * "androidtvremote" is handed to the owner's NsdManager for resolving, with a
 * ServiceResolveListener that carries the callback. Other service types and lost services are
 * ignored, and resolve errors are only logged under the owner's log tag.
 */
package app.tv.remote;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;
import app.compat.Logger;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ServiceDiscoveryListener implements NsdManager.DiscoveryListener {

    public final TvNetworkScanner owner;
    public final Function1 callback;

    public ServiceDiscoveryListener(TvNetworkScanner owner, Function1 callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onDiscoveryStarted(String regType) {
        Intrinsics.checkNotNullParameter(regType, "regType");
        owner.discovering = true;
    }

    @Override
    public final void onDiscoveryStopped(String serviceType) {
        Intrinsics.checkNotNullParameter(serviceType, "serviceType");
        owner.discovering = false;
    }

    @Override
    public final void onServiceFound(NsdServiceInfo service) {

        Intrinsics.checkNotNullParameter(service, "service");

        String serviceType = service.getServiceType();
        Intrinsics.checkNotNullExpressionValue(serviceType, "getServiceType(...)");

        // The match is a case-sensitive substring test. "_googlecast._tcp." passes, while
        // "_http._tcp." falls through to the second check and returns.
        boolean isGoogleCast = StringsKt.contains(serviceType, "googlecast", false);

        if (!isGoogleCast) {
            String secondServiceType = service.getServiceType();
            Intrinsics.checkNotNullExpressionValue(secondServiceType, "getServiceType(...)");

            if (!StringsKt.contains(secondServiceType, "androidtvremote", false)) {
                return;
            }
        }


        Function1 consumer = this.callback;
        TvNetworkScanner owner = this.owner;
        NsdManager nsdManager = owner.nsdManager;
        // If the owner has no NsdManager, a matching service is dropped without any log.
        if (nsdManager != null) {
            try {
                ServiceResolveListener resolveListener = new ServiceResolveListener(
                        owner,
                        1,
                        consumer
                );

                nsdManager.resolveService(service, resolveListener);
            } catch (Exception e) {

                // The failure is logged as a warning and swallowed, so one failed resolve does not
                // escape this callback.
                String message = Logger.buildMessage(
                        "Error resolving NSD service: ",
                        e.getMessage()
                );

                Log.w(owner.logTag, message);
            }
        }
    }

    @Override
    public final void onServiceLost(NsdServiceInfo service) {
        Intrinsics.checkNotNullParameter(service, "service");
    }

    /**
     * Both failure callbacks also clear the flag, so the owner is not left marked as discovering
     * after a start or stop that failed.
     */
    @Override
    public final void onStartDiscoveryFailed(String serviceType, int errorCode) {
        Intrinsics.checkNotNullParameter(serviceType, "serviceType");
        owner.discovering = false;
    }

    @Override
    public final void onStopDiscoveryFailed(String serviceType, int errorCode) {
        Intrinsics.checkNotNullParameter(serviceType, "serviceType");
        owner.discovering = false;
    }

}
