/*
 * Receives NsdManager discovery callbacks for a TvDiscoverer, setting the owner's discovering flag
 * as discovery starts, stops or fails, and logging each event under the owner's tag. Found
 * services of the matching type are deduplicated by name and queued on the owner under its lock,
 * and then the owner resolves the next pending entry with the callback given here. The stop
 * callback runs only on a normal stop, never on either failure path.
 */
package app.tv.remote;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ActiveDiscoveryListener implements NsdManager.DiscoveryListener {
   public final NsdManager $nsdManager;
   public final Function1 $onServiceFound;
   /**
    * May be null, so it is checked before it is invoked.
    */
   public final Function0 $onStopped;
   public final TvDiscoverer owner;

   public ActiveDiscoveryListener(TvDiscoverer discoverer, Function1 onServiceFound, Function0 onStopped, NsdManager nsdManager) {
      this.owner = discoverer;
      this.$onServiceFound = onServiceFound;
      this.$onStopped = onStopped;
      this.$nsdManager = nsdManager;
   }

   @Override
   public final void onDiscoveryStarted(String regType) {
      Intrinsics.checkNotNullParameter(regType, "regType");
      this.owner.discovering = true;
      Log.d(this.owner.tag, "Service discovery started");
   }

   @Override
   public final void onDiscoveryStopped(String serviceType) {
      Intrinsics.checkNotNullParameter(serviceType, "serviceType");
      this.owner.discovering = false;
      Log.d(this.owner.tag, "Discovery stopped: " + serviceType);
      Function0 onStopped = this.$onStopped;
      if (onStopped != null) {
         onStopped.invoke();
      }
   }

   @Override
   public final void onServiceFound(NsdServiceInfo service) {
      Intrinsics.checkNotNullParameter(service, "service");
      Log.d(this.owner.tag, "Service discovery found: " + service.getServiceName());
      String serviceType = service.getServiceType();
      Intrinsics.checkNotNullExpressionValue(serviceType, "getServiceType(...)");
      // The test is a case-sensitive substring match (ignoreCase is false); services of any other
      // type are logged above and then dropped.
      if (StringsKt.contains(serviceType, "selmelin-remote", false)) {
         TvDiscoverer discoverer = this.owner;
         String serviceName = service.getServiceName();
         // A service without a name is skipped entirely: it is not queued and does not trigger
         // resolveNext.
         if (serviceName != null) {
            // each service name is queued only once, then the next pending one is resolved
            synchronized (discoverer.lock) {
               if (discoverer.foundServices.add(serviceName)) {
                  discoverer.pendingServices.addLast(service);
               }
               // This runs even when the name was already seen, so a repeated announcement still
               // advances the queue without adding a second entry.
               discoverer.resolveNext(this.$onServiceFound);
            }
         }
      }
   }

   @Override
   public final void onServiceLost(NsdServiceInfo service) {
      Intrinsics.checkNotNullParameter(service, "service");
      Log.d(this.owner.tag, "Service lost: " + service.getServiceName());
   }

   @Override
   public final void onStartDiscoveryFailed(String serviceType, int errorCode) {
      Intrinsics.checkNotNullParameter(serviceType, "serviceType");
      Log.e(this.owner.tag, "Discovery start failed: Error code: " + errorCode);
      this.owner.discovering = false;
      try {
         // NsdManager throws IllegalArgumentException for a listener it does not hold, so that
         // case is only logged.
         this.$nsdManager.stopServiceDiscovery(this);
      } catch (IllegalArgumentException e) {
         Log.d(this.owner.tag, "Discovery listener already unregistered", e);
      }
   }

   @Override
   public final void onStopDiscoveryFailed(String serviceType, int errorCode) {
      Intrinsics.checkNotNullParameter(serviceType, "serviceType");
      Log.e(this.owner.tag, "Discovery stop failed: Error code: " + errorCode);
      // The flag is cleared even though the stop failed.
      this.owner.discovering = false;
   }
}
