package app.remote.ui

import com.selmelin.remote.MainActivity
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Joystick held off-centre: after a pause, [key] repeats while that direction stays active. */
suspend fun JoystickRepeatJob(activity: MainActivity, key: String) {
    delay(450L)
    while (currentCoroutineContext().isActive && activity.currentAppName == key) {
        activity.sendKey(key)
        delay(140L)
    }
}
