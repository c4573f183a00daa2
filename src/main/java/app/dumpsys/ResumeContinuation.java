/*
 * Continuation for MediaDumpParser.resolveUid. On resume it saves the incoming value, sets the
 * sign bit of label and re-enters resolveUid with this object, passing null for the other two
 * arguments.
 */
package app.dumpsys;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation extends ContinuationImpl {
   public MediaDumpParser holder;
   public Object result;
   public String key;
   public int label;
   public final MediaDumpParser owner;

   public ResumeContinuation(MediaDumpParser owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return MediaDumpParser.resolveUid(this.owner, (MediaDumpParser)null, (String)null, this);
   }
}
