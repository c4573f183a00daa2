/*
 * Singleton key with no members of its own, shared through INSTANCE.
 */
package coroutine;

public final class DefaultKey implements Key {
    public static final DefaultKey INSTANCE = new DefaultKey();
}
