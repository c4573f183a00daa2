/*
 * Turns touches on the home button into either a HOME key or a delayed long-press task. A down
 * posts the task after 1200 ms, an up withdraws it and sends HOME only for a short tap that did
 * not trigger it, and a cancel just withdraws it. The down time and the triggered flag are shared
 * references, and this listener resets them on each accepted down.
 */
package app.remote.ui

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.selmelin.remote.MainActivity
import kotlin.jvm.internal.Ref

class HomeLongPressListener(
    private val activity: MainActivity,
    private val homeDownTime: Ref.LongRef,
    private val homeLongPressTriggered: Ref.BooleanRef,
    private val homeLongPressRunnable: TaskDispatcher
) : View.OnTouchListener {
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        return when (motionEvent.actionMasked) {
            // 0, 1 and 3 are MotionEvent's ACTION_DOWN, ACTION_UP and ACTION_CANCEL; returning
            // true on down keeps the later events of the gesture coming to this listener.
            0 -> {
                val now = SystemClock.uptimeMillis()
                // Ignore touches that follow the previous one too closely
                if (now - activity.lastHomeTouchTime < 150L) return true
                activity.lastHomeTouchTime = now
                homeDownTime.element = now
                homeLongPressTriggered.element = false
                view.setPressed(true)
                view.postDelayed(homeLongPressRunnable, 1200L)
                true
            }
            1 -> {
                view.removeCallbacks(homeLongPressRunnable)
                view.setPressed(false)
                // For example, a 300 ms tap gives an elapsed time of 300, so HOME is sent; a 1500
                // ms hold fails the time check and sends nothing.
                val elapsed = SystemClock.uptimeMillis() - homeDownTime.element
                // A short tap that did not trigger the long press sends HOME
                if (!homeLongPressTriggered.element && elapsed < 1200L) {
                    activity.sendKey("HOME")
                }
                true
            }
            3 -> {
                view.removeCallbacks(homeLongPressRunnable)
                view.setPressed(false)
                true
            }
            else -> false
        }
    }
}
