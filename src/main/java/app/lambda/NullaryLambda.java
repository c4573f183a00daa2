package app.lambda;

import app.function.LambdaBase;

/**
 * This function takes no arguments and returns an Object that callers must interpret.
 */
public interface NullaryLambda extends LambdaBase {
    Object invoke();
}
