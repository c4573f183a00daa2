/*
 * Base for suspend lambdas of a given arity, joining ContinuationImpl with FunctionBase.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

/**
 * Base class for suspend lambdas with the given [arity].
 */
abstract class SuspendLambda(
    override val arity: Int,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion), FunctionBase<Any?> {

    /**
     * Without a completion, it prints as a lambda through Reflection; otherwise it uses the
     * continuation's own string.
     */
    override fun toString(): String =
        if (completion == null) {
            Reflection.renderLambdaToString(this)
        } else {
            super.toString()
        }
}
