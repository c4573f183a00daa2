/*
 * Invoked with no arguments, it acts on the given dispatcher according to variant: variant 1
 * leaves the dispatcher with no current callback, and 0 or any other value calls refreshState.
 */
package app.belverix

import kotlin.jvm.internal.Lambda

class BackCallbackInvoker(val dispatcher: BackPressedDispatcher, val variant: Int) :
    Lambda<Unit>(0), () -> Unit {

    override fun invoke() {
        when (variant) {
            0 -> dispatcher.refreshState()
            1 -> {
                val callbacks = dispatcher.callbacks
                val listIterator = callbacks.listIterator(callbacks.size)
                while (listIterator.hasPrevious()) {
                    if (listIterator.previous().isEnabled) {
                        break
                    }
                }
                dispatcher.currentCallback = null
            }
            else -> dispatcher.refreshState()
        }
    }
}
