/*
 * Context with no elements, shared as one serializable INSTANCE. Lookups return null, fold returns
 * the initial value untouched and removing a key returns this. Adding a context returns that
 * context, so this acts as the identity for plus.
 */
package coroutine;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
   public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

   @Override
   public final int hashCode() {
      // Constant hash, since every instance is equally empty.
      return 0;
   }

   @Override
   public final String toString() {
      return "EmptyCoroutineContext";
   }

   @Override
   public final Element get(Key key) {
      Intrinsics.checkNotNullParameter(key, "key");
      return null;
   }

   @Override
   public final Object fold(Object initial, Function2 operation) {
      Intrinsics.checkNotNullParameter(operation, "operation");
      return initial;
   }

   @Override
   public final CoroutineContext plus(CoroutineContext context) {
      Intrinsics.checkNotNullParameter(context, "context");
      return context;
   }

   @Override
   public final CoroutineContext minusKey(Key key) {
      Intrinsics.checkNotNullParameter(key, "key");
      return this;
   }
}
