package app.lambda;

import app.function.LambdaBase;

/**
 * This function takes two untyped arguments in order and returns an Object.
 */
public interface BinaryLambda extends LambdaBase {
    Object invoke(Object first, Object second);
}
