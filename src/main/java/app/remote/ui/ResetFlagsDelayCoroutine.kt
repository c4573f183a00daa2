package app.remote.ui

import com.selmelin.remote.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Waits four seconds, then clears the activity's flag and resets its stored timestamp
class ResetFlagsDelayCoroutine(
    val activity: MainActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Both fields change only after the full 4000 ms. If the scope is cancelled earlier, both
        // keep their values.
        delay(4000L)
        activity.isVisible = false
        activity.lastSelected = -1L
    }
}
