package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Result;
import app.compat.Results;

/**
 * Resume state for installPlugin. It re-enters the ten-argument installPlugin with itself as the
 * final continuation argument.
 */
public final class RemoteCallStateInstallPlugin extends ContinuationImpl {
   public final TvApiClient owner;
   public int label;
   public Object result;

   public RemoteCallStateInstallPlugin(TvApiClient client, Continuation completion) {
      super(completion);
      this.owner = client;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // the sign bit tells the suspend method that it is being resumed
      this.label |= Integer.MIN_VALUE;
      result = this.owner.playNativeStream(null, null, null, null, null, 0, 0L, null, null, this);
      // COROUTINE_SUSPENDED is returned as is; any other value comes back wrapped in Result.
      return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Results.box(result);
   }
}
