/*
 * One click handler shared by the speed step-down, step-up and reset buttons, told apart by
 * action. It plays click feedback, computes the new speed from speedRef, and passes it with
 * speedRef to updateSpeedControls to refresh the widgets.
 */
package app.remote.ui

import android.view.View
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import com.selmelin.remote.MainActivity
import kotlin.jvm.internal.Ref.FloatRef

class SpeedClickListener(
    private val activity: MainActivity,
    private val speedRef: FloatRef,
    private val speedText: TextView,
    private val speedLabel: TextView,
    private val speedButton: Button,
    private val speedBar: SeekBar,
    private val presetButtons: LinkedHashMap<Float, Button>,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        MainActivity.Companion.performClickFeedback(activity)
        // 0 steps down, 1 steps up, anything else resets to normal speed
        val speed = when (action) {
            // Steps are 0.05 within 0.5 to 8.0. For example, 0.52 would drop to 0.47 and is
            // clamped to 0.5.
            0 -> (speedRef.element - 0.05f).coerceAtLeast(0.5f)
            1 -> (speedRef.element + 0.05f).coerceAtMost(8.0f)
            else -> 1f
        }
        MainActivity.Companion.updateSpeedControls(speed, speedButton, speedBar, speedText, speedLabel, activity, presetButtons, speedRef)
    }
}
