/*
 * Declares a Kotlin Function subtype whose invoke takes two Object arguments.
 */
package app.lambda;
import kotlin.Function;


public interface BinaryLambda extends Function {
    Object invoke(Object first, Object second);
}
