package sensor.airmouse;

import app.util.MathUtils;
import kotlin.Pair;

/**
 * Pure-computation core of the air-mouse: converts a tilt/rotation delta into an integer cursor
 * movement with gain, an exponential smoothing filter, and a sub-pixel accumulator so slow movements
 * are never rounded away.
 */
public final class CursorMotion {

    // Remaining fractional cursor movement carried between updates.
    public float remainderX = 0f;
    public float remainderY = 0f;

    // Threshold below which input is treated as sensor drift.
    public final float noiseThreshold = 0.045f;

    // Confidence gain multiplier.
    public float confidenceGain = 1.0f;

    // Base sensitivity factor.
    public final float baseSensitivity = 18.0f;

    // Settling state for velocity smoothing.
    public float smoothVelocityX = 0f;
    public float smoothVelocityY = 0f;

    /**
     * Convert a tilt/rotation delta (x, y) into an integer cursor movement using:
     *  - Noise rejection to discard sensor drift.
     *  - Gain scaling and tunable sensitivity.
     *  - Exponential smoothing filtering for buttery motion.
     *  - Fractional sub-pixel remainder carrying through the accumulator.
     */
    public final Pair<Integer, Integer> toCursorDelta(float dx, float dy) {
        float magnitude = (float) Math.hypot(dx, dy);
        // NaN fails every comparison, so it needs its own test. Below the threshold nothing moves,
        // and the carried remainders are halved so leftover sub-pixel motion fades instead of
        // jumping out on the next real movement.
        if (magnitude < noiseThreshold || Float.isNaN(magnitude)) {
            remainderX *= 0.5f;
            remainderY *= 0.5f;
            return new Pair<>(0, 0);
        }

        // Shortens the vector by the threshold but keeps its direction, so output starts from zero
        // at the threshold. Example: magnitude 0.5 gives factor (0.5 - 0.045) / 0.5 = 0.91.
        float denominatorInverse = (magnitude - noiseThreshold) / magnitude;
        float scaledX = dx * denominatorInverse;
        float scaledY = dy * denominatorInverse;

        // Apply a slight non-linear gain acceleration based on swing speed
        float accelScale = 1.0f;
        if (magnitude > 1.2f) {
            float gainFactor = MathUtils.scaleCurve(magnitude, 1.2f, 0.45f, 1.0f);
            // Acceleration is capped at 2.8 times.
            accelScale = gainFactor > 2.8f ? 2.8f : gainFactor;
        }

        // Base sensitivity factor scale
        float goalX = scaledX * baseSensitivity * confidenceGain * accelScale;
        float goalY = scaledY * baseSensitivity * confidenceGain * accelScale;

        // Exponential Moving Average (EMA) smoothing filter
        smoothVelocityX = (goalX * 0.85f) + (smoothVelocityX * (1.0f - 0.85f));
        smoothVelocityY = (goalY * 0.85f) + (smoothVelocityY * (1.0f - 0.85f));

        float movementX = remainderX + smoothVelocityX;
        float movementY = remainderY + smoothVelocityY;

        // The int cast truncates toward zero, so the remainder keeps the sign of the movement. For
        // example, 2.7 gives 2 with 0.7 carried, and -2.7 gives -2 with -0.7 carried.
        int outX = (int) movementX;
        int outY = (int) movementY;

        // Carry fractional remainders to keep slow movements fluid
        remainderX = movementX - outX;
        remainderY = movementY - outY;

        return new Pair<>(outX, outY);
    }
}
