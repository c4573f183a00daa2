package app.tv.remote;

/**
 * Resume state for sendKeyEvent. It re-enters sendKeyEvent with itself as the continuation each
 * time it is resumed.
 */
public final class RemoteCallStateSendKeyEvent extends r1.c_2 {
   public final RemoteTvClient owner;
   public int label;
   public Object result;

   public RemoteCallStateSendKeyEvent(RemoteTvClient client, p1.e_2 completion) {
      super(completion);
      this.owner = client;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // the sign bit tells the suspend method that it is being resumed
      this.label |= Integer.MIN_VALUE;
      result = this.owner.sendKeyEvent(0, null, this);
      // COROUTINE_SUSPENDED is returned as is; any other value comes back wrapped in k1.e_2.
      return result == q1.a_2.COROUTINE_SUSPENDED ? result : new k1.e_2(result);
   }
}
