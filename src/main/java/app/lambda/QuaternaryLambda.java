/*
 * Declares a Kotlin Function subtype whose invoke takes four Object arguments.
 */
package app.lambda;
import kotlin.Function;


public interface QuaternaryLambda extends Function {
    Object invoke(Object first, Object second, Object third, Object fourth);
}
