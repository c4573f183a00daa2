package app.remote.ui

import com.selmelin.remote.MainActivity
import app.remote.ui.moveCursor as sendMoveCursor

/** One wheel step of the TV's cursor overlay: [direction] is +1 (fingers moved down) or -1. */
suspend fun CursorScrollCoroutine(activity: MainActivity, direction: Int) {
    try {
        activity.remoteApp.apiClient.sendRemoteAction("SCROLL_CURSOR", mapOf("direction" to direction))
    } catch (e: Exception) {
        // A lost wheel step is not retried
    }
}

/** The MOVE_CURSOR send (MoveCursorCoroutine), reached under a name MainActivity's members don't shadow. */
internal suspend fun MainActivity.sendCursorMove(dx: Int, dy: Int) = sendMoveCursor(dx, dy)
