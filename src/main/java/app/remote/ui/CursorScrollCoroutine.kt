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

/** The MOVE_CURSOR send (MoveCursorCoroutine), under a name MainActivity's moveCursor members don't shadow. */
internal suspend fun sendCursorMove(activity: MainActivity, dx: Int, dy: Int) = activity.sendMoveCursor(dx, dy)

/** The CURSOR_UP send (SendCursorUpCoroutine), callable from MainActivity without an import. */
internal suspend fun sendCursorRelease(activity: MainActivity) = activity.sendCursorUp()
