package app.util;

/** Small numeric helpers. */
public final class MathUtils {
    private MathUtils() {
    }

    /** Linear curve through (start, base) with the given slope: (value - start) * slope + base. */
    public static float scaleCurve(float value, float start, float slope, float base) {
        return (value - start) * slope + base;
    }
}
