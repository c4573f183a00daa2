/*
 * Waits three seconds, then acts only if its coroutine is still active and the activity is not
 * connected. In that case it marks the center hold as triggered and calls handleCenterHold.
 * Cancelling the job earlier skips both steps.
 */
package app.remote.ui

import android.util.Log
import com.selmelin.remote.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class JoystickHoldTimer(
    private val activity: MainActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit {
        delay(3000L)
        if (scope.isActive && !activity.isConnected) {
            activity.centerHoldTriggered = true
            Log.i("PixelDialRemote", "Joystick center 3s hold threshold reached! Triggering hold option.")
            MainActivity.handleCenterHold(activity)
        }
    }
}
