package app.compat;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Small static helpers the app shares: failure results, hash-combining steps for value classes,
 * string building, logging under a given tag, and toasts. The int argument of the toast helpers is
 * the Toast duration (0 = Toast.LENGTH_SHORT, 1 = Toast.LENGTH_LONG).
 */
public final class Logger {

    // ---- Results ----

    /** Returns the raw failure value (kotlin.Result.Failure) holding an Exception with the given message. */
    public static Object failure(String message) {
        return kotlin.ResultKt.createFailure(new Exception(message));
    }

    /** Returns a failed kotlin.Result holding an Exception with the given message. */
    @SuppressWarnings("unchecked")
    public static <T> kotlin.Result<T> fail(String message) {
        return (kotlin.Result<T>) app.compat.Results.box(kotlin.ResultKt.createFailure(new Exception(message)));
    }

    // ---- Hash combining: (acc + hash(value)) * multiplier ----

    /** Hash step for a non-null String: (acc + value.hashCode()) * multiplier. */
    public static int combineHash(String value, int acc, int multiplier) {
        return (acc + value.hashCode()) * multiplier;
    }

    /** Hash step for a long: (acc + Long.hashCode(value)) * multiplier. */
    public static int combineHash(long value, int acc, int multiplier) {
        return (acc + Long.hashCode(value)) * multiplier;
    }

    /** Hash step for a non-null String: (acc + value.hashCode()) * multiplier. */
    public static int combine(String value, int acc, int multiplier) {
        return combineHash(value, acc, multiplier);
    }

    /** Hash step for an int: (acc + Integer.hashCode(value)) * multiplier. */
    public static int combineInt(int value, int acc, int multiplier) {
        return (acc + Integer.hashCode(value)) * multiplier;
    }

    /** Hash step for a boolean: (acc + Boolean.hashCode(value)) * multiplier. */
    public static int combineBoolean(boolean value, int acc, int multiplier) {
        return (acc + Boolean.hashCode(value)) * multiplier;
    }

    /** Hash step for a boolean: (acc + Boolean.hashCode(value)) * multiplier. */
    public static int combineHashBoolean(boolean value, int acc, int multiplier) {
        return combineBoolean(value, acc, multiplier);
    }

    /** Hash step for a non-null String: (acc + value.hashCode()) * multiplier. */
    public static int hashCombine(String value, int acc, int multiplier) {
        return combineHash(value, acc, multiplier);
    }

    /** Hash step for a long: (acc + Long.hashCode(value)) * multiplier. */
    public static int hashCombineLong(long value, int acc, int multiplier) {
        return combineHash(value, acc, multiplier);
    }

    /** Hash step for a non-null String: (acc + value.hashCode()) * multiplier. */
    public static int hashString(String value, int acc, int multiplier) {
        return combineHash(value, acc, multiplier);
    }

    /** Hash step for a boolean: (acc + Boolean.hashCode(value)) * multiplier. */
    public static int hashBoolean(boolean value, int acc, int multiplier) {
        return combineBoolean(value, acc, multiplier);
    }

    /** Hash step for an int: (acc + Integer.hashCode(value)) * multiplier. */
    public static int hashInt(int value, int acc, int multiplier) {
        return combineInt(value, acc, multiplier);
    }

    // ---- Numbers ----

    /** One-pole smoothing step: (input - previous) * factor + base. */
    public static float smooth(float input, float previous, float factor, float base) {
        return (input - previous) * factor + base;
    }

    // ---- Strings (null shows as "null") ----

    /** Returns prefix + value. */
    public static String concat(String prefix, String value) {
        return prefix + value;
    }

    /** Returns prefix + value + suffix. */
    public static String concat(String prefix, int value, String suffix) {
        return prefix + value + suffix;
    }

    /** Returns first + second. */
    public static String join(String first, String second) {
        return concat(first, second);
    }

    /** Returns prefix + value. */
    public static String buildMessage(String prefix, String value) {
        return concat(prefix, value);
    }

    /** Returns prefix + number. */
    public static String format(String prefix, int number) {
        return prefix + number;
    }

    /** Returns the five parts joined in order. */
    public static String formatMessage(String a, String b, String c, String d, String e) {
        return a + b + c + d + e;
    }

    /** Appends value then suffix to the builder and returns its text. */
    public static String joinParts(StringBuilder sb, String value, String suffix) {
        return appendAndBuild(sb, value, suffix);
    }

    /** Appends value then suffix to the builder and returns its text. */
    public static String appendField(StringBuilder sb, String value, String suffix) {
        return appendAndBuild(sb, value, suffix);
    }

    /** Appends value then suffix to the builder and returns its text. */
    public static String appendTail(StringBuilder sb, String value, String suffix) {
        return appendAndBuild(sb, value, suffix);
    }

    /** Appends value then suffix to the builder and returns its text. */
    public static String appendAndBuild(StringBuilder sb, String value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    /** Appends the possibly-null value then suffix to the builder and returns its text. */
    public static String appendOptional(StringBuilder sb, String value, String suffix) {
        return appendAndBuild(sb, value, suffix);
    }

    // ---- Logging under a given tag ----

    /** Logs prefix + message as a warning under tag. */
    public static void warn(String prefix, String message, String tag) {
        Log.w(tag, prefix + message);
    }

    /** Logs prefix + message as a warning under tag. */
    public static void w(String prefix, String message, String tag) {
        warn(prefix, message, tag);
    }

    /** Logs prefix + message as a warning under tag. */
    public static void logWarning(String prefix, String message, String tag) {
        warn(prefix, message, tag);
    }

    /** Logs prefix + message as an error under tag. */
    public static void logError(String prefix, String message, String tag) {
        Log.e(tag, prefix + message);
    }

    /** Logs the value's text at debug level under the tag "Logger". */
    public static void log(Object value) {
        Log.d("Logger", String.valueOf(value));
    }

    // ---- Toasts (duration 0 = short, 1 = long) ----

    /** Shows prefix + message in a Toast of the given duration. */
    public static void showMessage(String prefix, String message, Context context, int duration) {
        Toast.makeText(context, prefix + message, duration).show();
    }

    /** Shows prefix + message in a Toast of the given duration. */
    public static void toast(String prefix, String message, Context context, int duration) {
        showMessage(prefix, message, context, duration);
    }

    /** Shows prefix + value in a Toast of the given duration. */
    public static void show(String prefix, Object value, Context context, int duration) {
        Toast.makeText(context, prefix + value, duration).show();
    }

    /** Logs prefix + message as a warning under the context's class name and shows it in a Toast. */
    public static void report(String prefix, String message, Context context, int duration) {
        Log.w(context.getClass().getSimpleName(), prefix + message);
        showMessage(prefix, message, context, duration);
    }

    /** Logs prefix + message as a warning under the context's class name and shows it in a Toast. */
    public static void log(String prefix, String message, Context context, int duration) {
        report(prefix, message, context, duration);
    }

    /** Logs prefix + message verbosely under the context's class name and shows it in a Toast. */
    public static void v(String prefix, String message, Context context, int duration) {
        Log.v(context.getClass().getSimpleName(), prefix + message);
        showMessage(prefix, message, context, duration);
    }

    /** Logs prefix + message as an error under the context's class name and shows it in a Toast. */
    public static void error(String prefix, String message, Context context, int duration) {
        Log.e(context.getClass().getSimpleName(), prefix + message);
        showMessage(prefix, message, context, duration);
    }
}
