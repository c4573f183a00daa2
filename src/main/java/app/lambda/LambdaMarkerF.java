package app.lambda;
import kotlin.Function;


/**
 * It declares no methods of its own and only marks a Function subtype.
 */
public interface LambdaMarkerF extends Function {
}
