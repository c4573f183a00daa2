package app.bridge

/**
 * What SystemBroadcastReceiver's kind 0 calls on its target: appcompat's night-mode manager, whose
 * own class is package-private there, so nothing in the app hands one in and kind 0 stays unused.
 */
interface DeferredUiUpdate {
    fun onChange()
}
