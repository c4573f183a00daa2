/*
 * Wraps a dispatcher as a no-argument function for callers that take a () -> Unit. Both variant
 * branches call updateEnabledCallbacks on the receiver, which is the dispatcher handed to the base
 * class.
 */
package app.belverix

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to BackPressedDispatcher.updateEnabledCallbacks.
class EnabledCallbacksRef(val variant: Int, dispatcher: BackPressedDispatcher) :
    FunctionReferenceImpl(
        0,
        dispatcher,
        BackPressedDispatcher::class.java,
        "updateEnabledCallbacks",
        "updateEnabledCallbacks()V",
        0
    ),
    () -> Unit {

    override fun invoke() {
        when (variant) {
            0 -> (receiver as BackPressedDispatcher).updateEnabledCallbacks()
            else -> (receiver as BackPressedDispatcher).updateEnabledCallbacks()
        }
    }
}
