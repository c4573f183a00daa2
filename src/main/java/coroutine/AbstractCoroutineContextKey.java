/*
 * Key for a context element that can also be found through a base key. The constructor records the
 * root of the base-key chain, and the checks below use that root and the supplied safeCast
 * function.
 */
package coroutine;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public abstract class AbstractCoroutineContextKey implements Key {
    private final Function1 safeCast;
    private final Key topmostKey;

    public AbstractCoroutineContextKey(Key baseKey, Function1 safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = safeCast;
        // Chains collapse to their root: if the base key is itself such a key, its root is reused,
        // so keys at every depth share one topmostKey.
        this.topmostKey = baseKey instanceof AbstractCoroutineContextKey ? ((AbstractCoroutineContextKey) baseKey).topmostKey : baseKey;
    }

    public final boolean isSubKey$kotlin_stdlib(Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Matches either this exact key or the shared root key.
        return key == this || this.topmostKey == key;
    }

    public final Element tryCast$kotlin_stdlib(Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return (Element) this.safeCast.invoke(element);
    }
}
