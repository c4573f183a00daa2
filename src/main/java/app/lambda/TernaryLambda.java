package app.lambda;

import app.function.LambdaBase;

/**
 * This function takes three untyped arguments in order and returns an Object.
 */
public interface TernaryLambda extends LambdaBase {
    Object invoke(Object first, Object second, Object third);
}
