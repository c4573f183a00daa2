/*
 * Declares a Kotlin Function subtype whose invoke takes three Object arguments.
 */
package app.lambda;
import kotlin.Function;


public interface TernaryLambda extends Function {
    Object invoke(Object first, Object second, Object third);
}
