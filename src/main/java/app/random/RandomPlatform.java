/*
 * Picks once, at class load, which random source the app uses, based on the reported SDK level.
 */
package app.random;

import app.fallback.ThreadLocalRandomProvider;
import app.sdk.VersionInfo;

// Detect SDK and create appropriate accessor
public abstract class RandomPlatform {
    public static final RandomUtils randomUtils = new RandomUtils();
    public static final PlatformRandom platform;

    static {
        Integer sdkInt = VersionInfo.sdkInt;
        // SDK 33 selects RandomSource; 34 or higher, or a null level, selects
        // ThreadLocalRandomProvider.
        platform = sdkInt != null && sdkInt.intValue() < 34
                ? new RandomSource()
                : new ThreadLocalRandomProvider();
    }
}
