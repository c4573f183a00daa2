package app.lambda;

import app.function.LambdaBase;

/**
 * It declares no methods of its own and only marks a LambdaBase subtype.
 */
public interface LambdaMarkerU extends LambdaBase {
}
