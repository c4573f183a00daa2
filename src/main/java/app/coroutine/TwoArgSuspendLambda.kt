/*
 * Like SuspendLambda, but built on BaseContinuationImpl with the arity fixed at 2.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

/**
 * Base class for lambda expressions that accept two arguments.
 */
abstract class TwoArgSuspendLambda(completion: Continuation<Any?>?) :
    BaseContinuationImpl(completion), FunctionBase<Any?> {

    override val arity: Int = 2

    /**
     * Instances without a completion print as a lambda through Reflection; the rest use the
     * continuation's toString.
     */
    override fun toString(): String =
        if (completion == null) {
            Reflection.renderLambdaToString(this)
        } else {
            super.toString()
        }
}
