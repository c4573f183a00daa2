/*
 * Returns the Random held in its randomHolder, cast from whatever randomHolder.get() returns.
 */
package app.random;

import java.util.Random;

public final class RandomSource extends PlatformRandom {
    public final RandomThreadLocal randomHolder = new RandomThreadLocal();

    @Override
    public final Random getRandom() {
        Object obj = randomHolder.get();
        return (Random) obj;
    }
}
