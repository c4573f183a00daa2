/*
 * Supplies the calling thread's ThreadLocalRandom as the backing java.util.Random, so each thread
 * draws from its own generator.
 */
package app.fallback;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.random.AbstractPlatformRandom;

public final class ThreadLocalRandomProvider extends AbstractPlatformRandom {
    @Override
    public final Random getImpl() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        return current;
    }
}
