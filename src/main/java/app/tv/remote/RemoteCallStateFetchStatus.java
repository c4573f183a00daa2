package app.tv.remote;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Result;
import app.compat.Results;

/**
 * Resume state for fetchStatus. On a non-suspending return, the result is wrapped in Result
 * instead of being passed through.
 */
public final class RemoteCallStateFetchStatus extends ContinuationImpl {
   public final TvApiClient owner;
   public int label;
   public Object result;

   public RemoteCallStateFetchStatus(TvApiClient client, Continuation completion) {
      super(completion);
      this.owner = client;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // the sign bit tells the suspend method that it is being resumed
      this.label |= Integer.MIN_VALUE;
      result = this.owner.loadServerInfo(this);
      // Only COROUTINE_SUSPENDED passes through unwrapped, so the caller can tell suspension apart
      // from a finished result.
      return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Results.box(result);
   }
}
