package coroutine;

import app.lambda.BinaryLambda;

/**
 * Contexts combine through plus, shrink through minusKey, and are traversed with fold.
 */
public interface CoroutineContext {
    Object fold(Object initial, BinaryLambda operation);

    Element get(Key key);

    CoroutineContext minusKey(Key key);

    CoroutineContext plus(CoroutineContext context);
}
