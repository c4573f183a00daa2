/*
 * Declares a Kotlin Function subtype whose invoke takes no arguments.
 */
package app.lambda;
import kotlin.Function;


public interface NullaryLambda extends Function {
    Object invoke();
}
