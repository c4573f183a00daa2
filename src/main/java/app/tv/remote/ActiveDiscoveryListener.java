package app.tv.remote;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

/**
 * NSD listener that keeps owner.discovering in step with each start, stop and failure, and feeds
 * matching services into the owner's resolve queue.
 */
public final class ActiveDiscoveryListener implements NsdManager.DiscoveryListener {
   public final NsdManager $nsdManager;
   public final y1.l_2 $onServiceFound;
   public final y1.a_2 $onStopped;
   public final TvDiscoverer owner;

   public ActiveDiscoveryListener(TvDiscoverer discoverer, y1.l_2 onServiceFound, y1.a_2 onStopped, NsdManager nsdManager) {
      this.owner = discoverer;
      this.$onServiceFound = onServiceFound;
      this.$onStopped = onStopped;
      this.$nsdManager = nsdManager;
   }

   @Override
   public final void onDiscoveryStarted(String regType) {
      w1.d_2.r(regType, "regType");
      this.owner.discovering = true;
      Log.d(this.owner.tag, "Service discovery started");
   }

   @Override
   public final void onDiscoveryStopped(String serviceType) {
      w1.d_2.r(serviceType, "serviceType");
      this.owner.discovering = false;
      Log.d(this.owner.tag, "Discovery stopped: " + serviceType);
      // onStopped is optional and runs only from this callback, never after a start or stop
      // failure.
      y1.a_2 onStopped = this.$onStopped;
      if (onStopped != null) {
         onStopped.invoke();
      }
   }

   @Override
   public final void onServiceFound(NsdServiceInfo service) {
      w1.d_2.r(service, "service");
      Log.d(this.owner.tag, "Service discovery found: " + service.getServiceName());
      String serviceType = service.getServiceType();
      w1.d_2.q(serviceType, "getServiceType(...)");
      // Services whose type fails this check are only logged, never queued.
      if (F1.n_2.S0(serviceType, "selmelin-remote", false)) {
         TvDiscoverer discoverer = this.owner;
         String serviceName = service.getServiceName();
         // A service without a name cannot be deduplicated, so it is dropped.
         if (serviceName != null) {
            // each service name is queued only once, then the next pending one is resolved
            synchronized (discoverer.lock) {
               if (discoverer.foundServiceNames.add(serviceName)) {
                  discoverer.pendingServices.c(service);
               }
               // This runs under the lock even for a duplicate name, so a found event can still
               // advance the pending queue.
               discoverer.resolveNextService(this.$onServiceFound);
            }
         }
      }
   }

   @Override
   public final void onServiceLost(NsdServiceInfo service) {
      w1.d_2.r(service, "service");
      Log.d(this.owner.tag, "Service lost: " + service.getServiceName());
   }

   @Override
   public final void onStartDiscoveryFailed(String serviceType, int errorCode) {
      w1.d_2.r(serviceType, "serviceType");
      Log.e(this.owner.tag, "Discovery start failed: Error code: " + errorCode);
      this.owner.discovering = false;
      // After a failed start, the listener still asks the manager to stop discovery for itself.
      this.$nsdManager.stopServiceDiscovery(this);
   }

   @Override
   public final void onStopDiscoveryFailed(String serviceType, int errorCode) {
      w1.d_2.r(serviceType, "serviceType");
      Log.e(this.owner.tag, "Discovery stop failed: Error code: " + errorCode);
      // The flag is cleared even though stopping failed.
      this.owner.discovering = false;
   }
}
