/*
 * Receives a back-gesture event for the dispatcher. invoke only forwards to onBackEvent, which
 * branches on variant. Variant 0 picks the callback that will handle the gesture by scanning the
 * callbacks from last to first, so the enabled one nearest the end of the list wins.
 */
package app.belverix

import kotlin.jvm.internal.Lambda

class BackEventHandler(val dispatcher: BackPressedDispatcher, val variant: Int) :
    Lambda<Unit>(1), (BackEvent) -> Unit {

    override fun invoke(backEvent: BackEvent) {
        onBackEvent(backEvent)
    }

    fun onBackEvent(backEvent: BackEvent) {
        when (variant) {
            0 -> {
                // The topmost enabled callback becomes the one handling this gesture.
                val callbacks = dispatcher.callbacks
                val listIterator = callbacks.listIterator(callbacks.size)
                var previous: OnBackCallback? = null
                while (listIterator.hasPrevious()) {
                    val candidate = listIterator.previous()
                    if (candidate.isEnabled) {
                        previous = candidate
                        break
                    }
                }
                // Stays null when no callback is enabled, for example when all of them are
                // disabled.
                dispatcher.currentCallback = previous
            }
            else -> {
                val callbacks = dispatcher.callbacks
                val listIterator = callbacks.listIterator(callbacks.size)
                while (listIterator.hasPrevious()) {
                    if (listIterator.previous().isEnabled) {
                        break
                    }
                }
            }
        }
    }
}
