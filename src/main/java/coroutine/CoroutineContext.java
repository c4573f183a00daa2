/*
 * Key-indexed set of context elements that can be folded, looked up, reduced and combined.
 */
package coroutine;
import kotlin.jvm.functions.Function2;


public interface CoroutineContext {
    Object fold(Object initial, Function2 operation);

    Element get(Key key);

    CoroutineContext minusKey(Key key);

    CoroutineContext plus(CoroutineContext context);
}
