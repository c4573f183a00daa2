package app.lambda;

import app.function.LambdaBase;

/**
 * This function takes one untyped argument and returns an untyped Object result.
 */
public interface UnaryLambda extends LambdaBase {
    Object invoke(Object argument);
}
