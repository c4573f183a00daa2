package app.tv.remote;

/**
 * Resume state for fetchStatus. On a non-suspending return, the result is wrapped in k1.e_2
 * instead of being passed through.
 */
public final class RemoteCallStateFetchStatus extends r1.c_2 {
   public final RemoteTvClient owner;
   public int label;
   public Object result;

   public RemoteCallStateFetchStatus(RemoteTvClient client, p1.e_2 completion) {
      super(completion);
      this.owner = client;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // the sign bit tells the suspend method that it is being resumed
      this.label |= Integer.MIN_VALUE;
      result = this.owner.fetchStatus(this);
      // Only COROUTINE_SUSPENDED passes through unwrapped, so the caller can tell suspension apart
      // from a finished result.
      return result == q1.a_2.COROUTINE_SUSPENDED ? result : new k1.e_2(result);
   }
}
