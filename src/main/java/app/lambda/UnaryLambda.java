/*
 * Declares a Kotlin Function subtype whose invoke takes one Object argument.
 */
package app.lambda;
import kotlin.Function;


public interface UnaryLambda extends Function {
    Object invoke(Object argument);
}
