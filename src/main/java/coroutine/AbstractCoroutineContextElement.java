/*
 * Base class for a coroutine context element that is also its own one-element context, identified
 * by the key passed in. fold applies the operation once to this element, and plus merges another
 * context into this one.
 */
package coroutine;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;

public abstract class AbstractCoroutineContextElement implements Element {
    private final Key key;

    @Override
    public Key getKey() {
        return this.key;
    }

    public AbstractCoroutineContextElement(Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
    }

    @Override
    public <R> R fold(R initial, Function2 operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        // With a single element, folding is one call of the operation with the initial value and
        // this element.
        return (R) operation.invoke(initial, this);
    }

    @Override
    public <E extends Element> E get(Key key) {
        return (E) Intrinsics.getPolymorphicElement(this, key);
    }

    @Override
    public CoroutineContext minusKey(Key key) {
        return Intrinsics.minusPolymorphicKey(this, key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Adding the empty context returns this unchanged; otherwise the other context is folded
        // starting from this element, with CombineContexts joining each step.
        return context == EmptyCoroutineContext.INSTANCE ? this : (CoroutineContext) context.fold(this, CombineContexts.INSTANCE);
    }
}
