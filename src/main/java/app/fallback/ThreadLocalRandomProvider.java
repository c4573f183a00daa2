package app.fallback;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import app.random.RandomProvider;

public final class ThreadLocalRandomProvider extends RandomProvider {
    @Override
    public final Random random() {
        // The generator belongs to the calling thread, so the returned instance should not be
        // handed to other threads.
        ThreadLocalRandom current = ThreadLocalRandom.current();
        return current;
    }
}
