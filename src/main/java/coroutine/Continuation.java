/*
 * Callback contract for resuming a suspended computation with a result.
 */
package coroutine;

public interface Continuation {
   CoroutineContext getContext();

   void resumeWith(Object result);
}
