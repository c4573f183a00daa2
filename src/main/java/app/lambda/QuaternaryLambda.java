package app.lambda;

import app.function.LambdaBase;

/**
 * This function takes four untyped arguments in order and returns an Object.
 */
public interface QuaternaryLambda extends LambdaBase {
    Object invoke(Object first, Object second, Object third, Object fourth);
}
